/*
 * Shows the stored forecast for one widget id as an hourly strip and up to ten daily rows, and
 * refreshes it in the background on request. onCreate reads the widget id, loads cached forecasts
 * through DataBaseAccess, and then either opens Setting or builds the screen with createLayout.
 * updateData shows a progress dialog, starts a worker thread that runs loadData, and arms a
 * 20-second timer. Completion, user cancel and timeout all end in the same handler message, where
 * isCanceled decides whether the screen is rebuilt and the widget's repeating update alarm is
 * rescheduled by updateMain.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class WeatherList extends Activity implements Runnable{
	
	public String TAG_CLA = this.getClass().getSimpleName();
	/**
	 * Stays -1 when the intent carries no "widgetid" extra; it keys every preference name and
	 * database query here.
	 */
	private int appWidgetId = -1;
	/**
	 * Daily forecasts: loaded from the database in onCreate, replaced by loadData on the worker
	 * thread, and read on the UI thread by createLayout and the handler.
	 */
	Weather[] weatherList;
	
	/**
	 * Progress dialog of the running load; every path that ends a load dismisses it and sets it
	 * back to null.
	 */
	ProgressDialog dialog;
	
	/**
	 * Fires timeover after 20 seconds; timeover, cancel, the handler and onPause each cancel it
	 * and set it to null.
	 */
	private Timer timer;
	private volatile Thread thread; // the latest load; an earlier one that ends late sends no message
	/**
	 * Written on the UI thread and read by the worker inside loadData, hence volatile; updateData
	 * resets it to false at the start of each load.
	 */
	private volatile boolean isCanceled = false;
	private boolean isWorld = false;
	/**
	 * Set only in English mode, from the last comma-separated part of the place name;
	 * onCreateOptionsMenu and gotoInfo compare it with "Japan".
	 */
	private String country = "";
	/**
	 * True when DataBaseAccess reports an English-mode place for this widget; it selects both the
	 * name lookup and the URL builder.
	 */
	private boolean isEnMode = false;

	private AdView adView;
	/**
	 * 1 selects the first banner ad unit and any other value the second; createLayout sets it to 2
	 * after using the first.
	 */
	private int adType = 1;
	
	/**
	 * Decides between opening settings and building the forecast screen, and shows the notice
	 * dialog on the first run only.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {            
        super.onCreate(savedInstanceState);
		// Below API 11 the system title is removed, and createLayout fills the layout's own title
		// bar views instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
        Bundle extra = getIntent().getExtras();
        if(extra != null){
            appWidgetId = extra.getInt("widgetid");
        }
        
        SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		// Resets the UpdateSetting-<id> flag to 0 each time this screen opens; gotoSetting writes
		// the same value.
		edit.putInt(String.format("UpdateSetting-%d", appWidgetId), 0);
		edit.commit();

        // The database must exist before any of the DataBaseAccess reads below.
        DataBaseAccess.createDataBase(this);
        
        weatherList = DataBaseAccess.getWeatherList(appWidgetId);
         
        // Settings open directly only when there is no widget id and no place number; in every
        // other case the screen is built, even when weatherList is null.
        if(appWidgetId == -1 && "".equals(DataBaseAccess.getPlaceNo(appWidgetId))){
        	gotoSetting();
        } else {
        	// In the "ja" build the ad type ends as 1 whatever the random draw gives; other builds
        	// use 2.
        	if(getString(R.string.mode).equals("ja")){
        		double dValue = Math.random();
	        	Log.d("WeatherJapan01","ad:" + dValue);
	        	if(dValue > 0.3f){
	        		adType = 1;
	        	} else {
	        		adType = 2;
	        	}
	        	adType = 1;
	        }else{
	        	adType = 2;
	        }
        	// Must be read before createLayout, which picks the place lookup by this flag.
        	isEnMode = DataBaseAccess.EnCheckExist(appWidgetId);
        	
        	if(true){
				createLayout();
				
				// One-time flag: it is stored as true right after the dialog is shown, so later
				// launches skip it.
				boolean attentionShown = prefs.getBoolean("attention-3.2.15", false);
				
				if(attentionShown == false){
					showFirstDialog();
					
					Editor edit2 = prefs.edit();
					edit2.putBoolean("attention-3.2.15", true);
					edit2.commit();
				}
			}
		}
    }
	

	/**
	 * Inflates first_dialog, whose button opens the store page, and shows it in a cancelable
	 * AlertDialog; the OK button dismisses it and then calls closeFirstDialog.
	 */
	private void showFirstDialog() {
		LinearLayout layout = (LinearLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.first_dialog, null); 
		TextView txt = (TextView)layout.findViewById(R.id.FirstVersionText);
		Button marketBtn = (Button)layout.findViewById(R.id.MarketBtn);
		marketBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				gotoMarket();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
		.setTitle(R.string.first_title1)
			.setCancelable(true)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					closeFirstDialog();
				}
			});
		AlertDialog alert = builder.create();
	    alert.show();
	}
	
	private void closeFirstDialog(){
		
	}
	
	/**
	 * Resumes the banner and registers an ad listener that stops all ImobileSdkAd ads once one has
	 * finished showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();

		}
		ImobileSdkAd.setImobileSdkAdListener("00000", new ImobileSdkAdListener() {

			@Override

			public void onAdShowCompleted() {		
				
				Log.i("WeatherJapan01", "onAdShowCompleted");

				ImobileSdkAd.stopAll();

			}

		});
		
	}

	/**
	 * Pauses the banner, stops ads, and cancels the timeout and the dialog. A worker that is still
	 * running keeps going, and its message still reaches the handler.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		
		ImobileSdkAd.stopAll();
		
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		// A throwaway WebView is created only to clear the application's WebView cache; true also
		// removes the disk files.
		WebView webView = new WebView(this);
		webView.clearCache(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		ImobileSdkAd.activityDestory();
	}

	
	/**
	 * Rebuilds the whole screen from the database and weatherList. setContentView re-inflates the
	 * layout on each call, so this method can run again after every load.
	 */
	public void createLayout(){
		setContentView(R.layout.list);
		
		SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		// Units-<id> equal to 1 gives °F labels and any other value gives ℃; only the labels
		// change, and the numbers are shown as stored.
		int units = prefs.getInt(String.format("Units-%d", appWidgetId), 0) ;
		
		String[] place = null;
		String placeNo;

		// In English mode the two names are swapped so that place[1] is the title and place[0] the
		// subtitle, as in Japanese mode. For example, if place[0] ends up as "Osaka, Japan", the
		// last comma part " Japan" becomes "Japan" once spaces are removed.
		if(isEnMode == false){
			placeNo = DataBaseAccess.getPlaceNo(appWidgetId);
			place = DataBaseAccess.getPlaceText(appWidgetId);
		}else{
			placeNo = "en";
			place = DataBaseAccess.EnGetName(appWidgetId);
			String temp = place[0];
			place[0] = place[1];
			place[1] = temp;
			
			String[] splitStr = place[0].split(",");
			country = splitStr[splitStr.length-1];
			country = country.replace(" ", "");
		}
		Log.d("WeatherJapan01","country:" + country); 
		
		LinearLayout todayLayout = (LinearLayout)findViewById(R.id.TodayLayout);
		LinearLayout tommorowLayout = (LinearLayout)findViewById(R.id.TommorowLayout);
		
		LinearLayout etc1Layout = (LinearLayout)findViewById(R.id.Etc1Layout);
		LinearLayout etc2Layout = (LinearLayout)findViewById(R.id.Etc2Layout);
		LinearLayout etc3Layout = (LinearLayout)findViewById(R.id.Etc3Layout);
		LinearLayout etc4Layout = (LinearLayout)findViewById(R.id.Etc4Layout);
		LinearLayout etc5Layout = (LinearLayout)findViewById(R.id.Etc5Layout);
		LinearLayout etc6Layout = (LinearLayout)findViewById(R.id.Etc6Layout);
		LinearLayout etc7Layout = (LinearLayout)findViewById(R.id.Etc7Layout);
		LinearLayout etc8Layout = (LinearLayout)findViewById(R.id.Etc8Layout);
		LinearLayout etc9Layout = (LinearLayout)findViewById(R.id.Etc9Layout);
		
		todayLayout.removeAllViews();
		tommorowLayout.removeAllViews();
		etc1Layout.removeAllViews();
		etc2Layout.removeAllViews();
		etc3Layout.removeAllViews();
		etc4Layout.removeAllViews();
		etc5Layout.removeAllViews();
		etc6Layout.removeAllViews();
		etc7Layout.removeAllViews();
		etc8Layout.removeAllViews();
		etc9Layout.removeAllViews();
		
		// The "ja" build hides the hourly and daily headings; the null check covers layouts that
		// lack them.
		if(getString(R.string.mode).equals("ja")){
			TextView hourText = (TextView)findViewById(R.id.HourlyText);
			TextView dailyText = (TextView)findViewById(R.id.DailyText);
			
			if(hourText != null){
				hourText.setVisibility(View.GONE);
				dailyText.setVisibility(View.GONE);
			}
		}
		
		TextView ActionBarTitle = (TextView) findViewById(R.id.ActionBarTitle);
		TextView ActionBarSubTitle = (TextView) findViewById(R.id.ActionBarSubTitle);
		LinearLayout ActionBar = (LinearLayout) findViewById(R.id.ActionBar);

		// On API 11 and later, DummyActionBar gets the title and subtitle and the inline bar is
		// hidden; older versions fill the inline bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			DummyActionBar actionBar = new DummyActionBar(this);
			actionBar.setTitle(place[1]);
			actionBar.setSubtitle(place[0]);
			ActionBar.setVisibility(View.GONE);
		}else{
			ActionBarTitle.setText(place[1]);
			ActionBarSubTitle.setText(place[0]);
		}
		
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		DayWeather[] dayWeatherList = DataBaseAccess.getDayWeatherList(appWidgetId);

		LinearLayout listView = (LinearLayout)findViewById(R.id.HourListContent);
		
		int hour = (new Date()).getHours();
		
		// One row per hourly entry. The icon number is the last path segment of the URL with
		// ".gif" split off, so ".../12.gif" becomes "12" and icon 12. Any text that does not
		// parse, including an empty one, falls back to icon 44.
		for(int dayCount = 0;dayCount < dayWeatherList.length;dayCount++){
			View layout = inflater.inflate(R.layout.hour_wather, null);

			TextView hourText = (TextView)layout.findViewById(R.id.hourText);
			TextView tempText = (TextView)layout.findViewById(R.id.tempText);
			TextView rainText = (TextView)layout.findViewById(R.id.rainText);
			
			if(getString(R.string.mode).equals("ja")){
					hourText.setText(dayWeatherList[dayCount].hour + "時");
			}else{
					hourText.setText(String.valueOf(dayWeatherList[dayCount].hour));
			}
			if(units == 1) tempText.setText(dayWeatherList[dayCount].temp + "°F");
			else tempText.setText(dayWeatherList[dayCount].temp + "℃");
			rainText.setText(dayWeatherList[dayCount].rain + "%");
			
			ImageView iconImage = (ImageView)layout.findViewById(R.id.iconImage);
			String iconURL = dayWeatherList[dayCount].weather;
			String[] split = iconURL.split("/");
			String target = split[split.length - 1];
			String[] split2 = target.split(".gif");
			try{
				iconImage.setImageResource(IconList.getIcon(Integer.valueOf(split2[0])));
			}catch(NumberFormatException e){
				Log.i("WeatherJapan01","NumberFormatException");
				iconImage.setImageResource(IconList.getIcon(44));
			}
			
			listView.addView(layout);
		}
		
		// With no daily list, no day rows and no update time are shown.
		if(weatherList != null){
			for(int i = 0; i < weatherList.length;i++){
				
				Weather weather = weatherList[i];
				
				// Skipped entries still use up their index, so each row's slot follows its
				// position in the list, not the count of rows shown.
				if(weather.iconURL == null)
					continue;
				
				LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.list_day, null);

				TextView dateText = (TextView)layout.findViewById(R.id.DayText);
				
				// Single-digit dates are zero-padded, so "7" is shown as "07".
				if(Integer.valueOf(weather.date) < 10){
					dateText.setText("0" + weather.date);
				} else {
					dateText.setText(weather.date);
				}
				
				ImageView weekImage = (ImageView)layout.findViewById(R.id.WeekImage);
				// The Japanese weekday character, from 日 (Sunday) to 土 (Saturday), selects the
				// weekday image; Sunday and Saturday also get their own date colours.
				if(weather.day.equals("日")){
					weekImage.setImageResource(R.drawable.week00);
					dateText.setTextColor(Color.parseColor("#ba3603"));
				} else if(weather.day.equals("月")){
					weekImage.setImageResource(R.drawable.week01);
				} else if(weather.day.equals("火")){
					weekImage.setImageResource(R.drawable.week02);
				} else if(weather.day.equals("水")){
					weekImage.setImageResource(R.drawable.week03);
				} else if(weather.day.equals("木")){
					weekImage.setImageResource(R.drawable.week04);
				} else if(weather.day.equals("金")){
					weekImage.setImageResource(R.drawable.week05);
				} else if(weather.day.equals("土")){
					weekImage.setImageResource(R.drawable.week06);
					dateText.setTextColor(Color.parseColor("#00489d"));
				}
				
				ImageView iconImage = (ImageView)layout.findViewById(R.id.IconImage);
				String iconURL = weather.iconURL;
				String[] split = iconURL.split("/");
				String target = split[split.length - 1];
				String[] split2 = target.split(".gif");
				int num = 0;
				// An empty icon name maps to icon 0, a non-numeric one to icon 44 as in the hourly list.
				if(split2[0].equals("")){
					num = 0;
				} else {
					try{
						num = Integer.valueOf(split2[0]);
					}catch(NumberFormatException e){
						num = 44;
					}
				}
				iconImage.setImageResource(IconList.getIcon(num));

				TextView maxTempText = (TextView)layout.findViewById(R.id.MaxTempText);
				TextView maxTempText2 = (TextView)layout.findViewById(R.id.MaxTempText2);
				// An empty maximum shows "---" and hides the unit label; otherwise the text before
				// "℃" is shown, so "25℃" shows "25", followed by the unit label from the settings.
				if(weather.tempMax.equals("")){
					maxTempText.setText("---");
					maxTempText2.setVisibility(View.GONE);
				} else {
					if(units == 1)
						maxTempText2.setText("°F");
					else
						maxTempText2.setText("℃");
					String[] maxSplit = weather.tempMax.split("℃");
					maxTempText.setText(maxSplit[0]);
				}
				
				TextView minTempText = (TextView)layout.findViewById(R.id.MinTempText);
				TextView minTempText2 = (TextView)layout.findViewById(R.id.MinTempText2);
				if(weather.tempMin.equals("")){
					minTempText.setText("---");
					minTempText2.setVisibility(View.GONE);
				} else {
					if(units == 1)
						minTempText2.setText("°F");
					else
						minTempText2.setText("℃");
					String[] minSplit = weather.tempMin.split("℃");
					minTempText.setText(minSplit[0]);
				}
				
				TextView rainText = (TextView)layout.findViewById(R.id.RainText);
				// The text before "%" is kept, so "30%" shows "30".
				String[] split3 = weather.rain.split("%");
				rainText.setText(split3[0]);
				
				// Index 0 goes to today, 1 to tomorrow and 2 to 9 to Etc1 through Etc8; rows for
				// index 10 and above are inflated but never added.
				if(i == 0){
					todayLayout.addView(layout);
				} else if(i == 1){
					tommorowLayout.addView(layout);
				} else if(i == 2){
					etc1Layout.addView(layout);
				} else if(i == 3){
					etc2Layout.addView(layout);
				} else if(i == 4){
					etc3Layout.addView(layout);
				} else if(i == 5){
					etc4Layout.addView(layout);
				} else if(i == 6){
					etc5Layout.addView(layout);
				} else if(i == 7){
					etc6Layout.addView(layout);
				} else if(i == 8){
					etc7Layout.addView(layout);
				} else if(i == 9){
					etc8Layout.addView(layout);
				}
			}
			
			TextView updateText = (TextView)findViewById(R.id.UpdateDate);
			String updateDateText = DataBaseAccess.getUpdateTime(appWidgetId);
			updateText.setText("Last Update - " + updateDateText);
		}
		
		Log.d("WeatherJapan01","ad:layout:" + adType); 
		
		// デフォルトの広告
		if(adType == 1){
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
			adView.setAdSize(AdSize.BANNER);
			ViewGroup adLayout = (ViewGroup) findViewById(R.id.AdLL);
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adType = 2;
		} else {
			if (adView != null) {
				adView.destroy();
			}
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
			adView.setAdSize(AdSize.BANNER);
			ViewGroup adLayout = (ViewGroup) findViewById(R.id.AdLL);
			adLayout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
	
	/**
	 * When offline, it only reschedules the widget alarm and shows an error. When online, it shows
	 * the dialog, starts the worker and arms the timeout, unless no place number is stored, in
	 * which case it opens settings.
	 */
	public void updateData(){
		boolean net = Common.isConnected(this);
		if(net == false){
			updateMain();
			Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
		} else {	
			isCanceled = false;
			DataBaseAccess.createDataBase(this);
			
			if("".equals(DataBaseAccess.getPlaceNo(appWidgetId))){
				gotoSetting();
			} else {
				dialog = new ProgressDialog(this);
				dialog.setIndeterminate(true);
				// Cancelling the dialog, for example with the back key, goes through cancel().
				dialog.setCancelable(true);
				dialog.setMessage("Loading...");
				dialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						cancel();
					}
				});
				dialog.show();
				
				// The field is set before start so that run() sees this thread as the latest one.
				thread = new Thread(this);                
				thread.start();
				
				// The Handler is made on the UI thread, so the daemon timer thread posts timeover
				// there instead of touching the dialog itself; the delay is 20000 ms.
				final Handler handlerTimer = new Handler();
	            timer = new Timer(true);
		        timer.schedule(new TimerTask() {
		            
		            @Override
		            public void run() {
		                handlerTimer.post(new Runnable() {

		                    @Override
		                    public void run() {
		                        timeover();
		                    }
		                });
		            }
		        }, 20000);
			}
		}
			
	}
	
	/**
	 * Marks the load as cancelled so the worker skips its remaining database writes and the
	 * handler skips the rebuild; the handler message still clears the timer and the dialog.
	 */
	private void timeover(){
		isCanceled = true;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
       	handler.sendEmptyMessage(0);
        Toast.makeText(getBaseContext(), getString(R.string.error_data), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Same as timeover but without its toast; it runs when the user cancels the progress dialog.
	 */
	private void cancel(){
		isCanceled = true;
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
       	handler.sendEmptyMessage(0);
	}

	/**
	 * Bound to the main looper because it is created with the activity; it handles completion,
	 * cancel and timeout alike, and rebuilds and reschedules only if no cancel or timeout came
	 * first.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
            if(timer != null){
    			timer.cancel();
    			timer = null;
    		}
    		if(dialog != null){
    			dialog.dismiss();
    			dialog = null;
    		}
            // Reads the list the worker may have just replaced; null shows the data error toast.
            if(weatherList == null)
               	Toast.makeText(getBaseContext(), getString(R.string.error_data), Toast.LENGTH_LONG).show();
            
			if(isCanceled == false){
                createLayout();
           	   	updateMain();
			}
		}
		
	};
	
	
	/**
	 * Worker body: only the thread stored in the thread field posts the completion message.
	 */
	@Override
	public void run(){
		loadData();
     	
		if(Thread.currentThread() == thread)
       		handler.sendEmptyMessage(0);
	}
	
	/**
	 * Runs on the worker thread. It builds the URL from the place number, or in English mode from
	 * the unswapped place[1], fetches the daily and rain lists, merges them, and takes the hourly
	 * list from the loader. If the URL is null or empty, nothing is fetched and the earlier
	 * weatherList is written back as it is.
	 */
	public void loadData(){
		String[] place = null;
		String placeNo;
		String url;

		Log.i("WeatherJapan01","WeatherList:loadData:isEnMode:" +  isEnMode); 
		if(isEnMode == false){
			placeNo = DataBaseAccess.getPlaceNo(appWidgetId);
			url = PlaceList.getPlaceURL(appWidgetId, placeNo, this);
		}else{
			placeNo = "en";
			place = DataBaseAccess.EnGetName(appWidgetId);
			
			url = PlaceList.EnGetPlaceURL(appWidgetId, place[1], this);
		}

		Log.i("WeatherJpana01","placeNo:" + placeNo); 
		Log.i("WeatherJpana01","url:" + url); 
		DayWeather[] dayWeatherList = null;
		if(url != null && !url.equals("")){
			DataLoader loader = new DataLoader();
			weatherList = loader.loadXML(url, placeNo,appWidgetId);
			

			Weather[] rainList = loader.loadXMLRain(url, placeNo,appWidgetId);
			loader.mergeWeatherList(weatherList, rainList);
			dayWeatherList = loader.dayList;
		}
		
		// isCanceled is checked again before each write, so a cancel during the fetch stops the
		// database update, although the weatherList field has already been replaced by then.
		if(weatherList != null && isCanceled == false){
			for(int i = 0;i < weatherList.length;i++){
				Weather weather = weatherList[i];
				// Tags each entry with the place number, which is "en" in English mode.
				weather.place = placeNo;
			}
			// The hourly list is stored only when at least two daily entries came back.
			if(weatherList.length >= 2){
				
				if(isCanceled == false){
					DataBaseAccess.setWeatherList(appWidgetId,weatherList);
					
					DataBaseAccess.setDayWeatherList(appWidgetId,dayWeatherList);
				}
			} else {
				if(isCanceled == false)
					DataBaseAccess.setWeatherList(appWidgetId,weatherList);
			}
		}
	}
	
    /**
     * Returns 0 for any argument.
     */
    private int IndexOf(String place){
    	int i = 0;
    	return i;
    }
    
	/**
	 * Sets Update-<id> to 3, returns the widget id as the activity result, and starts a repeating
	 * ACTION_APPWIDGET_UPDATE broadcast that first fires right away.
	 */
	private void updateMain() {

		Log.i("WeatherJapan01","WeatherList:updateMain:" + appWidgetId); 
		SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(String.format("Update-%d", appWidgetId), 3);
		edit.commit();
		int updateRate = prefs.getInt(String.format("UpdateRate-%d", appWidgetId), -1);
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, result);
		Intent widgetUpdate = new Intent();
		widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {appWidgetId});
		// The per-widget data URI makes each widget's PendingIntent distinct, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(Main.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
		PendingIntent newPending = PendingIntent.getBroadcast(getApplicationContext(), 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// UpdateRate is stored in seconds: a rate of 3600 gives an interval of 3,600,000 ms.
		alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), updateRate * 1000, newPending);
		
	}
	
	/**
	 * Item ids: 3 opens my place, 4 is the info submenu with items numbered from 40, 1 is update
	 * (added directly only below API 11) and 2 is settings.
	 */
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
	    boolean result = super.onCreateOptionsMenu(menu);
	    menu.add(0, 3, 0, getString(R.string.menu_your_weather)).setIcon(android.R.drawable.ic_menu_mylocation);
	    // The info submenu appears only for Japanese places or English-mode places in Japan.
	    if(isEnMode == false || country.equals("Japan")){
		    SubMenu menuEtc = menu.addSubMenu(0, 4, 0,getString(R.string.info_menu_etc)).setIcon(android.R.drawable.ic_menu_more);
			String[] infoMenu = getResources().getStringArray(R.array.info_menu_name_japan);
			for(int i=0;i < infoMenu.length;i++)
			{
				menuEtc.add(0, (i+40), 0, infoMenu[i]);
			}
	    }
	    // API 11未満では更新メニューを直接追加する
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	    	DummyMenu.addUpdateItem(menu);
	    }else{
	    	menu.add(1, 1, 1, getString(R.string.menu_update)).setIcon(android.R.drawable.ic_menu_rotate);
	    }
	    
	    menu.add(1, 2, 1, getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_edit);
	    return result;
	}  
	
	/**
	 * Ids of 40 and above map to info link index id - 40, so 42 opens the third link.
	 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	    boolean result = true;  
	    switch (item.getItemId()) {  
        case 1:  
            updateData();  
            break;  
        case 2:  
        	gotoSetting();
            break;
        case 3:  
        	gotoMyPlaceWeather();  
            break;
        default:
        	if(item.getItemId() >= 40){
        		gotoInfo(item.getItemId());
        	} else {
        		result = false;  
        	}
	    }
	    return result;  
	}
	
	/**
	 * Outside Japanese or Japan mode, linkName stays empty and nothing opens; the title passed
	 * along is always empty.
	 */
	private void gotoInfo(int itemId){
		String linkName = "";
		String infoTitle = "";
			if(isEnMode == false || country.equals("Japan")){
				String[] infoLink = getResources().getStringArray(R.array.info_menu_link_japan);
				linkName = infoLink[itemId-40];
			}
	    
			if(!linkName.equals("")){
		        Intent intent = new Intent(this,InfoWebView.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("url", linkName);
		        intent.putExtra("title", infoTitle);
		        startActivity(intent);
			}
	}
	
	/**
	 * Resets the UpdateSetting flag and opens Setting for a result. The widget id goes both as an
	 * extra and in the data URI, and onActivityResult handles the reply.
	 */
	private void gotoSetting(){
	    SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
	    Editor edit = prefs.edit();
		edit.putInt(String.format("UpdateSetting-%d", appWidgetId), 0);
		edit.commit();
	    
	    Intent intent = new Intent(this,Setting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        Uri newUri = ContentUris.withAppendedId(Uri.parse(Main.URI_SCHEME + "://widget/id/"),appWidgetId);
        intent.setData(newUri);
        startActivityForResult(intent, Common.REQUESTCODE_SETTING);
 	}
	
	/**
	 * Passes the id under "widgetid", the same key onCreate reads.
	 */
	private void gotoMyPlaceWeather(){
        Intent intent = new Intent(this,MyPlaceWeather.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("widgetid", appWidgetId);
        startActivity(intent);
 	}

	private void gotoMarket()
	{
		// Opens this package's page in a store app through the market scheme.
		Uri uri = Uri.parse("market://details?id=cc.brinonia.weather01");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// No store app on this device: the button does nothing.
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when Setting reports a change; any flag missing from the extras reads as
		// false.
		if (requestCode == Common.REQUESTCODE_SETTING && resultCode == Common.RESULTCODE_SETTING_CHANGED){
	        // 何も返ってこなかったら終了
	        Bundle extras = data.getExtras();
	        if (extras != null) {
	        	onChangePlace(extras.getBoolean("updatePlace"),extras.getBoolean("updateRate"),extras.getBoolean("updateWidget"));
	        }
        }
	}

	
	/**
	 * Reads isEnMode again first, because the settings may have switched modes. A rate or widget
	 * change alone only reschedules the alarm, while a place change reloads the forecast if a
	 * connection is up.
	 */
	private void onChangePlace(boolean updatePlace, boolean updateRate, boolean updateWidget){
		isEnMode = DataBaseAccess.EnCheckExist(appWidgetId);
		if((updateRate || updateWidget) && !updatePlace){
			updateMain();
		}
		if(updatePlace){
			boolean net = Common.isConnected(this);
			if(net == false){
				Toast.makeText(getBaseContext(), getString(R.string.error_network), Toast.LENGTH_LONG).show();
			} else {
				updateData();
			}
		}
   }

}
