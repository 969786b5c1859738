/*
 * Checks the forecast list activity for the widget named in its widgetid extra. It lays out the
 * stored days and hourly rows from DataBaseAccess, with temperature units from that widget's
 * preferences. Its menu fetches anew, opens Setting and takes its result back, or opens other
 * screens. Forecasts come from WidgetTest.store or from a live fetch awaited on the main looper.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WeatherListTest extends AppTest {
	@Test
	public void freshInstallOpensSetting() {
		// With no extra and nothing stored, the list goes straight on to Setting.
		WeatherList list = Robolectric.buildActivity(WeatherList.class).setup().get();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
	}

	private static WeatherList open(int id) {
		return Robolectric.buildActivity(WeatherList.class, new Intent().putExtra("widgetid", id)).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int image(View v, int id) {
		// Icons are compared by the drawable resource id Robolectric recorded, not by pixels.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "ja")
	public void showsStoredDaysInTheWidgetsUnitsAndTheNoticeOnce() {
		// Units-5 set to 1 makes the temperature labels of widget 5 read °F.
		RuntimeEnvironment.getApplication().getSharedPreferences("WeatherJapanPrefs", 0).edit().putInt("Units-5", 1).commit();
		WidgetTest.store(5, "13005", "木金土日月火水");
		WeatherList list = open(5);
		assertEquals("千代田区", list.getActionBar().getTitle());
		View today = ((LinearLayout) list.findViewById(R.id.TodayLayout)).getChildAt(0);
		assertEquals("17", text(today, R.id.DayText));
		assertEquals(R.drawable.week04, image(today, R.id.WeekImage));
		assertEquals(IconList.getIcon(32), image(today, R.id.IconImage));
		// Day 0 from store gives max 20, min 10 and rain 0, so the joined texts read 20, °F, 10,
		// °F and 0.
		assertEquals("20°F10°F0", text(today, R.id.MaxTempText) + text(today, R.id.MaxTempText2) + text(today, R.id.MinTempText) + text(today, R.id.MinTempText2) + text(today, R.id.RainText));
		View tomorrow = ((LinearLayout) list.findViewById(R.id.TommorowLayout)).getChildAt(0);
		// Day 1 was stored with an empty max, which the list shows as ---.
		assertEquals("---", text(tomorrow, R.id.MaxTempText));
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.Etc5Layout)).getChildCount());
		View hour = ((LinearLayout) list.findViewById(R.id.HourListContent)).getChildAt(0);
		// This is the one stored hourly row: hour 9 with 時, temperature 12 with °F, then rain with
		// %.
		assertEquals("9時12°F0%", text(hour, R.id.hourText) + text(hour, R.id.tempText) + text(hour, R.id.rainText));
		assertTrue(((TextView) list.findViewById(R.id.UpdateDate)).getText().toString().startsWith("Last Update - "));
		// the first-run notice and its store button; not shown again
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.MarketBtn).performClick();
		assertEquals("market://details?id=cc.brinonia.weather01", shadowOf(list).getNextStartedActivity().getDataString());
		// A second open for the same widget adds no dialog, so the notice appears only on the
		// first run.
		open(5);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aDayWithANonNumericIconShowsIcon44() {
		WidgetTest.store(5, "13005", "木金土日月火水");
		Weather[] days = DataBaseAccess.getWeatherList(5);
		// A name with no digits makes the list fall back to icon 44.
		days[1].iconURL = "icon/na.gif";
		DataBaseAccess.setWeatherList(5, days);
		View tomorrow = ((LinearLayout) open(5).findViewById(R.id.TommorowLayout)).getChildAt(0);
		assertEquals(IconList.getIcon(44), image(tomorrow, R.id.IconImage));
	}

	@Test
	@Config(qualifiers = "ja")
	public void menuUpdateFetchesRedrawsAndReschedulesTheWidget() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("WeatherJapanPrefs", 0);
		prefs.edit().putInt("UpdateRate-5", 1800).commit();
		DataBaseAccess.createDataBase(ctx);
		// Only the place 63 is stored, with no forecast, so the list has to fetch.
		DataBaseAccess.updatePlace(5, "63");
		WeatherList list = open(5);
		shadowOf(list).clickMenuItem(1);
		// The fetch finishes off the main thread; Update-5 reaching 3 shows its result was
		// handled.
		WidgetTest.await(() -> prefs.getInt("Update-5", 0) == 3);
		assertEquals(10, DataBaseAccess.getWeatherList(5).length);
		// Etc1Layout holds day 2; its day text may carry a leading zero that the stored date
		// lacks, so the zero is stripped first.
		assertEquals(DataBaseAccess.getWeatherList(5)[2].date, text(((LinearLayout) list.findViewById(R.id.Etc1Layout)).getChildAt(0), R.id.DayText).replaceAll("^0", ""));
		assertEquals(8, ((LinearLayout) list.findViewById(R.id.HourListContent)).getChildCount());
		// The refetch reschedules the alarm from UpdateRate-5: 1800 s becomes 1800000 ms.
		assertEquals(1800 * 1000, WidgetTest.alarmFor(5).interval);
		// settings: a changed unit comes back (10001) and the list loads again, in °F
		String celsius = DataBaseAccess.getWeatherList(5)[0].tempMax;
		// Resetting Update-5 keeps the next await from passing on the old value 3.
		prefs.edit().putInt("Update-5", 0).commit();
		shadowOf(list).clickMenuItem(2);
		Intent open = shadowOf(list).getNextStartedActivity();
		// Setting is built from the intent the list started, so it gets the same widget extras.
		Setting setting = Robolectric.buildActivity(Setting.class, open).setup().get();
		// Row 2, item 1 switches the units to 1, as in SettingTest.
		SettingTest.tap(setting, 2, 1);
		shadowOf(list).receiveResult(open, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		WidgetTest.await(() -> prefs.getInt("Update-5", 0) == 3);
		// After the refetch in the new units, day 0's max no longer matches the earlier value.
		assertNotEquals(celsius, DataBaseAccess.getWeatherList(5)[0].tempMax);
		// offline
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(list).clickMenuItem(1);
		assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "ja")
	public void menuOpensMyPlaceAndInfo() {
		WidgetTest.store(5, "13005", "木金土日月火水");
		WeatherList list = open(5);
		shadowOf(list).clickMenuItem(3);
		assertEquals(MyPlaceWeather.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).clickMenuItem(42);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(InfoWebView.class.getName(), next.getComponent().getClassName());
		// Menu item 42 opens InfoWebView with the third link of info_menu_link_japan.
		assertEquals(list.getResources().getStringArray(R.array.info_menu_link_japan)[2], next.getStringExtra("url"));
	}
}
