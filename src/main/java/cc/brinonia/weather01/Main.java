/*
 * Drives a home-screen weather widget: each instance keeps an integer state under "Update-<id>" in
 * "WeatherJapanPrefs", where 0 shows nothing, 2 means fetch from the server and any other nonzero
 * value means draw from the database. onReceive writes that state before handing the broadcast to
 * the framework, which calls onUpdate and so update(). In state 2, update passes the work to
 * loadData, whose background run() downloads and stores the forecast and then posts to the
 * handler, which sets state 1 and calls update again to draw the stored rows. setAlarm schedules
 * per-widget broadcasts that re-enter onReceive, and onDeleted removes the alarm, preferences and
 * rows.
 */
package cc.brinonia.weather01;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Serves both as the widget provider and, through Runnable, as the body of the download thread;
 * the load fields below carry one load from loadData to run() and then to the handler.
 */
public class  Main extends AppWidgetProvider implements Runnable {
	public static final String URI_SCHEME = "weatherjapan_widget";
	public static final String TAG_APP = "WeatherJapan01";
	public static final String GA_TAG = "UA-00000000-0";

	@Override
	public void onEnabled(Context context) {
		Log.i(TAG_APP, "onEnabled");
	}

	@Override
	public void onDisabled(Context context) {
		Log.i(TAG_APP, "onDisabled");
		//全てのの情報を削除
		DataBaseAccess.checkDB(context);
		// onDisabled runs once the last instance is gone, so the rows of every widget are removed
		// here.
		DataBaseAccess.deleteAllWidgetData();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.i(TAG_APP, "Main:onDeleted");
		for (int iid : appWidgetIds) {
			//ＤＢから削除
			DataBaseAccess.checkDB(context);
			DataBaseAccess.deleteWidgetData(iid);
			//アラームを止める
			Intent alarm   = new Intent();
			alarm.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			alarm.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, iid);
			alarm.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"),
						String.valueOf(iid)));
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);

			// Drops the widget's per-id keys; for id 7 these are "UpdateRate-7", "Update-7" and
			// "UpdateSetting-7".
			SharedPreferences prefs = context.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			String keyUR = String.format("UpdateRate-%d", iid);
			editor.remove(keyUR);
			keyUR = String.format("Update-%d", iid);
			editor.remove(keyUR);
			keyUR = String.format("UpdateSetting-%d", iid);
			editor.remove(keyUR);
			editor.commit();
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.i(TAG_APP, "Main:onUpdate");
		// An id whose stored state is 0 is skipped inside update().
		for (int iid : appWidgetIds) {
			update(context, iid);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG_APP, "Main:OnReceive");
		final String action = intent.getAction();
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			// Only a valid single id is forwarded, so a deleted broadcast without an id does
			// nothing here.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
			this.onDisabled(context);
		} else if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			int []iids;
			// The alarms set in setAlarm carry the widget scheme in their data URI; update
			// broadcasts without it take the full-update branch.
			if (URI_SCHEME.equals( intent.getScheme() )) {//個別アップデート
				Log.i(TAG_APP, "Main:OnReceive:UPDATE:URI_SCHEME");	
				boolean isNew = intent.getBooleanExtra("isNew", false);
				iids = intent.getExtras().getIntArray(
						AppWidgetManager.EXTRA_APPWIDGET_IDS);
				for (int iid : iids) {

					SharedPreferences prefs = context.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// State 3 becomes 1 (draw from the database) and every other state becomes 2
					// (fetch from the server), so a plain alarm tick triggers a download; the
					// commit must land before super.onReceive below calls onUpdate.
					int state = prefs.getInt(String.format("Update-%d", iid), 0);
					if (state == 3)
						editor.putInt(String.format("Update-%d", iid), 1);
					else
						editor.putInt(String.format("Update-%d", iid), 2);
					// "isNew", false when absent, also starts this widget's repeating alarm.
					if (isNew)
						setAlarm(context, iid);
					editor.commit();
				}

			} else { // 全アップデート
				Log.i(TAG_APP, "Main:OnReceive:UPDATE:!URI_SCHEME");	
				Bundle extras = intent.getExtras();
				if (extras != null) {
					iids = intent.getExtras().getIntArray(
							AppWidgetManager.EXTRA_APPWIDGET_IDS);
					if (iids != null) {
						for (int iid : iids) {

							SharedPreferences prefs = context.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							// A full update draws each listed widget from the database and
							// restarts its alarm, without downloading.
							editor.putInt(String.format("Update-%d", iid), 1);
							editor.commit();
							setAlarm(context, iid);
						}
					}
					// Also sets an alarm under id -1, which reads the key "UpdateRate--1" and uses
					// the data URI ending "/id/-1".
					setAlarm(context, -1);
				}
			}
			// The framework's handler reads EXTRA_APPWIDGET_IDS and calls onUpdate, so the states
			// written above decide what update() does.
			super.onReceive(context, intent);
		} else {
			super.onReceive(context, intent);
		}
	}
	
	public void setAlarm(Context context, int iid) {
		Log.i(TAG_APP, "Main:setAlarm:appWidgetId:"+iid);	
		SharedPreferences prefs = context.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		String keyUR = String.format("UpdateRate-%d", iid);
		int updateRate = prefs.getInt(keyUR, -1);//初期値
		if (updateRate == -1) {
			updateRate=60*60;
			SharedPreferences.Editor editor = prefs.edit();
			keyUR = String.format("UpdateRate-%d", iid);
			editor.putInt(keyUR, updateRate);
			editor.commit();
		}

		Intent intent   = new Intent();
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { iid });
		intent.setData(Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"),
					String.valueOf(iid)));

		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first drops a schedule made with an older rate before the new one is set.
		am.cancel( sender );
		// 更新タイミングを設定
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, 
				SystemClock.elapsedRealtime() + (updateRate*1000),
				updateRate*1000, sender);
	}

	/**
	 * Reads the widget's state and background opacity (percent, default 90) and returns at once
	 * for state 0. State 2 either starts a download or, offline, only wires the click targets; any
	 * other state draws today and tomorrow from the stored rows. Each path ends in updateAppWidget
	 * except the download, which redraws later through the handler.
	 */
	public void update(final Context context, int iid) {
		int state;
		int alpha = 90;//初期値
		// Widget の設定項目の取得
		SharedPreferences prefs = context.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
		String keyU = String.format("Update-%d", iid);
		state = prefs.getInt(keyU, 0);//初期値
		
		String keyA = String.format("UpdateAlpha-%d", iid);
		alpha = prefs.getInt(keyA, 90);//初期値
		 
		if (state == 0) return;

		boolean isEnMode = false;
		Weather[] wList = null;

		DataBaseAccess.createDataBase(context);

		// Selects whether place names and URLs come from the "en" tables or from the place number,
		// here and in run().
		isEnMode = DataBaseAccess.EnCheckExist(iid);

		String uri = URI_SCHEME + "://widget/id/";
		Uri myUri = null;

		myUri = ContentUris.withAppendedId(Uri.parse(uri), iid);
		// Tapping the widget opens WeatherList for this id; the id in the data URI keeps each
		// widget's PendingIntent separate.
		Intent intent = new Intent(context, WeatherList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("widgetid", iid);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		intent.setData(myUri);

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.main);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		boolean bConnect = Common.isConnected(context);

		if (state == 2) {	//アクセス
			Log.i(TAG_APP, "Main:update:fromServer");	
			if (!bConnect) {
				Log.i(TAG_APP, "Main:update:fromServer:not access");	
				// Offline, the views get only click targets and the state stays 2, so the next
				// update tries the server again.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.place, pendingIntent);
				updateViews.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);
				appWidgetManager.updateAppWidget(iid, updateViews);
			} else {
				loadData(context, iid);
			}
		} else {
			//ＤＢから
			Log.i(TAG_APP, "Main:update:fromDB");	
			wList = DataBaseAccess.getWeatherList(iid);
			// Fewer than five stored rows counts as no data, and the widget gets only its click
			// targets.
			if ((wList == null) || (wList.length < 5)) {
				Log.i(TAG_APP, "Main:update:fromDB:no data");	
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				updateViews.setOnClickPendingIntent(R.id.place, pendingIntent);
				updateViews.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);
				appWidgetManager.updateAppWidget(iid, updateViews);
				return;
			}
			if (wList != null) {
				weatherList = wList;
			}

			if (weatherList.length >= 2) {
				Weather wToday = weatherList[0];
				Weather wTomorrow = weatherList[1];

				String placeType = "CITY";
				String places[] = new String[2];

				if (!isEnMode) {
					placeType = DataBaseAccess.getPlaceNo(iid);
					places = DataBaseAccess.getPlaceText(iid);
				} else {
					placeType = "en";
					places = DataBaseAccess.EnGetName(iid);
				}

				// "world" shows only the second name, "en" only the first, and any other place
				// type both joined by a space.
				if(placeType.equals("world"))
					updateViews.setTextViewText(R.id.place, places[1]);
				else if(placeType.equals("en"))
					updateViews.setTextViewText(R.id.place, places[0]);
				else
					updateViews.setTextViewText(R.id.place, places[0] + " " + places[1]);


				//今日
				if(context.getString(R.string.mode).equals("ja"))
				updateViews.setTextViewText(R.id.date, wToday.date + "日(" + wToday.day + ")");
				else {
					// Outside "ja" mode the kanji weekday becomes an English abbreviation, e.g.
					// "月" gives "Mon", and the "日" suffix after the date is dropped.
					wToday.day = wToday.day.replace("日", "Sun");
					wToday.day = wToday.day.replace("月", "Mon");
					wToday.day = wToday.day.replace("火", "Tues");
					wToday.day = wToday.day.replace("水", "Wed");
					wToday.day = wToday.day.replace("木", "Thurs");
					wToday.day = wToday.day.replace("金", "Fri");
					wToday.day = wToday.day.replace("土", "Sat");
					updateViews.setTextViewText(R.id.date, wToday.date + "(" + wToday.day + ")");
				}

				// An empty temperature string shows as "-".
				if(wToday.tempMax.equals(""))
					updateViews.setTextViewText(R.id.tempMax, "-");
				else
					updateViews.setTextViewText(R.id.tempMax, wToday.tempMax);
				if(wToday.tempMin.equals(""))
					updateViews.setTextViewText(R.id.tempMin, "-");
				else
					updateViews.setTextViewText(R.id.tempMin, wToday.tempMin);

				updateViews.setTextViewText(R.id.rain, wToday.rain);

				// The icon number is the last path segment up to ".gif", e.g. ".../12.gif" gives
				// 12, which goes to IconList.getIcon(12). split takes a regex, so the dot matches
				// any character. An empty name maps to 0, and one that is not all digits to 44.
				String iconURL = wToday.iconURL;
				String[] pathParts = iconURL.split("/");
				String fileName = pathParts[pathParts.length - 1];
				String[] nameParts = fileName.split(".gif");
				Log.i(TAG_APP, "CCCCC:" + nameParts[0]);
				int iconNo;
				if (nameParts[0].equals(""))
					iconNo = 0;
				else
					try {
						iconNo = Integer.valueOf(nameParts[0]);
					} catch (NumberFormatException e) {
						iconNo = 44;
					}
				updateViews.setImageViewResource(R.id.WeatherImage, IconList.getIcon(iconNo));
					

				//明日

				if(context.getString(R.string.mode).equals("ja"))
					updateViews.setTextViewText(R.id.date2, wTomorrow.date + "日(" + wTomorrow.day + ")");
				else {
					wTomorrow.day = wTomorrow.day.replace("日", "Sun");
					wTomorrow.day = wTomorrow.day.replace("月", "Mon");
					wTomorrow.day = wTomorrow.day.replace("火", "Tues");
					wTomorrow.day = wTomorrow.day.replace("水", "Wed");
					wTomorrow.day = wTomorrow.day.replace("木", "Thurs");
					wTomorrow.day = wTomorrow.day.replace("金", "Fri");
					wTomorrow.day = wTomorrow.day.replace("土", "Sat");
					updateViews.setTextViewText(R.id.date2, wTomorrow.date + "(" + wTomorrow.day + ")");
				}

				if(wTomorrow.tempMax.equals(""))
					updateViews.setTextViewText(R.id.tempMax2, "-");
				else
					updateViews.setTextViewText(R.id.tempMax2, wTomorrow.tempMax);
				if(wTomorrow.tempMin.equals(""))
					updateViews.setTextViewText(R.id.tempMin2, "-");
				else
					updateViews.setTextViewText(R.id.tempMin2, wTomorrow.tempMin);

				updateViews.setTextViewText(R.id.rain2, wTomorrow.rain);

				// Tomorrow's icon uses the same file-name mapping as today's.
				iconURL = wTomorrow.iconURL;
				pathParts = iconURL.split("/");
				fileName = pathParts[pathParts.length - 1];
				nameParts = fileName.split(".gif");
				if (nameParts[0].equals(""))
					iconNo = 0;
				else
					try {
						iconNo = Integer.valueOf(nameParts[0]);
					} catch (NumberFormatException e) {
						iconNo = 44;
					}
				updateViews.setImageViewResource(R.id.WeatherImage2, IconList.getIcon(iconNo));
			}

			// The background is a 140x80 white rounded rectangle (corner radius 8) whose alpha
			// scales the percent to 0-255; 90 gives 90*255/100 = 229 with integer division.
			Bitmap bmp = Bitmap.createBitmap(140, 80, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setAntiAlias(true);            
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);          
			paint.setAlpha(alpha*255/100);
			RectF rect = new RectF();
			rect.set(0, 0, 140, 80);
			cv.drawRoundRect(rect, 8, 8, paint);
			updateViews.setImageViewBitmap(R.id.appwidget_image, bmp);

			// Every visible element opens the same WeatherList intent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			updateViews.setOnClickPendingIntent(R.id.WeatherImage, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.WeatherImage2, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.place, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.date, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.date2, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.tempMax, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.tempMin, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.tempMax2, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.tempMin2, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.rain, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.rain2, pendingIntent);
			updateViews.setOnClickPendingIntent(R.id.appwidget_image, pendingIntent);
			appWidgetManager.updateAppWidget(iid, updateViews);
		}
	}

	/**
	 * Written by loadData and read by run() on the download thread and by the handler; a second
	 * loadData before a load finishes overwrites them, so they describe only the latest call.
	 */
	private Weather[] loadList;
	/**
	 * Holds the rows update() last read from the database.
	 */
	Weather[] weatherList;
	private Context loadContext;
	private String  loadURL = "";
	private int loadID = 0;

	/**
	 * Clears loadList so the handler can tell whether this load produced a list, then starts run()
	 * on a new thread and returns before the download ends.
	 */
	public void loadData(Context context, int iid) {
		Log.i(TAG_APP, "Main:loadData:appWidgetId:"+iid);	
		loadID = iid;
		loadList = null;
		loadContext = context;

		Thread thread = new Thread(this);
		thread.start();

		// ダウンロードが終わっていなくても戻る
		return;
	}

	/**
	 * Builds the URL from the place number, or from the second English name in "en" mode, then
	 * downloads the forecast and rain lists and merges the rain into the forecast. The handler
	 * message is sent on every path, including an empty URL.
	 */
	@Override
	public void run() {

		String placeType = "CITY";
		String places[] = new String[2];
		DayWeather[] dayWeatherList =null;
		boolean isEnMode=false;
		isEnMode = DataBaseAccess.EnCheckExist(loadID);

		if (!isEnMode) {
			placeType = DataBaseAccess.getPlaceNo(loadID);
			loadURL = PlaceList.getPlaceURL(loadID, placeType,loadContext);
		} else {
			placeType = "en";
			places = DataBaseAccess.EnGetName(loadID);
			loadURL = PlaceList.EnGetPlaceURL(loadID, places[1],loadContext);
		}

		Log.i(TAG_APP, "Main:loadData:loadURL:"+loadURL);	
		Log.i(TAG_APP, "Main:run:"+loadURL);	

		// A null or empty URL skips the download and leaves loadList null.
		if ((loadURL != null) && (!loadURL.equals(""))) {
			DataLoader mDataLoader = new DataLoader();
			loadList = mDataLoader.loadXML(loadURL,placeType,loadID);
	
			Weather[] wListPrecip = mDataLoader.loadXMLRain(loadURL,placeType,loadID);
			mDataLoader.mergeWeatherList(loadList,wListPrecip);
			dayWeatherList = mDataLoader.dayList;
		}
		// A result of one row, or with a null second row, is not stored, so the database keeps its
		// previous forecast.
		if ((loadList != null) && (loadList.length >= 2) && (loadList[0] != null) && (loadList[1] != null)) {
			DataBaseAccess.setWeatherList(loadID, loadList);
			DataBaseAccess.setDayWeatherList(loadID, dayWeatherList);
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Handler() binds to the looper of the thread that builds Main, so handleMessage runs there,
	 * not on the download thread. With a list it sets state 1 and redraws from the database; with
	 * none the state stays 2.
	 */
	private Handler handler = new Handler() {
		@Override
			public void handleMessage(Message msg) {
				if (loadList != null) {
					Log.i(TAG_APP, ":onLoadData");

					SharedPreferences prefs = loadContext.getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(String.format("Update-%d", loadID), 1);
					editor.commit();

					update(loadContext, loadID);
				}
			}
	};
}
