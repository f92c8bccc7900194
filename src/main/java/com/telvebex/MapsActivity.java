/*
 * Geocodes the address passed in the "adresse" extra, with " France" appended, and centres the map
 * on the first match at zoom 17 under a single pin overlay. If geocoding returns null or throws,
 * an error dialog is shown instead. Cancelling that dialog reaches onCancel, which finishes the
 * activity.
 */
package com.telvebex;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.telvebex.dialog.ErreurQRCodeDialog;

import java.util.ArrayList;
import java.util.List;

public class MapsActivity extends MapActivity implements DialogInterface.OnCancelListener{
	
	// Widgets du layout
    private MapView mapView;
    
	private MapController mc;
	private GeoPoint p;
	private ErreurQRCodeDialog erreur;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maps);
		
		erreur = new ErreurQRCodeDialog(this);
		erreur.setOnCancelListener(this);
		
		Geocoder coder = new Geocoder(this);
		try{
			// Asks for at most one result.
			List<Address> address =coder.getFromLocationName(getIntent().getStringExtra("adresse")+" France",1);
			if(address==null){
				erreur.setIncorrectAddress();
				erreur.show();
				return;
			}
			// An empty result list makes get(0) throw, which the catch below reports as the same
			// address error.
			Address location=address.get(0);
			mapView = (MapView) findViewById(R.id.mapView);
			// GeoPoint takes integer microdegrees, so a latitude of 48.8566 becomes 48856600.
			p = new GeoPoint(
					(int) (location.getLatitude() * 1E6), 
					(int) (location.getLongitude() * 1E6));
			
			mc = mapView.getController();
			mc.animateTo(p);
			mc.setZoom(17);
			/* ---Add a location marker--- */
			Drawable drawable = getResources().getDrawable(R.drawable.pin);
			ListItemizedOverlay itemizedoverlay = new ListItemizedOverlay(drawable);
			OverlayItem overlayitem = new OverlayItem(p, "", "");
			itemizedoverlay.addOverlayItem(overlayitem);
			List<Overlay> listOfOverlays = mapView.getOverlays();
			// Existing overlays are cleared so that this pin is the only one on the map.
			listOfOverlays.clear();
			listOfOverlays.add(itemizedoverlay);
	              
			mapView.invalidate();
		}catch(Exception e){
			// Adresse introuvable
			erreur.setIncorrectAddress();
			erreur.show();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn; MapActivity requires this override.
		return false;
	}
	
	public class ListItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> arrayListOverlayItem = new ArrayList<OverlayItem>();
 
		public ListItemizedOverlay(Drawable defaultMarker) {
			// boundCenterBottom anchors the bottom centre of the drawable on the point, so the tip
			// of the pin marks the location.
			super(boundCenterBottom(defaultMarker));
		}
 
		@Override
		protected OverlayItem createItem(int i) {
			return arrayListOverlayItem.get(i);
		}
 
		@Override
		public int size() {
			return arrayListOverlayItem.size();
		}
 
		public void addOverlayItem(OverlayItem overlay) {
			arrayListOverlayItem.add(overlay);
			// populate must follow every addition, so the overlay rebuilds its items through size
			// and createItem.
			populate();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}
}
