// Stand-in for Maps v1's MapView, which no registry serves: a plain ViewGroup with a centre, a
// zoom level, zoom controls and overlays; it draws no tiles. A linear projection around the centre
// places the overlays and the children with MapView.LayoutParams; a drag moves the centre, a tap goes
// to the overlays, top first.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private ZoomControls zoomControls;
	private float lastX, lastY;
	private boolean moved;

	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
		}
		return zoomControls;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	// 256 * 2^zoom pixels to 360 degrees, in both directions.
	private double scale() {
		return (256 << zoom) / 360E6;
	}

	Point toPixels(GeoPoint p) {
		return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * scale()),
				getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * scale()));
	}

	GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale()),
				center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			center = fromPixels(getWidth() / 2 - (int) (event.getX() - lastX), getHeight() / 2 - (int) (event.getY() - lastY));
			moved = true;
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; !moved && i >= 0 && !overlays.get(i).onTap(p, this); i--) {
			}
			break;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	// Children with MapView.LayoutParams sit bottom-centre on their point (the one alignment used).
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLayoutParams() instanceof LayoutParams) {
				Point at = toPixels(((LayoutParams) child.getLayoutParams()).point);
				int w = child.getMeasuredWidth();
				child.layout(at.x - w / 2, at.y - child.getMeasuredHeight(), at.x + w - w / 2, at.y);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}
}
