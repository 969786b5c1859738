/*
 * Drives the widget settings activity in Robolectric. Rows are tapped by list position, and
 * choices land in WeatherJapanPrefs under keys suffixed with the widget id. Back confirms the
 * widget to its host only once a place is chosen and a real widget id was given. The place row's
 * dialog starts one of three activities, and a place number is fed back through receiveResult.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingTest extends AppTest {
	private Setting open(int id) {
		return Robolectric.buildActivity(Setting.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	/** Taps the preference at row i and, for a list, the dialog item (its posted dismiss is run by hand). */
	static AlertDialog tap(Setting setting, int row, int item) {
		setting.getListView().performItemClick(null, row, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) {
			shadowOf(dialog).clickOnItem(item);
			// Row 0's items start activities instead, so only the list rows at 1 and above get the
			// dismiss call here.
			if (row > 0)
				dialog.dismiss();
		}
		// Idling the main looper runs whatever the tap posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private String started(Activity a) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	@Config(qualifiers = "ja")
	public void savesChoicesAndBackConfirmsNewWidget() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = ctx.getSharedPreferences("WeatherJapanPrefs", 0);
		int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(Main.class, R.layout.main);
		Setting setting = open(id);
		tap(setting, 1, 2);
		tap(setting, 2, 1);
		// Rows 1 to 3 with items 2, 1 and 5 store an update rate of 7200 seconds, units 1 and
		// alpha 50.
		tap(setting, 3, 5);
		assertEquals(7200, prefs.getInt("UpdateRate-" + id, 0));
		assertEquals(1, prefs.getInt("Units-" + id, 0));
		assertEquals(50, prefs.getInt("UpdateAlpha-" + id, 0));
		assertEquals("２時間", setting.findPreference("uptime").getSummary());
		// no place yet: Back does not confirm the widget
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		setting.dispatchKeyEvent(back);
		// Without a place the activity leaves RESULT_CANCELED for the host.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
		// the place dialog's three ways, and the notice
		tap(setting, 0, 1);
		assertEquals(SettingMyPlace.class.getName(), started(setting));
		tap(setting, 0, 2);
		assertEquals(EnSearchWorldPlaceList.class.getName(), started(setting));
		tap(setting, 0, 0);
		// The SelectPlace intent is kept so its result can be delivered to that same request.
		Intent pick = shadowOf(setting).getNextStartedActivity();
		assertEquals(SelectPlace.class.getName(), pick.getComponent().getClassName());
		assertEquals("お知らせ", shadowOf(tap(setting, 4, -1)).getTitle());
		shadowOf(setting).receiveResult(pick, 20001, new Intent().putExtra("placeNo", 13005));
		assertEquals("千代田区 (東京都)", setting.findPreference("place").getSummary());
		setting.dispatchKeyEvent(back);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertEquals(id, shadowOf(setting).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// Confirming also schedules the widget's alarm, 7200 s in milliseconds.
		assertEquals(7200 * 1000, WidgetTest.alarmFor(id).interval);
	}

	@Test
	@Config(qualifiers = "ja")
	public void withoutAWidgetIdNoWidgetIsConfirmed() {
		// Only a widgetid extra is given, not EXTRA_APPWIDGET_ID, so the alpha row is disabled and
		// even a chosen place does not give RESULT_OK.
		Setting setting = Robolectric.buildActivity(Setting.class, new Intent().putExtra("widgetid", 5)).setup().get();
		assertFalse(setting.findPreference("alpha").isEnabled());
		tap(setting, 0, 0);
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), 20001, new Intent().putExtra("placeNo", 13005));
		setting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	@Test
	public void englishPlaceOpensWorldSearch() {
		Setting setting = open(AppWidgetManager.INVALID_APPWIDGET_ID);
		// Without the ja qualifier the place row shows no dialog, so tap returns null and the
		// world search starts at once.
		assertNull(tap(setting, 0, -1));
		assertEquals(EnSearchWorldPlaceList.class.getName(), started(setting));
	}
}
