package cc.brinonia.weather01;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.MapView;

/**
 * The place_map layout's map. placeMap is the screen that owns it.
 */
public class CustomizedMapView extends MapView {
	public PlaceMap placeMap;

	public CustomizedMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
