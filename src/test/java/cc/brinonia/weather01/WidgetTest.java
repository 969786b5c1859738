package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {
	static final Application app = null;

	/** Stores a forecast for a widget as the app does after a fetch: day i is date 17+i, weekday 木+i. */
	static void store(int id, String placeNo) {
		Context ctx = RuntimeEnvironment.getApplication();
		DataBaseAccess.createDataBase(ctx);
		DataBaseAccess.updatePlace(id, placeNo);
		Weather[] list = new Weather[7];
		for (int i = 0; i < list.length; i++) {
			list[i] = new Weather();
			list[i].place = placeNo;
			list[i].date = "" + (17 + i);
			list[i].day = "木金土日月火水".substring(i, i + 1);
			list[i].iconURL = i == 0 ? "icon/32.gif" : "icon/26.gif";
			list[i].tempMax = i == 1 ? "" : "2" + i;
			list[i].tempMin = "1" + i;
			list[i].rain = "" + 10 * i;
		}
		DataBaseAccess.setWeatherList(id, list);
		DayWeather hour = new DayWeather();
		hour.hour = "9"; hour.temp = "12"; hour.rain = "30"; hour.weather = "icon/26.gif";
		DataBaseAccess.setDayWeathderList(id, new DayWeather[] { hour });
	}

	static ScheduledAlarm alarmFor(int id) {
		Context ctx = RuntimeEnvironment.getApplication();
		for (ScheduledAlarm a : shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0] == id)
				return a;
		return null;
	}

	static String text(View widget, int viewId) {
		return ((TextView) widget.findViewById(viewId)).getText().toString();
	}

	@Test
	@Config(qualifiers = "ja")
	public void statesDecideWhatIsDrawn() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppWidgetManager awm = AppWidgetManager.getInstance(ctx);
		SharedPreferences prefs = ctx.getSharedPreferences("WeatherJapanPrefs", 0);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		int id = shadowOf(awm).createWidget(Main.class, R.layout.main);
		store(id, "63");
		View widget = shadowOf(awm).getViewFor(id);
		// 0: nothing is drawn
		prefs.edit().putInt("Update-" + id, 0).commit();
		new Main().update(ctx, id);
		assertEquals("", text(widget, R.id.place));
		// 3: the alarm draws from the DB and leaves state 1
		prefs.edit().putInt("Update-" + id, 3).commit();
		shadowOf(am).fireAlarm(alarmFor(id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getInt("Update-" + id, -1));
		assertEquals("東京都 東京", text(widget, R.id.place));
		assertEquals("17日(木)", text(widget, R.id.date));
		assertEquals("18日(金)", text(widget, R.id.date2));
		assertEquals("-", text(widget, R.id.tempMax2));
		System.out.println("BMP " + Integer.toHexString(((BitmapDrawable) ((ImageView) widget.findViewById(R.id.appwidget_image)).getDrawable()).getBitmap().getPixel(70, 40)));
		// 1 -> 2: a fetch, but offline only the tap target is set; it opens the list for this widget
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(am).fireAlarm(alarmFor(id));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getInt("Update-" + id, -1));
		widget.findViewById(R.id.place).performClick();
		Intent open = shadowOf((Application) ctx).getNextStartedActivity();
		assertEquals(WeatherList.class.getName(), open.getComponent().getClassName());
		assertEquals(id, open.getIntExtra("widgetid", -1));
		// the system update draws from the DB again (state 1)
		ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx, Main.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs.getInt("Update-" + id, -1));
	}
}
