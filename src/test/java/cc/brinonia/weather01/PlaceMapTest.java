/*
 * Tests PlaceMap. It checks where the map opens with and without a last known fix, and that a
 * marker tap shows its balloon. It also checks the menu's move to the device's new place and that
 * a tap on the balloon returns that place. PlaceList.nearPlace2's radius and order are checked as
 * well. Touches are sent as down and up pairs, with the main looper idled around them so the map
 * and its markers are laid out.
 */
package cc.brinonia.weather01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.brinonia.weather01.object.PlaceData;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

public class PlaceMapTest extends AppTest {
	private static void tap(View view, float x, float y) {
		shadowOf(Looper.getMainLooper()).idle();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the marker at the map's centre and returns the balloon it shows. */
	private static TextView tapCentre(CustomizedMapView view) {
		// Four pixels above the centre lands on the pin, whose bottom centre sits on the place's
		// point.
		tap(view, view.getWidth() / 2, view.getHeight() / 2 - 4);
		// The balloon is added last on each tap, so it is the view's final child.
		return (TextView) view.getChildAt(view.getChildCount() - 1);
	}

	@Test
	public void tapPlaceOnMapReturnsIt() {
		Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
		// No fix: the screen opens at the map's default centre.
		PlaceMap map = Robolectric.buildActivity(PlaceMap.class, intent).setup().get();
		assertEquals(0, ((CustomizedMapView) map.findViewById(R.id.mapview)).getMapCenter().getLatitudeE6());

		ShadowLocationManager lm = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
		// With 13005 as the last GPS fix, a new screen opens there and its centre marker is 千代田区.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, PlaceList.getPlaceLocation(13005));
		map = Robolectric.buildActivity(PlaceMap.class, intent).setup().get();
		CustomizedMapView view = map.findViewById(R.id.mapview);
		assertEquals("東京都 千代田区\nここをタップすると設定されます。", tapCentre(view).getText().toString());

		// 現在地 after the device has moved: the map goes there with that place's markers.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, PlaceList.getPlaceLocation(27004));
		// Menu item 1 reads the last known location again, which is now 27004's.
		shadowOf(map).clickMenuItem(1);
		TextView balloon = tapCentre(view);
		// Two pixels inside the balloon's top-left corner clicks it, which returns the place that
		// the marker tap selected.
		tap(view, balloon.getLeft() + 2, balloon.getTop() + 2);
		assertEquals(20001, shadowOf(map).getResultCode());
		assertEquals(27004, shadowOf(map).getResultIntent().getIntExtra("placeNo", 0));
	}

	@Test
	public void nearPlace2KeepsRadiusAndOrder() {
		Location loc = PlaceList.getPlaceLocation(13005);
		// 0.3 is in the same units as distance; every entry after the first must be closer than
		// that and no farther than the next one.
		ArrayList<PlaceData> near = PlaceList.nearPlace2(loc.getLatitude(), loc.getLongitude(), 0.3F);
		assertEquals(13005, near.get(0).placeNo);
		boolean otherPref = false;
		for (int i = 1; i < near.size(); i++) {
			assertTrue(near.get(i - 1).distance <= near.get(i).distance);
			assertTrue(near.get(i).distance < 0.3);
			// One place outside 東京都 shows the search is not kept to the centre's own prefecture.
			otherPref |= !near.get(i).name1.equals("東京都");
		}
		assertTrue(otherPref);
		// A radius of 0 gives an empty list, so even the place at the point itself is left out.
		assertEquals(0, PlaceList.nearPlace2(loc.getLatitude(), loc.getLongitude(), 0F).size());
	}
}
