/*
 * Stand-in for Google's Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It draws no map: it keeps what the app gives it so that a test or a run can read it back.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The map widget: where it is centred, its zoom level and its overlays. */
public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}
}
