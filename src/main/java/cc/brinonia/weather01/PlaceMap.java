/*
 * Shows a map on which the user picks a weather place from markers, and returns its number to the
 * calling screen. onCreate sets up the map, the zoom controls, the own-location overlay and the
 * marker overlay. updatePlaces then fills the markers with up to 20 places from
 * PlaceList.nearPlace2 around the map centre. onSelectPlace records a marker by its index in
 * places, and onDicidePlace sends that place's number back with Common.RESULTCODE_SELECTED_PLACE
 * and finishes. Location updates for the own-position overlay are stopped in onPause and restarted
 * in onResume.
 */
package cc.brinonia.weather01;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import cc.brinonia.weather01.object.PlaceData;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class PlaceMap extends MapActivity {
	private CustomizedMapView mapView;
	private MyLocation myOverlay;
	private PlaceOverlay placeOverlay;
	private PlaceData selectedPlaceData;

	/**
	 * Stays -1 unless the launching intent carries extras; in that case it becomes the widget id
	 * or INVALID_APPWIDGET_ID.
	 */
	private int appWidgetId = -1;
	
	/**
	 * Replaced on every updatePlaces call; the indexes passed to onSelectPlace refer to this list.
	 */
	private ArrayList<PlaceData> places;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, so the title bar is removed here
		// on older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーなし
		}
		
		Intent launchIntent = getIntent(); // 呼び出されたインテント
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		setContentView(R.layout.place_map);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			LinearLayout actionbar = (LinearLayout)findViewById(R.id.ActionBar);
			actionbar.setVisibility(View.GONE);
		}
		TextView actionbarTitle = (TextView)findViewById(R.id.ActionBarTitle);
		actionbarTitle.setText("地図から選ぶ");
		
		mapView = (CustomizedMapView) findViewById(R.id.mapview);
		
		mapView.placeMap = this;
		mapView.getController().setZoom(13);

		// Zoomコントロール表示
		LinearLayout ll = new LinearLayout(this);
		// The zoom controls are wrapped in a full-size layout with bottom-centre gravity, so they
		// sit at the bottom middle of the map.
		LinearLayout.LayoutParams paramLL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(paramLL);
		ll.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		ZoomControls z = (ZoomControls) mapView.getZoomControls();
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		z.setLayoutParams(param);
		z.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		ll.addView(z);

		mapView.addView(ll);

		myOverlay = new MyLocation(this, mapView);
		myOverlay.enableMyLocation();
		mapView.getOverlays().add(myOverlay);

		List<Overlay> listOfOverlays = mapView.getOverlays();
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		// Added after the own-location overlay, so the place markers draw above it.
		placeOverlay = new PlaceOverlay(marker, mapView);
		listOfOverlays.add(placeOverlay);

		LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			// GeoPoint takes microdegrees, so 35.68 degrees becomes 35680000. Without a last GPS
			// fix the map keeps its default centre.
			GeoPoint point = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
			mapView.getController().setCenter(point);
		}
		this.updatePlaces();
		      
		Toast.makeText(this, "黄色いマーカーをタップすると地域名が表示されます", Toast.LENGTH_LONG).show();
	}
	
	/** 場所の表示を更新 **/
	public void updatePlaces() {
		// 地域リスト取得
		GeoPoint p = mapView.getMapCenter();
		// Uses a 0.3-degree radius around the centre, converted back from microdegrees. The result
		// is sorted nearest first, so the cap below keeps the 20 nearest places.
		places = PlaceList.nearPlace2(p.getLatitudeE6() / 1E6F, p.getLongitudeE6() / 1E6F, 0.3F);

		int no = 20;
		if (places.size() > no) {
			no = 20;
		} else {
			no = places.size();
		}
		
		// Clearing first keeps each overlay index equal to its position in places.
		placeOverlay.clear();
		for (int i = 0; i < no; i++) {
			PlaceData data = places.get(i);
			if(data == null) continue;
			
			GeoPoint point = new GeoPoint((int) (data.lat * 1E6), (int) (data.lng * 1E6));
			OverlayItem newOverlayItem = new OverlayItem(point, data.name1 + " " + data.name2, "ここをタップすると設定されます。");
			placeOverlay.addOverlay(newOverlayItem);
			
		}
		
	}
	
	/** マーカーをタップした時の処理 **/
	public void onSelectPlace(int index) {
		// index must be a position in places as filled by the last updatePlaces call.
		selectedPlaceData = places.get(index);
	}
	
	/** 吹き出しをタップした場合の処理 **/
	public void onDicidePlace() {
		// Needs onSelectPlace to have run first; otherwise selectedPlaceData is null.
		Intent resultValue = new Intent(this, Setting.class);
		resultValue.putExtra("placeNo", selectedPlaceData.placeNo);
		setResult(Common.RESULTCODE_SELECTED_PLACE, resultValue);
		this.finish();
	}

	private void moveToMyPlace() {
		if (myOverlay.getMyLocation() != null) {
			// The runnable reloads the markers once the map has moved to the new centre. Without a
			// location fix, nothing happens.
			mapView.getController().animateTo(myOverlay.getMyLocation(), new Runnable() {
				@Override
				public void run() {
					updatePlaces();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (myOverlay != null) {
			// Stops location updates while the activity is not in front.
			myOverlay.disableMyLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts location updates again after a pause.
		if (myOverlay != null) {
			myOverlay.enableMyLocation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		// Item id 1 is the one onOptionsItemSelected sends to moveToMyPlace.
		menu.add(0, 1, 0, "現在地")
				.setIcon(android.R.drawable.ic_menu_mylocation);

		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			this.moveToMyPlace();
			return true;
		}
		return false;
	}
}
