package cc.brinonia.weather01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start (README): plays the launcher and the widget host on Robolectric, prints what each
 * screen and the widget show, and writes target/last-screen.png. Not part of the test run.
 */
@Config(qualifiers = "ja")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher opens WeatherList; on a fresh install it goes on to Setting.
		Activity list = Robolectric.buildActivity(WeatherList.class).setup().get();
		show("launcher: WeatherList, which starts " + shadowOf(list).getNextStartedActivity().getComponent().getShortClassName(), list);

		// The widget host binds one widget of Main and opens its configure activity.
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
		int id = host.createWidget(Main.class, R.layout.main);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(new ComponentName(context, Setting.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Setting setting = Robolectric.buildActivity(Setting.class, configure).setup().get();
		// The user taps the place, chooses the list, picks 東京 there (SelectPlace's answer) and leaves with Back.
		Preference place = setting.getPreferenceScreen().findPreference("place");
		place.getOnPreferenceClickListener().onPreferenceClick(place);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent select = shadowOf(setting).getNextStartedActivityForResult().intent;
		shadowOf(setting).receiveResult(select, Common.RESULTCODE_SELECTED_PLACE, new Intent().putExtra("placeNo", 63));
		shadowOf(Looper.getMainLooper()).idle();
		show("widget host: Setting for widget " + id, setting);
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		System.out.println("Setting returns " + (shadowOf(setting).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadowOf(setting).getResultCode()));

		// The first update alarm fires; Main fetches the forecast and draws the widget.
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Robolectric registers manifest receivers by their actions only, so the host resolves the
		// alarm's weatherjapan_widget intent to Main itself, as the system does.
		Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		context.sendBroadcast(new Intent(alarm).setComponent(new ComponentName(context, Main.class)));
		// The system's own widget update follows.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(context, Main.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		View widget = host.getViewFor(id);
		for (int i = 0; i < 100 && ((TextView) widget.findViewById(R.id.date)).getText().length() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			widget = host.getViewFor(id);
		}
		System.out.println("== widget " + id);
		print(widget, "  ");

		// A tap on the widget opens WeatherList for it.
		Activity forecast = Robolectric.buildActivity(WeatherList.class, new Intent().putExtra("widgetid", id)).setup().get();
		show("WeatherList for widget " + id, forecast);
		View root = forecast.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/last-screen.png");
	}

	private static void show(String title, Activity activity) {
		CharSequence bar = activity.getActionBar() != null ? activity.getActionBar().getTitle() : activity.getTitle();
		System.out.println("== " + title + " [" + bar + (activity.getActionBar() != null && activity.getActionBar().getSubtitle() != null ? " / " + activity.getActionBar().getSubtitle() : "") + "]");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
	}
}
