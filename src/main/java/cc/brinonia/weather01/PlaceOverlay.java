/*
 * Keeps the map's place markers in a list that backs the ItemizedOverlay, and calls populate after
 * each change so the overlay reads size and createItem again. A marker tap tells the map view's
 * placeMap which index was chosen and pins one shared TextView balloon under that marker's point.
 * A click on the balloon calls onDicidePlace. The map view's placeMap field must be set before any
 * tap, since both paths go through it.
 */
package cc.brinonia.weather01;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * PlaceMap's place markers. A tap on a marker selects its place and shows its title and snippet
 * in a balloon; a tap on the balloon decides the place.
 */
public class PlaceOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private final CustomizedMapView mapView;
	private final TextView balloon;

	public PlaceOverlay(Drawable marker, final CustomizedMapView mapView) {
		// boundCenterBottom anchors each marker at its bottom centre, so the tip of the pin sits
		// on the item's point.
		super(boundCenterBottom(marker));
		this.mapView = mapView;
		balloon = new TextView(mapView.getContext());
		balloon.setBackgroundColor(Color.WHITE);
		balloon.setTextColor(Color.BLACK);
		balloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.placeMap.onDicidePlace();
			}
		});
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	public void clear() {
		items.clear();
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	/** マーカーをタップした時に吹き出しを表示 **/
	@Override
	protected boolean onTap(int index) {
		OverlayItem item = getItem(index);
		mapView.placeMap.onSelectPlace(index);
		balloon.setText(item.getTitle() + "\n" + item.getSnippet());
		// The single balloon is removed first so the same view can be added again at the new
		// marker; adding a view that still has a parent throws.
		mapView.removeView(balloon);
		mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		return true;
	}
}
