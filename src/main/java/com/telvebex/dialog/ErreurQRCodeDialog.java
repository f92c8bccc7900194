/*
 * Shows a single message with an OK button that closes the dialog. Each set method picks which
 * string resource the text view shows. The text stays until another setter is called, so a setter
 * should run before each show().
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

public class ErreurQRCodeDialog extends Dialog {

	ImageView ok;
	RTextView tv;
	
	public ErreurQRCodeDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_errorqrcode);
		setCancelable(true);	

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		this.tv = (RTextView)findViewById(R.id.txtErrorQRCode);
		this.tv.setTypeface(tf);
		
		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);		
	}
	
	/**
	 * Resets OK to its unpressed image, because the touch handler only restores it on cancel and
	 * an earlier tap could leave the pressed image in place.
	 */
	public void show() {
		ok.setImageResource(R.drawable.ok);
		
		super.show();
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
				// Shows the pressed image on touch-down, and returning false below lets the click
				// through so evtButtonClick still runs.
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
			// cancel() also triggers any cancel listener set on the dialog.
			cancel();
		}
	};


	/**
	 * Each setter only replaces the text, so callers can change the message while the dialog is
	 * showing.
	 */
	public void setNFC() {
		tv.setText(getContext().getText(R.string.nfc_invalide));		
	}


	public void setQRCode() {
		tv.setText(getContext().getText(R.string.qrcode_invalide));
	}
	
	public void setNoConnection() {
		tv.setText(getContext().getText(R.string.no_connection));
	}
	
	public void setIncorrectAddress() {
		tv.setText(getContext().getText(R.string.adresse_incorrecte));
	}
	
	public void setAnnulerCommande(){
		tv.setText(getContext().getText(R.string.annuler_commande_impossible));
	}
	
	public void setAnnulerCommandeErreur(){
		tv.setText(getContext().getText(R.string.annuler_commande_erreur));
	}
}
