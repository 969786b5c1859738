/*
 * Tests the current-location screens and their helpers under the Japanese locale, with a geocoder
 * that puts every point at one Shinjuku address. Fixes are fed through Robolectric's location
 * manager, and the main looper is idled so the listeners and posted results run. LocationLoader's
 * private timeover is called by reflection to play the time-out. The tests cover SettingMyPlace
 * picking nearby places and offering the network after a GPS time-out. They also cover
 * MyPlaceWeather loading the fix's forecast or failing, PlaceList.nearPlace's ranking, and
 * LocationLoader's choice between GPS and network fixes.
 */
package cc.brinonia.weather01;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.brinonia.location.ILocationListener;
import cc.brinonia.location.LocationLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The ja qualifier makes getString return the Japanese texts the assertions compare against, and
 * the shadow replaces Geocoder in every test of this class.
 */
@Config(qualifiers = "ja", shadows = MyPlaceTest.JapanGeocoder.class)
public class MyPlaceTest extends AppTest {
	/** The device's geocoder: every point is in Shinjuku. */
	@Implements(Geocoder.class)
	public static class JapanGeocoder {
		/**
		 * The point and the maximum are ignored and one address is returned, so every fix shows
		 * the same address line.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.JAPAN);
			a.setAddressLine(0, "日本、東京都新宿区西新宿２丁目");
			return Arrays.asList(a);
		}
	}

	/**
	 * Sets both providers on the application's location manager. Calling it again during a test
	 * switches them as a change in settings would. It returns the shadow so the test can feed
	 * fixes and read listeners.
	 */
	private ShadowLocationManager lm(boolean gps, boolean network) {
		LocationManager m = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(m).setProviderEnabled(GPS_PROVIDER, gps);
		shadowOf(m).setProviderEnabled(NETWORK_PROVIDER, network);
		return shadowOf(m);
	}

