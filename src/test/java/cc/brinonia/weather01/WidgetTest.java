/*
 * Drives the widget provider Main with the broadcasts a host and the alarm manager would send. It
 * then checks the drawn widget views, the rows in DataBaseAccess, the Update-<id> and
 * UpdateRate-<id> preferences and the scheduled alarms, including what deletion and disabling
 * remove. Static helpers shared with the other tests store a fixed forecast, find a widget's
 * alarm, deliver intents straight to Main and poll the looper while a fetch runs on another
 * thread.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics mode gives the widget background a real bitmap whose pixels the first test
 * reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {
	/** Stores a forecast as a fetch would: day i is date 17+i with weekday week[i], tomorrow's max empty. */
	static void store(int id, String placeNo, String week) {
		// The database must exist before the place and forecast rows are written.
		DataBaseAccess.createDataBase(RuntimeEnvironment.getApplication());
		DataBaseAccess.updatePlace(id, placeNo);
		Weather[] list = new Weather[7];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Weather();
			list[i].place = placeNo;
			// For i = 0 this gives date 17, icon 32, max 20, min 10 and rain 0; for i = 1 it gives
			// date 18, icon 26, an empty max, min 11 and rain 10.
			list[i].date = "" + (17 + i);
			// week needs at least seven characters, one weekday per day.
			list[i].day = week.substring(i, i + 1);
			list[i].iconURL = i == 0 ? "icon/32.gif" : "icon/26.gif";
			list[i].tempMax = i == 1 ? "" : "2" + i;
			list[i].tempMin = "1" + i;
			list[i].rain = "" + 10 * i;
		}
		DataBaseAccess.setWeatherList(id, list);
		DayWeather hour = new DayWeather();
		hour.hour = "9";
		hour.temp = "12";
		hour.weather = "icon/26.gif";
		// One hourly row, hour 9 with temp 12, completes the stored data.
		DataBaseAccess.setDayWeatherList(id, new DayWeather[] { hour });
	}

	static ScheduledAlarm alarmFor(int id) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == id)
				return a;
		return null;
	}

	/** Sends a broadcast to Main as the system does (manifest receivers are matched by action only here). */
	static void toMain(Intent intent) {
		Context ctx = RuntimeEnvironment.getApplication();
		// The intent is copied so the caller's own intent is left unchanged, and idling runs the
		// receiver's main-thread work before returning.
		ctx.sendBroadcast(new Intent(intent).setComponent(new ComponentName(ctx, Main.class)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void fire(int id) {
		// Replays the intent saved in the widget's scheduled alarm, as if it went off; the alarm
		// must exist.
		toMain(shadowOf(alarmFor(id).operation).getSavedIntent());
	}

	static void systemUpdate(int... ids) {
		toMain(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
	}

	/** Runs the main looper until the worker thread's result is handled (at most 5 s). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// When time runs out it returns quietly, so the assertions that follow report the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static View view(int id, int viewId) {
		// The host's view is looked up anew on each call, so later updates are seen.
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id).findViewById(viewId);
	}

	static String text(int id, int viewId) {
		return ((TextView) view(id, viewId)).getText().toString();
	}

	static int icon(int id, int viewId) {
		return shadowOf(((ImageView) view(id, viewId)).getDrawable()).getCreatedFromResId();
	}

	private static int newWidget() {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(Main.class, R.layout.main);
	}

	@Test
	@Config(qualifiers = "ja")
	public void configuredForAnAreaFetchesAndDrawsTheForecast() throws Exception {
		int id = newWidget();
		Setting setting = Robolectric.buildActivity(Setting.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		// Row 0 is the place row; item 0 of its dialog starts SelectPlace.
		setting.getListView().performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// SelectPlace's answer for the area 東京
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), 20001, new Intent().putExtra("placeNo", 63));
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

		// Confirming scheduled this widget's alarm; firing it starts the fetch.
		fire(id);
		await(() -> !text(id, R.id.date).isEmpty());
		Weather[] days = DataBaseAccess.getWeatherList(id);
		assertEquals(10, days.length);
		assertEquals(8, DataBaseAccess.getDayWeatherList(id).length);
		Calendar now = Calendar.getInstance();
		assertEquals("東京都 東京", text(id, R.id.place));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on Sunday the 5th the expected
		// text is 5日(日).
		assertEquals(now.get(Calendar.DAY_OF_MONTH) + "日(" + "日月火水木金土".charAt(now.get(Calendar.DAY_OF_WEEK) - 1) + ")", text(id, R.id.date));
		assertEquals(days[1].date + "日(" + days[1].day + ")", text(id, R.id.date2));
		assertEquals(days[0].tempMax + days[0].tempMin + days[0].rain, text(id, R.id.tempMax) + text(id, R.id.tempMin) + text(id, R.id.rain));
		assertEquals(days[1].tempMax + days[1].tempMin + days[1].rain, text(id, R.id.tempMax2) + text(id, R.id.tempMin2) + text(id, R.id.rain2));
		// The expected icon comes from the digits of the URL, so icon/32.gif gives icon 32.
		assertEquals(IconList.getIcon(Integer.parseInt(days[0].iconURL.replaceAll("\\D", ""))), icon(id, R.id.WeatherImage));
		assertEquals(IconList.getIcon(Integer.parseInt(days[1].iconURL.replaceAll("\\D", ""))), icon(id, R.id.WeatherImage2));
		// white at the default alpha 90%: 90 * 255 / 100 = 229
		assertEquals(0xe5ffffff, ((BitmapDrawable) ((ImageView) view(id, R.id.appwidget_image)).getDrawable()).getBitmap().getPixel(70, 40));
	}

	@Test
	@Config(qualifiers = "ja")
	public void stateDecidesBetweenNothingTheDbAndAFetch() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("WeatherJapanPrefs", 0);
		int id = newWidget();
		store(id, "63", "木金土日月火水");
		// 0: nothing is drawn
		prefs.edit().putInt("Update-" + id, 0).commit();
		// update is called directly, with no broadcast, so only the state decides what is drawn.
		new Main().update(ctx, id);
		assertEquals("", text(id, R.id.place));
		// 3: the alarm draws from the DB, no fetch, and leaves 1
		prefs.edit().putInt("Update-" + id, 3).commit();
		fire(id);
		assertEquals(1, prefs.getInt("Update-" + id, -1));
		assertEquals("東京都 東京", text(id, R.id.place));
		assertEquals("17日(木)", text(id, R.id.date));
		// Day 1's empty max shows as - on the widget.
		assertEquals("-", text(id, R.id.tempMax2));
		assertEquals(IconList.getIcon(32), icon(id, R.id.WeatherImage));
		// 1: the alarm asks for a fetch (2); offline only the tap target is set, and it opens this widget's list
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		fire(id);
		assertEquals(2, prefs.getInt("Update-" + id, -1));
		view(id, R.id.place).performClick();
		Intent open = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(WeatherList.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("widgetid", -1));
		// the system update draws from the DB (1) and schedules the widget's alarm
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarmFor(id).operation);
		assertNull(alarmFor(id));
		systemUpdate(id);
		assertEquals(1, prefs.getInt("Update-" + id, -1));
		// No UpdateRate-<id> was stored, and the interval comes out as 3600 s in milliseconds.
		assertEquals(3600 * 1000, alarmFor(id).interval);
	}

	@Test
	public void daysWithANonNumericIconDrawIcon44() {
		int id = newWidget();
		store(id, "13005", "木金土日月火水");
		Weather[] days = DataBaseAccess.getWeatherList(id);
		// Both shown days get a name without digits, so both images fall back to icon 44.
		days[0].iconURL = days[1].iconURL = "icon/na.gif";
		DataBaseAccess.setWeatherList(id, days);
		systemUpdate(id);
		assertEquals(IconList.getIcon(44), icon(id, R.id.WeatherImage));
		assertEquals(IconList.getIcon(44), icon(id, R.id.WeatherImage2));
	}

	@Test
	public void englishWeekdayNames() {
		int id = newWidget();
		String[] names = { "Sun", "Mon", "Tues", "Wed", "Thurs", "Fri", "Sat" };
		String week = "日月火水木金土日月火水木金土";
		// k takes 0, 2, 4 and 6, starting the week on a different day each time. For k = 2 the
		// week is 火水木金土日月, so the dates read 17(Tues) and 18(Wed). For k = 6, (k + 1) % 7 wraps to
		// Sun.
		for (int k = 0; k < 7; k += 2) {
			store(id, "13005", week.substring(k, k + 7));
			systemUpdate(id);
			assertEquals("東京都 千代田区", text(id, R.id.place));
			assertEquals("17(" + names[k] + ")", text(id, R.id.date));
			assertEquals("18(" + names[(k + 1) % 7] + ")", text(id, R.id.date2));
		}
	}

	@Test
	public void deletingRemovesDataPreferencesAndAlarmAndDisablingAllData() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("WeatherJapanPrefs", 0);
		// Two widgets let the test check that deleting one leaves the other's data in place.
		int a = newWidget(), b = newWidget();
		store(a, "63", "木金土日月火水");
		store(b, "13005", "木金土日月火水");
		systemUpdate(a, b);
		// Deleting widget a clears its place, hourly rows, Update and UpdateRate preferences, and
		// alarm.
		toMain(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, a));
		assertEquals("", DataBaseAccess.getPlaceNo(a));
		assertEquals(0, DataBaseAccess.getDayWeatherList(a).length);
		assertFalse(prefs.contains("Update-" + a) || prefs.contains("UpdateRate-" + a));
		assertNull(alarmFor(a));
		assertEquals("13005", DataBaseAccess.getPlaceNo(b));
		// Disabling, which the system sends when the last widget goes, empties the forecast of the
		// remaining widget b too.
		toMain(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(0, DataBaseAccess.getWeatherList(b).length);
	}
}
