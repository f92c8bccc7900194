/*
 * Shows an intro screen with custom-font text and an image button, then hands off to the store QR
 * scanner. A touch listener swaps the button image between pressed and normal, and the click
 * listener opens the scanner chosen by API level and closes this screen. On creation it stores
 * `firstLaunch` as false in shared preferences.
 */
package com.telvebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.nfc.QRCodeScannerMagasinActivityICS;

public class PremierLancementActivity extends BaseActivity {

	ImageView ok;
	
	/**
	 * Only changes the button image: ACTION_DOWN shows the pressed drawable and ACTION_CANCEL
	 * restores the normal one. Returning false leaves the event unconsumed, so the view still
	 * delivers the click to evtButtonClick.
	 */
	private View.OnTouchListener evtButtonTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			
			try {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					ok.setImageResource(R.drawable.cest_parti_clicked);
					break;
				
				case MotionEvent.ACTION_CANCEL:
					ok.setImageResource(R.drawable.cest_parti);
					break;	
				}
			}
			catch (NullPointerException e) {
				
			}
			
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Below Honeycomb (API 11) the plain scanner activity is started; on API 11 and above
			// the ICS variant is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				startActivity(new Intent(getApplicationContext(), QRCodeScannerMagasinActivity.class));
			}
			else {
				startActivity(new Intent(getApplicationContext(), QRCodeScannerMagasinActivityICS.class));
			}
			
			// Finishing removes the intro from the back stack, so Back from the scanner does not
			// return here.
			finish();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.first_launch);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/PermanentMarker.ttf");

        TextView txt = (TextView)findViewById(R.id.txtIntro);
		txt.setTypeface(tf);
		
		ok = (ImageView) findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);
		
		openSharedPref();
		
		// The flag is written as soon as the screen is created, not when the button is clicked, so
		// leaving without clicking still clears it.
		SharedPreferences.Editor editor = mPrefs.edit();	
			editor.putBoolean("firstLaunch", false);
			editor.commit();
    }

}