	/**
	 * age counts milliseconds before now, so fix(p, lat, lng, 20 * 60000) is a fix twenty minutes
	 * old.
	 */
	private static Location fix(String provider, double lat, double lng, long age) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis() - age);
		return l;
	}

	/** What the loader's timer posts at the time-out. */
	private static void timeOver(Object loader) throws Exception {
		// The method is looked up on LocationLoader itself, since getDeclaredMethod on a
		// subclass's class would not find it.
		Method m = LocationLoader.class.getDeclaredMethod("timeover");
		m.setAccessible(true);
		m.invoke(loader);
	}

	@Test
	public void settingMyPlaceListsNearestPlaces() {
		ShadowLocationManager lm = lm(true, false);
		SettingMyPlace act = Robolectric.buildActivity(SettingMyPlace.class).setup().get();
		// A fresh GPS fix in Shinjuku; idling the main looper lets the listener and the address
		// lookup run.
		lm.simulateLocation(fix(GPS_PROVIDER, 35.6896, 139.6917, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("現在地：日本、東京都新宿区西新宿２丁目", text(act, R.id.LocationText));
		RadioGroup g = act.findViewById(R.id.MyPlaceRadioGroup);
		// Child 1 is the best match and starts checked, and child 2 is the heading placed before
		// the other candidates.
		assertEquals(7, g.getChildCount());
		assertEquals("東京都 新宿区", ((RadioButton) g.getChildAt(1)).getText().toString());
		assertTrue(((RadioButton) g.getChildAt(1)).isChecked());
		assertEquals("その他の候補", ((TextView) g.getChildAt(2)).getText().toString());
		// OK returns result code 20001 with the checked place, 13008, which nearPlace also ranks
		// first for this address.
		act.findViewById(R.id.OkBtn).performClick();
		assertEquals(20001, shadowOf(act).getResultCode());
		assertEquals(13008, shadowOf(act).getResultIntent().getIntExtra("placeNo", 0));
	}

	@Test
	public void gpsTimeOutOffersNetwork() throws Exception {
		ShadowLocationManager lm = lm(true, false);
		SettingMyPlace act = Robolectric.buildActivity(SettingMyPlace.class).setup().get();
		Field f = SettingMyPlace.class.getDeclaredField("locationLoader");
		f.setAccessible(true);
		// Plays the GPS time-out with no fix received; the screen then shows its failure text and
		// asks whether to use the network.
		timeOver(f.get(act));
		assertEquals("取得できませんでした。", text(act, R.id.LoadingText));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("ネットワークを使用して位置情報を取得しますか？\n（精度が落ちます）", shadowOf(d).getMessage().toString());
		// Network on and GPS off before the answer, so the retry can only register on the network
		// provider.
		lm(false, true);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// lm wraps the same location manager, so its list shows the one network listener the retry
		// registered.
		assertEquals(1, lm.getLocationUpdateListeners(NETWORK_PROVIDER).size());
	}

	/** Opens MyPlaceWeather as WeatherList's menu does (paused and resumed if asked), sends a GPS fix in Tokyo and waits for the load. */
	private MyPlaceWeather myPlaceWeather(boolean pause) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPlaceWeather.class).putExtra("widgetid", 5);
		ActivityController<MyPlaceWeather> c = Robolectric.buildActivity(MyPlaceWeather.class, i).setup();
		// With pause set, the screen is paused and resumed before the fix arrives, which checks
		// that the wait outlives a pause.
		MyPlaceWeather act = pause ? c.pause().resume().get() : c.get();
		// The toast count taken before the fix lets the loop notice a new toast.
		int toasts = ShadowToast.shownToastCount();
		lm(true, false).simulateLocation(fix(GPS_PROVIDER, 35.69, 139.70, 0));
		// Polls for up to ten seconds (100 rounds of 100 ms) until a toast appears, the hourly
		// list is built, or the loading text shows the data error. Each round idles the main
		// looper so background results reach the screen.
		for (int n = 0; n < 100 && ShadowToast.shownToastCount() == toasts && act.findViewById(R.id.HourListContent) == null
				&& !act.getString(R.string.error_data).equals(text(act, R.id.LoadingText)); n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return act;
	}

	private static String text(Activity act, int id) {
		TextView v = act.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	@Test
	public void myPlaceWeatherShowsForecastOfTheFix() throws Exception {
		// The default zone is saved here and put back in finally, so other tests keep their own.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the stand-in pages give Tokyo's hours
		try {
			DataBaseAccess.createDataBase(RuntimeEnvironment.getApplication());
			// Units-5 set to 1 asks for Fahrenheit for id 5, so the hourly temperatures end in °F.
			RuntimeEnvironment.getApplication().getSharedPreferences("WeatherJapanPrefs", Context.MODE_PRIVATE).edit().putInt("Units-5", 1).commit();
			MyPlaceWeather act = myPlaceWeather(false);
			assertEquals("現在地の天気", act.getActionBar().getTitle());
			assertEquals("東京,東京都,JP", act.getActionBar().getSubtitle());
			assertEquals(1, ((LinearLayout) act.findViewById(R.id.TodayLayout)).getChildCount());
			assertEquals(1, ((LinearLayout) act.findViewById(R.id.Etc8Layout)).getChildCount());
			// The first hourly entry (this hour) only starts the list; the seven after it are shown.
			LinearLayout hours = act.findViewById(R.id.HourListContent);
			assertEquals(7, hours.getChildCount());
			// The first shown entry is three hours after now: at 22:10 Tokyo time it reads (22 +
			// 3) % 24 = 1時.
			assertEquals((new Date().getHours() + 3) % 24 + "時", ((TextView) hours.getChildAt(0).findViewById(R.id.hourText)).getText().toString());
			assertTrue(((TextView) hours.getChildAt(0).findViewById(R.id.tempText)).getText().toString().endsWith("°F"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void locationWaitGoesOnAfterPause() throws Exception {
		ShadowLocationManager lm = lm(true, false);
		// The settings screen is paused and resumed before the fix arrives, and the address still
		// fills in.
		SettingMyPlace act = Robolectric.buildActivity(SettingMyPlace.class).setup().pause().resume().get();
		lm.simulateLocation(fix(GPS_PROVIDER, 35.6896, 139.6917, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("現在地：日本、東京都新宿区西新宿２丁目", text(act, R.id.LocationText));
		DataBaseAccess.createDataBase(RuntimeEnvironment.getApplication());
		// MyPlaceWeather, also paused and resumed, still builds its hourly list.
		assertNotNull(myPlaceWeather(true).findViewById(R.id.HourListContent));
	}

	@Test
	public void myPlaceWeatherOfflineOrFailing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the load stops at once with the offline toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		myPlaceWeather(false);
		assertEquals("ネットワークに接続されていません。", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // nothing answers there
		try {
			// Every fetch goes through the proxy on port 1 and fails, so the loading text must
			// show the data error.
			assertEquals("天気データを取得できませんでした。", text(myPlaceWeather(false), R.id.LoadingText));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void nearPlaceRanksNameMatchThenDistance() {
		// The first slot holds the place whose name matches the address; the other five follow by
		// distance, and 13008 is also the nearest.
		assertArrayEquals(new String[] { "13008", "13008", "13017", "13020", "13018", "13005" },
				PlaceList.nearPlace("日本、東京都新宿区西新宿", 35.69384, 139.703549));
		// Nagano city lies inside the Niigata area's bounds; that area's row holds Nagano too.
		assertArrayEquals(new String[] { "", "20001", "20021", "20002", "20012", "20006" },
				PlaceList.nearPlace("", 36.65, 138.19));
	}

	@Test
	public void locationLoaderChoosesFix() throws Exception {
		// told[0] counts fixes passed on and told[1] counts time-outs.
		final int[] told = new int[2];
		ILocationListener counter = new ILocationListener() {
			public void onLocationChanged() { told[0]++; }
			public void onTimeOver() { told[1]++; }
		};
		LocationLoader<ILocationListener> loader = new LocationLoader<ILocationListener>(RuntimeEnvironment.getApplication(), counter);
		ShadowLocationManager lm = lm(false, false);
		loader.startListener("gps");
		assertEquals(1, told[1]); // no provider: time-over at once
		lm(true, true);
		// Both providers are on and GPS is asked for, so a network fix alone is not passed on.
		loader.startListener("gps");
		lm.simulateLocation(fix(NETWORK_PROVIDER, 34.0, 135.0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, told[0]); // waits for GPS
		lm.simulateLocation(fix(GPS_PROVIDER, 35.0, 139.0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, told[0]);
		assertEquals(35.0, loader.getLat(), 0);
		lm(false, true);
		// When network is asked for, its fix is passed on at once.
		loader.startListener("network");
		lm.simulateLocation(fix(NETWORK_PROVIDER, 34.0, 135.0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, told[0]);
		assertEquals(34.0, loader.getLat(), 0);
		// At the time-out a GPS fix older than 10 minutes loses to a newer network fix.
		lm(true, true);
		// GPS fix 20 minutes old against network fix 15 minutes old: the newer network fix wins at
		// the time-out, so the latitude is 33.0.
		lm.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 35.0, 139.0, 20 * 60000));
		lm.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 33.0, 130.0, 15 * 60000));
		loader.startListener("gps");
		timeOver(loader);
		assertEquals(3, told[0]);
		assertEquals(33.0, loader.getLat(), 0);
		// GPS off in the settings: the time-out still falls back on the last network fix.
		lm(false, true);
		// A new loader holds no fix from the earlier runs, so latitude 33.0 can only come from the
		// last known network fix.
		loader = new LocationLoader<ILocationListener>(RuntimeEnvironment.getApplication(), counter);
		loader.startListener("network");
		timeOver(loader);
		assertEquals(4, told[0]);
		assertEquals(33.0, loader.getLat(), 0);
	}
}
