/*
 * Shows an introductory message with an OK button that closes the dialog. setNFC or setWithoutNFC
 * chooses which of two texts appears, and the text view keeps the layout's text until one of them
 * runs.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvebex.R;
import com.telvebex.customui.RTextView;

public class FirstLaunchDialog extends Dialog {

	ImageView ok;
	RTextView tv;
	
	public FirstLaunchDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_firstlaunch_qrcode_magasin);
		setCancelable(true);	

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		this.tv = (RTextView)findViewById(R.id.txtErrorQRCode);
		this.tv.setTypeface(tf);
		
		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);		
	}
	

	/**
	 * Gestionnaires d'évent
	 */
	
	private View.OnTouchListener evtButtonTouch = new View.OnTouchListener() {	
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
			int action = event.getAction();
			
			try
			{
				// Shows the pressed image on touch-down and the normal image on cancel. Returning
				// false lets the click reach evtButtonClick.
				if(action == MotionEvent.ACTION_DOWN){
					ok.setImageResource(R.drawable.ok_clicked);
				}
				else if(action == MotionEvent.ACTION_CANCEL){
					ok.setImageResource(R.drawable.ok);
				}
			}
			catch(NullPointerException ex){}
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			// cancel() closes the dialog and triggers any cancel listener registered on it.
			cancel();
		}
	};


	/**
	 * Chooses the NFC variant of the intro text, while setWithoutNFC chooses the plain one.
	 */
	public void setNFC() {
		tv.setText(getContext().getText(R.string.txtIntroQRCodeMagasinNFC));		
	}
	
	public void setWithoutNFC() {
		tv.setText(getContext().getText(R.string.txtIntroQRCodeMagasin));			
	}
	
}
