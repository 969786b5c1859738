/*
 * Shows a weather forecast for the device's current position. onCreate either rebuilds the screen
 * from a KeepObjects instance kept across a configuration change, or shows a loading view and
 * starts a GPS LocationLoader. When a position arrives, onLocationChanged starts a worker thread
 * running loadData and a 20-second timer. loadData turns the coordinates into a place through
 * GeoNameLoader, builds a forecast URL and fills weatherList and dayWeatherList. The worker's
 * finish, the timeout and the user's cancel all send a message to the same main-thread handler,
 * and the isCanceled flag decides whether a late result is still drawn.
 */
package cc.brinonia.weather01;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.brinonia.location.ILocationListener;
import cc.brinonia.location.LocationLoader;
import cc.brinonia.weather01.object.EnPlaceData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MyPlaceWeather extends Activity implements ILocationListener, Runnable
{
	public String TAG_CLA = this.getClass().getSimpleName();
	
	/**
	 * Created only when no kept data is restored; onPause, onResume and loadData read it.
	 */
	private LocationLoader<MyPlaceWeather> locationLoader = null;

	/**
	 * Taken from the "widgetid" extra and stays -1 when there are no extras; it builds the
	 * "Units-<id>" preference key, e.g. 7 gives "Units-7".
	 */
	private int appWidgetId = -1;

    private ProgressDialog dialog;
    
    private WeatherHTMLLoader	htmlLoader;
    
    /**
     * Set by timeover and cancel and cleared on each new location; while it is set, the handler
     * does not draw results that arrive late.
     */
    private boolean isCanceled = false;

    private boolean isPausedChecking = false;
    
    /**
     * Timeout for one load; whichever of the handler, timeover, cancel or onPause runs first
     * cancels it and sets it to null.
     */
    private Timer timer;
    
    private String url = "";

    private Weather[] weatherList;

    /**
     * Name of the first GeoNameLoader result, shown as the title's subtitle.
     */
    private String address = "";
    private String placeNo;

    /**
     * Created on the main thread, so each message is handled there. A null weatherList shows the
     * error text; otherwise the layout is drawn only if the load was not cancelled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
			if (weatherList == null) {
				showErrorText();
			} else {
				if(isCanceled == false){
					createLayout();
				}
			}
        }
    };
    
    /**
     * Hourly entries taken from the DataLoader's dayList; createLayout reads it for the hourly
     * strip.
     */
    private DayWeather[] dayWeatherList;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Before Honeycomb the window title bar is removed; from Honeycomb on nothing is requested
		// here, and the in-layout action bar is hidden instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			appWidgetId = extra.getInt("widgetid");
		}
		
		boolean isDataExist = false;
		
		// Non-null only when the activity is recreated with a kept KeepObjects; it is reused only
		// if it holds a weatherList, which skips the location lookup.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			KeepObjects obj = (KeepObjects) data;
			if (obj.weatherList != null) {
				weatherList = obj.weatherList;
				placeNo = obj.placeNo;
				today = obj.today;
				tomorrow = obj.tomorrow;
				createLayout();
				isDataExist = true;
			}
		}
		// With no kept data, show the loading screen and start a GPS lookup, whose result arrives
		// in onLocationChanged or onTimeOver.
		if(isDataExist == false) {
	        // A window feature must be requested before setContentView, so this order is needed.
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        setContentView(R.layout.setting_myplace_loading);

			// From Honeycomb on, the custom action bar in the loading layout is hidden.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
				LinearLayout actionBar = (LinearLayout)findViewById(R.id.ActionBar);
				actionBar.setVisibility(View.GONE);
			}else {
			}
	        
	        setProgressBarIndeterminateVisibility(true);
	        TextView loadTextView = (TextView) findViewById(R.id.LoadingText);
	        loadTextView.setText(getString(R.string.my_place_loading));
	        loadTextView.setTextColor(Color.BLACK);
	        TextView locTextView = (TextView) findViewById(R.id.LoadingAttentionText);
	        locTextView.setText(getString(R.string.my_place_attention));
	        locTextView.setTextColor(Color.RED);

	        
	        locationLoader = new LocationLoader<MyPlaceWeather>(this, this);
	        locationLoader.startListener("gps");
		}
     }
	
	@Override
	public void onPause() {
		super.onPause();

		// Stops the spinner, the GPS listener, the timeout and the dialog; a worker thread that
		// has already started keeps running and still posts to the handler.
		setProgressBarIndeterminateVisibility(false);
		
		if (locationLoader != null)
		{
			// A location check stopped here starts again in onResume.
			isPausedChecking = locationLoader.isChecking();
			locationLoader.stopListener();
		}

		if (timer != null) {
            timer.cancel();
            timer = null;
        }

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the lookup with the provider it was using before the pause.
		if (isPausedChecking) {
			isPausedChecking = false;
			setProgressBarIndeterminateVisibility(true);
			locationLoader.startListener(locationLoader.getUsingProvider());
		}
	}

	@Override
	public void onLocationChanged() {
		setProgressBarIndeterminateVisibility(false);
		Log.i("WeatherJapan01", "onLocationChanged:"+locationLoader.getLocationName());
		// Without a connection only a toast is shown and no load starts, so the loading screen
		// stays.
		boolean net = Common.isConnected(this);
		if (net == false) {
			Toast.makeText(getBaseContext(),
					getString(R.string.error_network), Toast.LENGTH_LONG)
					.show();
		} else {
			// Reset so that this load's result can be drawn even if an earlier load was cancelled.
			isCanceled = false;
	        // A dialog left from an earlier load is reused and only shown again; cancelling it
	        // goes through cancel().
	        if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setMessage("Loading...");
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						cancel();
					}
				});
				dialog.show();
			} else if(dialog.isShowing()==false) {
				dialog.show();
			}
	        
			// The activity's own run() does the network work off the main thread.
			Thread thread = new Thread(this);
			thread.start();
			
			// Give up loading after 20 seconds
			final Handler handlerTimer = new Handler();
			// Daemon timer thread; its task cannot touch views, so it posts timeover to
			// handlerTimer, which is created here on the main thread.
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
			}, 20 * 1000);
		}
	}

	/**
	 * Same steps as cancel, plus a toast; the message makes the handler show the error text if
	 * nothing has loaded yet.
	 */
	private void timeover(){
		isCanceled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		handler.sendEmptyMessage(0);
		Toast.makeText(getBaseContext(),
				getString(R.string.error_data), Toast.LENGTH_LONG)
				.show();
	}
	/**
	 * Called when the user cancels the progress dialog.
	 */
	private void cancel(){
		isCanceled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		handler.sendEmptyMessage(0);
	}

    /**
     * Runs on the worker thread; the message is sent whether or not loading succeeded, and the
     * handler checks weatherList.
     */
    public void run() {
        loadData();
        handler.sendEmptyMessage(0);
    }

    /**
     * Looks up the place at the loader's last position and, when at least one name is found, loads
     * daily and rain data for the first match. If no name is found or the URL is empty,
     * weatherList is left unchanged.
     */
    public void loadData() {
		GeoNameLoader loader = new GeoNameLoader();
		loader.loadXML(getString(R.string.mode), locationLoader.getLat(), locationLoader.getLng());
		if(loader.list.size()>0){

			EnPlaceData dt = loader.list.get(0);
	    	SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", MODE_PRIVATE);

	    	// Units setting for this widget: 1 makes createLayout show °F, and any other value
	    	// shows ℃.
	    	int units = prefs.getInt(String.format("Units-%d", appWidgetId), 0);
			url = PlaceList.getPlaceURLMyPlace(this, dt.name2, dt.lat, dt.lng, units);
			address = dt.name2;
			
			Log.i("WeatherJapan01","WeatherList:loadData:url:"+url);
			if(url !=null && !url.equals("")){
				DataLoader dataLoader = new DataLoader();
				weatherList = dataLoader.loadXML(url,"",appWidgetId);
				Weather[] rainList = dataLoader.loadXMLRain(url, placeNo, appWidgetId);
			    // Rain figures are merged into weatherList before the daily list is read from the
			    // loader.
			    dataLoader.mergeWeatherList(weatherList, rainList);
			    dayWeatherList=dataLoader.dayList;
			}			
		}
		if (weatherList == null) {
			if (dialog != null) {
				dialog.dismiss();
			}
		} else {
			// Each entry is tagged with the current placeNo.
			for (int i = 0; i < weatherList.length; i++) {
				Weather weather = weatherList[i];
				weather.place = placeNo;
			}
		}
    }

    private void showErrorText() {
    	TextView loadTextView = (TextView) findViewById(R.id.LoadingText);
        loadTextView.setText(getString(R.string.error_data));
    }
    
    /**
     * Replaces the content view with the forecast list and fills it: the title, an hourly strip
     * from dayWeatherList, then one row per day from weatherList. Does nothing if weatherList is
     * null.
     */
    public void createLayout() {

		if (weatherList != null) {
	    	SharedPreferences prefs = getSharedPreferences("WeatherJapanPrefs", MODE_PRIVATE);
	    	int units = prefs.getInt(String.format("Units-%d", appWidgetId), 0);
	    	
			setContentView(R.layout.list);

			LinearLayout todayLayout = (LinearLayout) findViewById(R.id.TodayLayout);
			LinearLayout tommorowLayout = (LinearLayout) findViewById(R.id.TommorowLayout);
			LinearLayout etc1Layout = (LinearLayout) findViewById(R.id.Etc1Layout);
			LinearLayout etc2Layout = (LinearLayout) findViewById(R.id.Etc2Layout);
			LinearLayout etc3Layout = (LinearLayout) findViewById(R.id.Etc3Layout);
			LinearLayout etc4Layout = (LinearLayout) findViewById(R.id.Etc4Layout);
			LinearLayout etc5Layout = (LinearLayout) findViewById(R.id.Etc5Layout);
			LinearLayout etc6Layout = (LinearLayout) findViewById(R.id.Etc6Layout);
			LinearLayout etc7Layout = (LinearLayout) findViewById(R.id.Etc7Layout);
			LinearLayout etc8Layout = (LinearLayout) findViewById(R.id.Etc8Layout);
			LinearLayout etc9Layout = (LinearLayout) findViewById(R.id.Etc9Layout);
	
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
	
			LinearLayout actionBar = (LinearLayout)findViewById(R.id.ActionBar);
			TextView actionBarTitle = (TextView)findViewById(R.id.ActionBarTitle);
			TextView actionBarSubTitle = (TextView)findViewById(R.id.ActionBarSubTitle);
			
			// From Honeycomb on, the title goes through DummyActionBar and the in-layout bar is
			// hidden; earlier versions write into that bar's text views.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				DummyActionBar dummyActionBar = new DummyActionBar(this);
				dummyActionBar.setTitle(getString(R.string.menu_your_weather));
				dummyActionBar.setSubtitle(address);
				actionBar.setVisibility(View.GONE);
			} else {
				actionBarTitle.setText(getString(R.string.menu_your_weather));
				actionBarSubTitle.setText(address);
			}

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout listView = (LinearLayout) findViewById(R.id.HourListContent);
			Date dt = new Date();
			int hour = dt.getHours();
			boolean hourOK = false;
			// Hourly entries are shown only after the one matching the previous hour
			for (int h = 0; h < dayWeatherList.length; h++) {
				// At 14:00 with entries for hours 12, 13, 14 and 15: 12 fails 12 >= 13, while 13
				// passes and sets the flag but is not drawn, so only 14 and 15 are drawn.
				if (hourOK == false){
					int hh = Integer.valueOf(dayWeatherList[h].hour);
					if(hh >= hour - 1){
						hourOK = true;
					}
				}else{
					View hourView = inflater.inflate(R.layout.hour_wather, null);
	
					TextView hourText = (TextView) hourView
							.findViewById(R.id.hourText);
					TextView tempText = (TextView) hourView
							.findViewById(R.id.tempText);
					TextView rainTextH = (TextView) hourView
							.findViewById(R.id.rainText);
					
					// In "ja" mode the hour gets a 時 suffix.
					if(getString(R.string.mode).equals("ja")){
						hourText.setText(""+dayWeatherList[h].hour+"時");
					}else{
						hourText.setText(""+dayWeatherList[h].hour);						
					}
					if (units == 1) {
						tempText.setText(""+dayWeatherList[h].temp+"°F");
					}else{
						tempText.setText(""+dayWeatherList[h].temp+"℃");
					}
					rainTextH.setText(""+dayWeatherList[h].rain+"%");
	
					ImageView iconImageH = (ImageView) hourView
							.findViewById(R.id.iconImage);
					// The icon number is the last path segment before ".gif", e.g. a URL ending
					// "/12.gif" gives 12, which IconList turns into an image resource.
					String iconURLH = dayWeatherList[h].weather;
					String[] iconPartsH = iconURLH.split("/");
	
					iconImageH.setImageResource(IconList.getIcon(Integer.valueOf(iconPartsH[iconPartsH.length - 1].split(".gif")[0])));
	
					listView.addView(hourView);
				}
			}
			
			for (int i = 0; i < weatherList.length; i++) {
				Weather weather = weatherList[i];
				// Days without an icon URL get no row, but their index still counts toward the
				// slot chosen below.
				if (weather.iconURL != null) {
					LinearLayout dayLayout = (LinearLayout) inflater
							.inflate(R.layout.list_day, null);
	
					TextView dateText = (TextView) dayLayout
							.findViewById(R.id.DayText);
					// Pads one-digit dates, e.g. "5" becomes "05".
					if (Integer.valueOf(weather.date) < 10) {
						dateText.setText("0" + weather.date);
					} else {
						dateText.setText(weather.date);
					}
					ImageView weekImage = (ImageView) dayLayout
							.findViewById(R.id.WeekImage);
					// The weekday character picks the weekday image; Sunday and Saturday also
					// change the date's colour.
					if (weather.day.equals("日")) {
						weekImage.setImageResource(R.drawable.week00);
						dateText.setTextColor(Color.parseColor("#ba3603"));
					} else if (weather.day.equals("月")) {
						weekImage.setImageResource(R.drawable.week01);
					} else if (weather.day.equals("火")) {
						weekImage.setImageResource(R.drawable.week02);
					} else if (weather.day.equals("水")) {
						weekImage.setImageResource(R.drawable.week03);
					} else if (weather.day.equals("木")) {
						weekImage.setImageResource(R.drawable.week04);
					} else if (weather.day.equals("金")) {
						weekImage.setImageResource(R.drawable.week05);
					} else if (weather.day.equals("土")) {
						weekImage.setImageResource(R.drawable.week06);
						dateText.setTextColor(Color.parseColor("#00489d"));
					}
	
					ImageView iconImage = (ImageView) dayLayout
							.findViewById(R.id.IconImage);
					String iconURL = weather.iconURL;
					String[] iconParts = iconURL.split("/");
	
					iconImage.setImageResource(IconList.getIcon(Integer.valueOf(iconParts[iconParts.length - 1].split(".gif")[0])));
	
					TextView maxTempText = (TextView) dayLayout
							.findViewById(R.id.MaxTempText);
					TextView maxTempText2 = (TextView) dayLayout
							.findViewById(R.id.MaxTempText2);
					// An empty maximum shows "---" and hides the unit; otherwise the text before
					// "℃" is shown, e.g. "25℃" gives "25", and the unit label follows the units
					// setting.
					if (weather.tempMax.equals("")) {
						maxTempText.setText("---");
						maxTempText2.setVisibility(View.GONE);
					} else {
						if (units == 1) {
							maxTempText2.setText("°F");
						}else{
							maxTempText2.setText("℃");
						}
						maxTempText.setText(weather.tempMax.split("℃")[0]);
					}
	
					TextView minTempText = (TextView) dayLayout
							.findViewById(R.id.MinTempText);
					TextView minTempText2 = (TextView) dayLayout
							.findViewById(R.id.MinTempText2);
					// Same rule as for the maximum.
					if (weather.tempMin.equals("")) {
						minTempText.setText("---");
						minTempText2.setVisibility(View.GONE);
					} else {
						if (units == 1) {
							minTempText2.setText("°F");
						}else{
							minTempText2.setText("℃");
						}
						minTempText.setText(weather.tempMin.split("℃")[0]);
					}
	
					TextView rainText = (TextView) dayLayout
							.findViewById(R.id.RainText);
					// Keeps the text before the first "%", e.g. "30%" gives "30".
					rainText.setText(weather.rain.split("%")[0]);
	
					// Index 0 goes to today, 1 to tomorrow and 2 to 9 to the eight numbered slots;
					// entries after index 9 are not placed.
					if (i == 0) {
						todayLayout.addView(dayLayout);
					} else if (i == 1) {
						tommorowLayout.addView(dayLayout);
					} else if (i == 2) {
						etc1Layout.addView(dayLayout);
					} else if (i == 3) {
						etc2Layout.addView(dayLayout);
					} else if (i == 4) {
						etc3Layout.addView(dayLayout);
					} else if (i == 5) {
						etc4Layout.addView(dayLayout);
					} else if (i == 6) {
						etc5Layout.addView(dayLayout);
					} else if (i == 7) {
						etc6Layout.addView(dayLayout);
					} else if (i == 8) {
						etc7Layout.addView(dayLayout);
					} else if (i == 9) {
						etc8Layout.addView(dayLayout);
					}
				}
			}
		}
    }

	/**
	 * Carried across configuration changes through KeepObjects.
	 */
	private DayWeather today;

	private DayWeather tomorrow;

	@Override
	public void onTimeOver() {
		setProgressBarIndeterminateVisibility(false);
        TextView loadTextView = (TextView) findViewById(R.id.LoadingText);
        loadTextView.setText(getString(R.string.error_data));
	}

	/**
	 * Holds data kept across a configuration change; onCreate restores from it only when its
	 * weatherList is non-null.
	 */
	public class KeepObjects {
		public Weather[] weatherList;
		public String placeNo;
		public DayWeather today;
		public DayWeather tomorrow;
		
    	/**
    	 * Copies the array into a new one of the same length, so changes to the source array's
    	 * slots do not reach it, while the Weather objects themselves are shared. A null list
    	 * leaves weatherList null.
    	 */
    	public void setData(Weather[] list,String no, DayWeather d1,DayWeather d2) {
    		if(list !=null){
    			weatherList = new Weather[list.length];
    			for(int i=0;i<list.length;i++){
    				weatherList[i] = list[i];
    			}
    		}
    		placeNo = no;
    		today =d1;
    		tomorrow = d2;
    	}
	}
}
