/*
 * Map view that, when a touch ends, asks its owning PlaceMap to update its places, set against the
 * map centre saved when that touch began.
 */
package cc.brinonia.weather01;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * The place_map layout's map. placeMap is the screen that owns it.
 */
public class CustomizedMapView extends MapView {
	public PlaceMap placeMap;
	private GeoPoint downCenter;

	public CustomizedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 地図を動かした時は場所を更新 **/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Read before super handles the down event, so it is the centre from before any drag.
			downCenter = getMapCenter();
		}
		boolean ret = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && getMapCenter() != downCenter) {
			placeMap.updatePlaces();
		}
		return ret;
	}
}
