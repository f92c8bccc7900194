/*
 * Stand-in for Google's Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It draws no map: it keeps what the app gives it so that a test or a run can read it back.
 */
package com.google.android.maps;

/** A point in microdegrees. */
public class GeoPoint {

	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
