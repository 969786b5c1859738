/*
 * Robolectric tests of the worldwide place search. The first runs a "New York" search from
 * Setting's "place" preference, returns the pick to Setting and loads a WeatherList forecast for
 * widget id 7. The second recreates the search screen during a search and after one. The last two
 * call EnGeoLoader and PlaceList.EnGetPlaceURL directly. Each network wait polls the main looper
 * up to 50 times with 100 ms sleeps, about five seconds.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.brinonia.weather01.object.EnPlaceData;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class WorldSearchTest extends AppTest {
	@Test
	public void searchStoresAWorldPlaceWhoseForecastLoads() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		Preference place = setting.findPreference("place");
		place.getOnPreferenceClickListener().onPreferenceClick(place);
		Intent open = shadowOf(setting).getNextStartedActivityForResult().intent;
		EnSearchWorldPlaceList search = Robolectric.buildActivity(EnSearchWorldPlaceList.class, open).setup().get();
		EditText keyword = search.findViewById(R.id.KeywordText);
		ListView list = search.findViewById(R.id.RegionListView);
		// A one-character keyword starts no search, so no dialog appears.
		keyword.setText("N");
		search.findViewById(R.id.SearchBtn).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		keyword.setText("New York");
		search.findViewById(R.id.SearchBtn).performClick();
		// The adapter is set only once results reach the main thread; if they never do, getView
		// below fails on a null adapter.
		for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("New York", ((TextView) row.findViewById(R.id.RegionName)).getText().toString());
		assertEquals("New York, NY, USA", ((TextView) row.findViewById(R.id.RegionName2)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Robolectric does not pass the result to Setting by itself, so receiveResult hands it
		// over.
		assertEquals(20001, shadowOf(search).getResultCode());
		shadowOf(setting).receiveResult(open, 20001, shadowOf(search).getResultIntent());
		assertEquals("New York, NY, USA", place.getSummary());

		WeatherList forecast = Robolectric.buildActivity(WeatherList.class, new Intent().putExtra("widgetid", 7)).setup().get();
		// Menu item 1 starts a load whose dialog the loop waits out; the load stores ten weather
		// rows for widget 7.
		shadowOf(forecast).clickMenuItem(1);
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(10, DataBaseAccess.getWeatherList(7).length);
		assertEquals("New York", forecast.getActionBar().getTitle());
		assertEquals("New York, NY, USA", forecast.getActionBar().getSubtitle());
	}

	@Test
	public void rotationClosesTheDialogAndKeepsThePlacesFound() throws Exception {
		ActivityController<EnSearchWorldPlaceList> screen = Robolectric.buildActivity(EnSearchWorldPlaceList.class).setup();
		((EditText) screen.get().findViewById(R.id.KeywordText)).setText("Tokyo");
		// The old port is restored so that the next search uses the usual proxy.
		String server = System.getProperty("http.proxyPort");
		try (ServerSocket silent = new ServerSocket(0)) { // a server that does not answer yet
			System.setProperty("http.proxyPort", "" + silent.getLocalPort());
			// The socket never reads the request, so the search hangs with its dialog open when
			// recreate() runs.
			screen.get().findViewById(R.id.SearchBtn).performClick();
			Dialog loading = ShadowDialog.getLatestDialog();
			screen.recreate(); // while searching
			assertFalse(loading.isShowing());
		} finally {
			System.setProperty("http.proxyPort", server);
		}
		screen.get().findViewById(R.id.SearchBtn).performClick();
		ListView list = screen.get().findViewById(R.id.RegionListView);
		for (int i = 0; i < 50 && list.getCount() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The one Tokyo hit must outlive the recreated activity.
		screen.recreate(); // after it
		list = screen.get().findViewById(R.id.RegionListView);
		assertEquals(1, list.getCount());
		assertEquals("Tokyo", ((EnPlaceData) list.getItemAtPosition(0)).name1);
	}

	@Test
	public void namesFromAnAddressWithoutComma() {
		// loadXML takes an already URL-encoded keyword. "Hong Kong" yields its last word as name1
		// and the whole address as name2. The single word "Singapore" yields empty names but still
		// gives its latitude.
		EnPlaceData hongKong = new EnGeoLoader().loadXML("Hong%20Kong", "en").get(0);
		assertEquals("Kong", hongKong.name1);
		assertEquals("Hong Kong", hongKong.name2);
		EnPlaceData singapore = new EnGeoLoader().loadXML("Singapore", "en").get(0);
		assertEquals("", singapore.name1 + singapore.name2);
		assertEquals(1.3521, singapore.lat, 0);
	}

	@Test
	public void placeUrlPutsLastWordFirst() {
		Context ctx = RuntimeEnvironment.getApplication();
		DataBaseAccess.createDataBase(ctx);
		// The URL takes the coordinates stored for place 3 but the name passed in. A name with
		// spaces and no comma becomes last word, comma, first word, so "Rio de Janeiro" gives
		// "Janeiro,Rio".
		DataBaseAccess.EnUpdatePlaceWorld(3, "Rio", "Rio de Janeiro", -22.9, -43.2);
		String page = "http://www.msn.com/ja-jp/weather/today/";
		assertEquals(page + "Janeiro,Rio/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Rio de Janeiro", ctx));
		assertEquals(page + "Lima, Peru/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Lima, Peru", ctx));
		assertEquals(page + "Lima/we-city--22.9,-43.2", PlaceList.EnGetPlaceURL(3, "Lima", ctx));
		// Units-3 = 1 appends ?weadegreetype=F.
		ctx.getSharedPreferences("WeatherJapanPrefs", 0).edit().putInt("Units-3", 1).commit();
		assertEquals(page + "York,New/we-city--22.9,-43.2?weadegreetype=F", PlaceList.EnGetPlaceURL(3, "New York", ctx));
	}
}
