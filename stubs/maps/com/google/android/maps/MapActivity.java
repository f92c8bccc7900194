/*
 * Stand-in for Google's Maps v1 add-on (com.google.android.maps), which no registry serves.
 * It draws no map: it keeps what the app gives it so that a test or a run can read it back.
 */
package com.google.android.maps;

import android.app.Activity;

/** An Activity that shows a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
