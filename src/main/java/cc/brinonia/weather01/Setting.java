/*
 * Presents a preference screen for one home-screen weather widget, named by the widget id in the
 * launching intent, where the user picks a place, update interval, temperature unit and background
 * transparency. Each choice is saved at once, the place through DataBaseAccess and the rest into
 * one SharedPreferences file under keys built from the widget id. For an existing widget, check()
 * then compares the pending temp* fields with the values loaded at start and sets the result
 * intent that WeatherList reads. Place pickers are separate activities started for a result, and
 * onActivityResult routes their answers by request code. For a widget being added, Back confirms
 * it to the host and schedules repeating update broadcasts, but only once a place and rate are
 * set.
 */
package cc.brinonia.weather01;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Setting extends PreferenceActivity {

	public String TAG_CLA = this.getClass().getSimpleName();
	/**
	 * -1 means no widget id came with the intent; the prefs keys then end in -1 and the alpha
	 * preference is disabled.
	 */
	private int appWidgetId = -1;
	/**
	 * True when the id has no stored place yet; it makes check() do nothing and lets Back end
	 * setup through gotoNewWidget.
	 */
	private boolean isNewWidget = false;
	/**
	 * The loaded world flag; check() compares it with tempIsWorld to decide whether the place
	 * changed.
	 */
	private boolean isWorld = false;
	private boolean tempIsWorld = false; 
	/**
	 * The loaded place number; tempPlaceNo stays -1 until a place is picked, and check() reads -1
	 * as unchanged.
	 */
	private int placeNo = -1;
	private int tempPlaceNo = -1;
	/**
	 * Loaded from prefs in onCreate, -1 when nothing is stored; tempUpdateRateSeconds holds the
	 * pending value in seconds.
	 */
	private int updateRateSeconds= -1;
	private int tempUpdateRateSeconds= -1;
	/**
	 * Read from prefs in createLayout, -1 when absent, so the first save of 0 counts as a change
	 * in check().
	 */
	private int unitsValue;
	private int alphaValue = 0; // 0% 透過 , 100% 約100% 
	private int tempAlphaValue = -1;
	private int tempUnits = -1;
	private Context con;
	/**
	 * All keys below are formatted with the widget id, so widget 42 keeps its rate under
	 * "UpdateRate-42" in this one file.
	 */
	public static final String PREFS_NAME = "WeatherJapanPrefs";
	//個別保存用
  	public static final String PREFS_UNITS_FIELD_PATTERN = "Units-%d";
  	public static final String PREFS_UPDATE_FIELD_PATTERN = "Update-%d";
  	public static final String PREFS_UPDATE_SETTING_FIELD_PATTERN = "UpdateSetting-%d";
  	public static final String PREFS_UPDATE_RATE_FIELD_PATTERN = "UpdateRate-%d";
  	public static final String PREFS_ALPHA_FIELD_PATTERN = "UpdateAlpha-%d";
  	public static final String PREFS_COLOR_FIELD_PATTERN = "UpdateColor-%d";
	
	/**
	 * Reads the widget id and its stored place to choose between new-widget and edit mode, loads
	 * the saved rate, then builds the screen; with no extras it closes at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("WeatherJapan01","Setting:onCreate");
		con = this;
		// The database must exist before the getPlaceNo and getPlaceNoWorld queries that follow.
		DataBaseAccess.createDataBase(this);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Get the widget ID from the Intent that launched the Activity
		if (extras != null) {
			// Without an id this screen runs with no widget (-1), as when WeatherList opens it.
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			
			Log.i("WeatherJapan01","Setting:onCreate:appWidgetId:" + appWidgetId );
			// The stored text decides the mode: empty means no place yet, "world" a world place,
			// "en" an English-mode place, anything else a Japanese place number.
			String placeNoText = DataBaseAccess.getPlaceNo(appWidgetId);
		    Log.d("WeatherJapan01","placeNoText:"+placeNoText);		    
		    
			if (appWidgetId != -1 && placeNoText.equals("") ){
				
				isNewWidget  = true;  			// 新規ウィジェットを作成している(ウェザーリストから起動した時)
				placeNo = -1;
				
			}else{
				
				isNewWidget  = false;			//設定を変更している(ウェザーリストから起動した時）
				if(placeNoText.equals("")){				//設定を変更している(ホームから)
					
				}else{
					if(placeNoText.equals("world")){	//世界から設定を変更している (World)
						isWorld = true;
						tempIsWorld = true;
						placeNo = DataBaseAccess.getPlaceNoWorld(appWidgetId);
					}else if(placeNoText.equals("en")){
						placeNo = -1;
						isWorld = false;
						tempIsWorld = false;
					}else{	//日本の設定を変更している
						isWorld = false;
						tempIsWorld = false;
						// Integer.valueOf throws NumberFormatException if the stored text is not
						// numeric.
						placeNo = Integer.valueOf(placeNoText);
					}
				}
			}
			//読み込み
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			updateRateSeconds = prefs.getInt(String.format(PREFS_UPDATE_RATE_FIELD_PATTERN, appWidgetId), -1);

			createLayout();
		} else {
			// 設定変更モードではない
			finish();
		}
	}

	
	/**
	 * Fills each preference from storage, runs the matching onSelect* method so summaries and
	 * temp* fields match, and installs the listeners.
	 */
	private void createLayout(){
		// Chooses which table supplies the place summary: the English one shows a single name, the
		// other shows the second element with the first in parentheses.
		boolean isEnMode = DataBaseAccess.EnCheckExist(appWidgetId);
		// Must run before any findPreference call, which returns null until the XML is loaded.
		addPreferencesFromResource(R.xml.preference);//表示部分
		//読み込み
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		//場所
		Preference place = getPreferenceScreen().findPreference("place");
		
		if(!isEnMode){
			String[] placeText = DataBaseAccess.getPlaceText(appWidgetId);
			if(placeText[1] != null){
				place.setSummary( placeText[1] + " (" + placeText[0] + ")" );
			}
		}else{
			String[] placeText = DataBaseAccess.EnGetName(appWidgetId);
			if(placeText[1] != null){
				place.setSummary( placeText[1]);
			}
		}
		Preference.OnPreferenceClickListener placeClick = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// The mode string resource picks the flow: Japanese builds offer a choice of three
				// pickers, others go straight to the English world search.
				if(getString(R.string.mode).equals("ja")){
					showPlaceDialog();
				}else{
					gotoEnSearchWorld();
				}
				return false;
			}
		};
		place.setOnPreferenceClickListener(placeClick);

		//時刻
		final ListPreference uptime = (ListPreference) getPreferenceScreen().findPreference("uptime");
		// Maps stored seconds to a list index; indices 0-4 are 30 min to 12 h and 5-9 are one to
		// five minutes, and anything else, including a missing -1, falls back to index 1 (one
		// hour). For example 7200 gives index 2, and onSelectTime(2) saves 7200 again.
		int uptimeValue = prefs.getInt(String.format(PREFS_UPDATE_RATE_FIELD_PATTERN, appWidgetId), -1);
		if(uptimeValue == (30 * 60) ){
			uptime.setValueIndex(0);
			onSelectTime(0);
		}else if(uptimeValue == (60 * 60) ){
			uptime.setValueIndex(1);
			onSelectTime(1);
		}else if(uptimeValue == (120 * 60) ){
			uptime.setValueIndex(2);
			onSelectTime(2);
		}else if(uptimeValue == (360 * 60) ){
			uptime.setValueIndex(3);
			onSelectTime(3);
		}else if(uptimeValue == (720 * 60) ){
			uptime.setValueIndex(4);
			onSelectTime(4);
		}else if(uptimeValue == (1 * 60) ){
			uptime.setValueIndex(5);
			onSelectTime(5);
		}else if(uptimeValue == (1 * 60 * 2) ){
			uptime.setValueIndex(6);
			onSelectTime(6);
		}else if(uptimeValue == (1 * 60 * 3) ){
			uptime.setValueIndex(7);
			onSelectTime(7);
		}else if(uptimeValue == (1 * 60 * 4) ){
			uptime.setValueIndex(8);
			onSelectTime(8);
		}else if(uptimeValue == (1 * 60 * 5) ){
			uptime.setValueIndex(9);
			onSelectTime(9);
		}else{
			uptime.setValueIndex(1);
			onSelectTime(1);	
		}
		
		// newValue is parsed as the list index, so the entry values must be "0" to "9"; returning
		// false stops the preference saving itself, so setValueIndex applies the choice by hand.
		uptime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				uptime.setValueIndex(Integer.valueOf(""+newValue));
				onSelectTime(Integer.valueOf(""+newValue));
				return false;
			}
		});
		
		///単位
		final ListPreference units = (ListPreference) getPreferenceScreen().findPreference("units");
		// A missing or unknown value falls back to Celsius, and onSelectUnits(0) writes 0 back to
		// prefs.
		unitsValue = prefs.getInt(String.format(PREFS_UNITS_FIELD_PATTERN, appWidgetId), -1);
		if(unitsValue == 0){
			units.setValueIndex(0);		
			onSelectUnits(0);
		}else if(unitsValue == 1){
			units.setValueIndex(1);
			onSelectUnits(1);
		}else{
			units.setValueIndex(0);		
			onSelectUnits(0);
		}

		units.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				units.setValueIndex(Integer.valueOf(""+newValue));
				onSelectUnits(Integer.valueOf(""+newValue));
				return false;
			}
		});
		
		////透明値 アルファ
		final ListPreference alpha = (ListPreference) getPreferenceScreen().findPreference("alpha");
		// Defaults to 90 when absent; in the mapping below index = (100 - alpha) / 10, so 70 gives
		// index 3, while other values leave the selection as it is.
		alphaValue = prefs.getInt(String.format(PREFS_ALPHA_FIELD_PATTERN, appWidgetId), 90);
		alpha.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,Object newValue) {
				// newValue is used directly as a percentage, so this list's entry values must be
				// the percentages themselves.
				onSelectAlpha(Integer.valueOf(""+newValue));
				return false;
			}
		});
		if(alphaValue == 100){
			alpha.setValueIndex(0);
		}else if(alphaValue == 90){
			alpha.setValueIndex(1);
		}else if(alphaValue == 80){
			alpha.setValueIndex(2);
		}else if(alphaValue == 70){
			alpha.setValueIndex(3);
		}else if(alphaValue == 60){
			alpha.setValueIndex(4);
		}else if(alphaValue == 50){
			alpha.setValueIndex(5);
		}else if(alphaValue == 40){
			alpha.setValueIndex(6);
		}else if(alphaValue == 30){
			alpha.setValueIndex(7);
		}else if(alphaValue == 20){
			alpha.setValueIndex(8);
		}else if(alphaValue == 10){
			alpha.setValueIndex(9);
		}else if(alphaValue == 0){
			alpha.setValueIndex(10);
		}
		onSelectAlpha(alphaValue);
		
		// Without a widget id there is no widget whose transparency could change.
		if(appWidgetId == -1){
			alpha.setEnabled(false);
		}
		Preference info = getPreferenceScreen().findPreference("info");
		Preference.OnPreferenceClickListener firstClick = new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showFirstDialog();
				return false;
			}
		};
		info.setOnPreferenceClickListener(firstClick);
		
	}	
	
	/**
	 * Runs after every selection, including the ones made while the screen is built; each call
	 * replaces the previous result, so the last one decides. For example, if no place was picked
	 * (tempPlaceNo -1) and units are unchanged, updatePlace is false; choosing a rate of 7200 when
	 * 3600 was stored sets updateRate true.
	 */
	private void check(){
		
		if(isNewWidget == false){
			Intent result = new Intent(this,WeatherList.class); //戻り先のインテントを設定
			
			// -1 in a temp field means the user has not chosen a value yet, and that counts as no
			// change.
			if(isWorld == tempIsWorld && (placeNo == tempPlaceNo || tempPlaceNo == -1) ){
				if(unitsValue == tempUnits || tempUnits == -1 ){
					result.putExtra("updatePlace", false);
				}else{
					result.putExtra("updatePlace", true);
				}
			}else{
				result.putExtra("updatePlace", true);
			}

			if(updateRateSeconds != tempUpdateRateSeconds && tempUpdateRateSeconds != -1){
				result.putExtra("updateRate", true);
			}else{
				result.putExtra("updateRate", false);
			}
			
			if(alphaValue != tempAlphaValue && tempAlphaValue != -1 ){
				result.putExtra("updateWidget", true);
			}else{
				result.putExtra("updateWidget", false);
			}
			setResult(Common.RESULTCODE_SETTING_CHANGED, result);//インテントを持って帰るようにする ResultCode10001とセット
		}
	}
	
	/**
	 * The item index selects the picker: 0 the list, 1 the current location, 2 the world search.
	 */
	private void showPlaceDialog(){//方法を選ぶダイアログ
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 final CharSequence[] items = {  "リストから選ぶ", "現在地を調べる", "海外（検索）" };
		 alertDialogBuilder.setTitle("方法を選んでください");
		 alertDialogBuilder.setCancelable(true);
		
		 alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	if(which == 0){
		        		gotoSelectPlace();
		        	}else if(which == 1){
		        		gotoSettingMyPlace();
		        	}else if(which == 2){
		        		gotoEnSearchWorld();
		        	}
		        }
		  });

		 AlertDialog alertDialog = alertDialogBuilder.create();
		 alertDialog.show();
	}
	
	/**
	 * Inflates the info layout and wires its store button; the OK button only closes the dialog.
	 */
	private void showFirstDialog(){ //表示ダイアログ
		LinearLayout inflatedSetting;
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		inflatedSetting = (LinearLayout) inflater.inflate(R.layout.first_dialog, null);
		TextView versionText = (TextView)inflatedSetting.findViewById(R.id.FirstVersionText);
		Button marketBtn= (Button) inflatedSetting.findViewById(R.id.MarketBtn); 
		marketBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoMarket();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(inflatedSetting)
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
	 * Each goto method passes the widget id as "appWidgetId" and a request code that
	 * onActivityResult uses to route the answer; SINGLE_TOP reuses the picker if it is already on
	 * top.
	 */
	private void gotoSelectPlace(){
		//場所の選択
		Intent intent = new Intent(this ,SelectPlace.class); //戻り先のインテントを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("appWidgetId", appWidgetId);//WidgetIDを渡す
		startActivityForResult(intent,Common.REQUESTCODE_SETTING_PLACE); //インテントを元に戻す
	} 	

	private void gotoSettingMyPlace(){
		//現在地検索
        Intent intent = new Intent(this ,SettingMyPlace.class); //戻り先のインテントを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("appWidgetId", appWidgetId);//WidgetIDを渡す
        startActivityForResult(intent,Common.REQUESTCODE_SETTING_MYPLACE); //インテントを元に戻す	 	
	}
	
	private void gotoRegion1List(){ //地方を選択
        Intent intent = new Intent(this ,Region1List.class); //戻り先のインテントを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("appWidgetId", appWidgetId);//WidgetIDを渡す
        startActivityForResult(intent,Common.REQUESTCODE_SETTING_WORLD); //インテントを元に戻す	
	}
	private void gotoSearchWorld(){ //海外・地名検索
        Intent intent = new Intent(this ,SearchWorldPlaceList.class); //戻り先のインテントを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("appWidgetId", appWidgetId);//WidgetIDを渡す
        startActivityForResult(intent,Common.REQUESTCODE_SETTING_WORLD); //インテントを元に戻す	
	}
	private void gotoEnSearchWorld(){ //海外・地名検索 英語版
        Intent intent = new Intent(this ,EnSearchWorldPlaceList.class); //戻り先のインテントを設定
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("appWidgetId", appWidgetId);//WidgetIDを渡す
        startActivityForResult(intent,Common.REQUESTCODE_SETTING_WORLD); //インテントを元に戻す	
	}
	
	/**
	 * Asks the system to show this app's page through a market: URI.
	 */
	private void gotoMarket(){
		Uri uri = Uri.parse("market://details?id=cc.brinonia.weather01");  
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);  
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No store app on this device: the button does nothing.
		}
	}
	
    /**
     * Only RESULTCODE_SELECTED_PLACE is handled, so a cancelled picker changes nothing. The list
     * and location pickers return an int placeNo, while all world searches return a bundle for
     * onSelectEnPlaceWorld.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        if(requestCode==Common.REQUESTCODE_SETTING_PLACE){ //選ぶ
        	if(resultCode==Common.RESULTCODE_SELECTED_PLACE){	//戻り先が選択画面の時
        		Bundle extras = data.getExtras();
        		onSelectPlace(extras.getInt("placeNo"));
        	}
        }else if(requestCode==Common.REQUESTCODE_SETTING_MYPLACE){ //現地検索
        	if(resultCode==Common.RESULTCODE_SELECTED_PLACE){	//戻り先が選択画面の時
        		Bundle extras = data.getExtras();
        		onSelectPlace(extras.getInt("placeNo"));
        	}
        }else if(requestCode==Common.REQUESTCODE_SETTING_WORLD){ //世界地域検索
        	if(resultCode==Common.RESULTCODE_SELECTED_PLACE){	//戻り先が選択画面の時
        		Bundle extras = data.getExtras();
        		onSelectEnPlaceWorld(extras);
        	}
        } 
    } 
	   
    /**
     * Setting tempPlaceNo lets Back finish a new widget; the place is stored as text, matching the
     * text read back by getPlaceNo in onCreate.
     */
    private void onSelectPlace(int no){
  
		tempPlaceNo = no;
		Preference place = getPreferenceScreen().findPreference("place");
		String[] placeText = DataBaseAccess.getPlaceTextFromPlaceNo(tempPlaceNo);
		place.setSummary( placeText[1] + " (" + placeText[0] + ")" );
		DataBaseAccess.updatePlace(appWidgetId, ""+tempPlaceNo);
		check();
		if(isNewWidget){
			Toast.makeText(this, R.string.settings_new_widget_toast, Toast.LENGTH_LONG).show();
		}
		
	}
	
    private void onSelectPlaceWorld(Bundle extras){
        String r1 = extras.getString("region1_name");
        String r2 = extras.getString("region2_name");
        String r3 = extras.getString("region3_name");
        int place = extras.getInt("place",-1);
        String name = extras.getString("place_name");
        String code = extras.getString("place_code");

        tempPlaceNo = place;
        tempIsWorld = true;
        DataBaseAccess.updatePlaceWorld(appWidgetId, place, r1 ,r2,r3, name, code);
        
		Preference placeV = getPreferenceScreen().findPreference("place");
		String[] placeText = DataBaseAccess.getPlaceText(appWidgetId);
		placeV.setSummary( placeText[1] + " (" + placeText[0] + ")" );
		check();
		if(isNewWidget){
			Toast.makeText(this, R.string.settings_new_widget_toast, Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * tempPlaceNo is set to 0 only so it is no longer -1, which lets Back finish a new widget.
     * Missing coordinates default to 0. This path skips check() and always reports updatePlace
     * true, but any later check() call replaces that result.
     */
    private void onSelectEnPlaceWorld(Bundle extras){
    	String name1 = extras.getString("name1");
    	String name2 = extras.getString("name2");
        double lat = extras.getDouble("lat",0);
        double lng = extras.getDouble("lng",0);

        tempPlaceNo = 0;
        DataBaseAccess.EnUpdatePlaceWorld(appWidgetId, name1 , name2, lat, lng);
        
		Preference placeV = getPreferenceScreen().findPreference("place");
		placeV.setSummary( name2 );
		//前の画面に戻る
		Intent result = new Intent(this,WeatherList.class); //戻り先のインテントを設定
		result.putExtra("updatePlace", true);

		setResult(Common.RESULTCODE_SETTING_CHANGED, result);//インテントを持って帰るようにする ResultCode10001とセット
		
		if(isNewWidget){
			Toast.makeText(this, R.string.settings_new_widget_toast, Toast.LENGTH_LONG).show();
		}
    }
    
	/**
	 * Maps the list index to seconds and a summary, saves the value, then calls check(). An index
	 * outside 0-9 leaves tempUpdateRateSeconds unchanged, and that value is still saved.
	 */
	private void onSelectTime(final int no){
		
		ListPreference uptime = (ListPreference) getPreferenceScreen().findPreference("uptime");
		if(no == 0){
			tempUpdateRateSeconds = 30 * 60;
			if(getString(R.string.mode).equals("ja")){	uptime.setSummary("３０分");	}else{	uptime.setSummary("30 minutes");	}
		}else if(no == 1){
			tempUpdateRateSeconds = 60 * 60;
			if(getString(R.string.mode).equals("ja")){	uptime.setSummary("１時間");	}else{	uptime.setSummary("1 hour");	}
		}else if(no == 2){
			tempUpdateRateSeconds = 60 * 60 * 2;
			if(getString(R.string.mode).equals("ja")){	uptime.setSummary("２時間");	}else{	uptime.setSummary("2 hours");}
		}else if(no == 3){
			tempUpdateRateSeconds = 60 * 60 * 6;
			if(getString(R.string.mode).equals("ja")){	uptime.setSummary("６時間");	}else{	uptime.setSummary("6 hours");	}
		}else if(no == 4){
			tempUpdateRateSeconds = 60 * 60 * 12;
			if(getString(R.string.mode).equals("ja")){	uptime.setSummary("１２時間");	}else{	uptime.setSummary("12 hours");	}
		}else if(no == 5){
			tempUpdateRateSeconds = 60 ;
			uptime.setSummary("１分");
		}else if(no == 6){
			tempUpdateRateSeconds = 60 * 2;
			uptime.setSummary("２分");
		}else if(no == 7){
			tempUpdateRateSeconds =  60 * 3;
			uptime.setSummary("３分");
		}else if(no == 8){
			tempUpdateRateSeconds =  60 * 4;
			uptime.setSummary("４分");
		}else if(no == 9){
			tempUpdateRateSeconds =  60 * 5;
			uptime.setSummary("５分");
		}
		
		
		//保存(時間)
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = setting.edit();  		
  		editor.putInt(String.format(PREFS_UPDATE_RATE_FIELD_PATTERN, appWidgetId), tempUpdateRateSeconds );
  		// commit() writes synchronously, so the value is stored before check() or a later
  		// gotoNewWidget reads it.
  		editor.commit();
  		
		check();
		
	}
	
	
	/**
	 * Index 0 or 1 sets tempUnits; any other index leaves it unchanged but still saves it.
	 */
	private void onSelectUnits(final int no){ //0 は摂氏 1は華氏
		
		ListPreference units = (ListPreference) getPreferenceScreen().findPreference("units");
		if(no == 0){
			tempUnits = 0;
			units.setSummary("℃");
		}else if(no == 1){
			tempUnits = 1;
			units.setSummary("°F");
		}		
		
		//保存
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = setting.edit();
  		editor.putInt(String.format(PREFS_UNITS_FIELD_PATTERN, appWidgetId), tempUnits);
  		editor.commit();
  		
  		check();
	}
	
	/**
	 * The value is a percentage, shown with a percent sign and saved under the alpha key for this
	 * widget.
	 */
	private void onSelectAlpha(final int no){
		tempAlphaValue = no;
		ListPreference alpha = (ListPreference) getPreferenceScreen().findPreference("alpha");
		alpha.setSummary(tempAlphaValue + "％");
		
		//保存
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  		SharedPreferences.Editor editor = setting.edit();
  		editor.putInt(String.format(PREFS_ALPHA_FIELD_PATTERN, appWidgetId), tempAlphaValue);
  		editor.commit();

		check();
        
	}
	
	@Override
	public void onPause() {
		super.onPause();	 
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * For a new widget, Back finishes setup only when a rate and a place are both set. Because
	 * createLayout already sets a rate, the place choice is what normally decides. Otherwise Back
	 * keeps its default behaviour.
	 */
	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
	    switch (keyCode) {
	    
	    case KeyEvent.KEYCODE_BACK:   // BACKキーの処理

			if(isNewWidget){
				if(tempUpdateRateSeconds != -1 && tempPlaceNo != -1){
					gotoNewWidget();
					// false stops the default handling, since gotoNewWidget has already set the
					// result and finished.
					flag = false;
				}else{
					flag = super.onKeyDown(keyCode, event);
				}
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
			break;
	    default:
			flag =  super.onKeyDown(keyCode, event);
	    }
		return flag;
	}
  	
	/**
	 * RESULT_OK with the widget id tells the widget host to keep the new widget.
	 */
	private void gotoNewWidget(){
		// Confirm the widget placement to the widget host
		Intent i = new Intent();
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, i);

	    final Intent widgetUpdate = new Intent();
        widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
        widgetUpdate.putExtra("isNew", true);

        // The per-widget data URI makes each widget's PendingIntent distinct, since intent
        // matching compares data while ignoring extras; FLAG_UPDATE_CURRENT replaces the extras of
        // a matching one.
        widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(Main.URI_SCHEME + "://widget/id/"), 
                String.valueOf(appWidgetId)));
        PendingIntent newPending = PendingIntent.getBroadcast(
                	getApplicationContext(), 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);        
        
        AlarmManager alarms = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The first broadcast goes out at once, then repeats every rate in milliseconds, for
        // example 3600 s gives 3,600,000 ms; ELAPSED_REALTIME does not wake a sleeping device.
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), tempUpdateRateSeconds *1000, newPending);

		finish();
	}
	
}
