/*
 * Tests the map screen. It geocodes the "adresse" extra; a known address is pinned once and
 * centred at zoom 17, and an unknown one shows an error whose ok button closes the screen.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.telvebex.dialog.ErreurQRCodeDialog;

import org.junit.Test;

import stubs.GeocodingService;

public class MapsTest extends AppDriver {

	@Test
	public void knownAddressIsPinnedAndCentred() {
		// The address is registered with " France" after it, which the test expects the map screen
		// to add before geocoding.
		GeocodingService.register("12 rue de la Paix Paris France", 48.8691, 2.3318);
		MapsActivity maps = start(MapsActivity.class, new Intent().putExtra("adresse", "12 rue de la Paix Paris"));
		MapView map = maps.findViewById(R.id.mapView);
		// E6 units: 48.8691 x 1,000,000 = 48869100.
		assertEquals(48869100, map.getMapCenter().getLatitudeE6());
		assertEquals(2331800, map.getMapCenter().getLongitudeE6());
		assertEquals(17, map.getZoomLevel());
		assertEquals(1, map.getOverlays().size());
		ItemizedOverlay<?> pins = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(1, pins.size());
		GeoPoint pin = pins.getItem(0).getPoint();
		// The single pin lies exactly at the map's centre.
		assertEquals(map.getMapCenter(), pin);
	}

	@Test
	public void unknownAddressShowsTheErrorWhichClosesTheMap() {
		// No coordinates are registered for this address.
		MapsActivity maps = start(MapsActivity.class, new Intent().putExtra("adresse", "nulle part"));
		Dialog d = dialog();
		assertTrue(d instanceof ErreurQRCodeDialog && d.isShowing());
		assertEquals(maps.getString(R.string.adresse_incorrecte), text(d, R.id.txtErrorQRCode));
		d.findViewById(R.id.ok).performClick();
		idle();
		assertTrue(maps.isFinishing());
	}
}
