/*
 * My-location overlay for a map view that adds nothing to MyLocationOverlay beyond passing on its
 * context and view.
 */
package cc.brinonia.weather01;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * PlaceMap's my-location overlay.
 */
public class MyLocation extends MyLocationOverlay {
	public MyLocation(Context context, MapView mapView) {
		super(context, mapView);
	}
}
