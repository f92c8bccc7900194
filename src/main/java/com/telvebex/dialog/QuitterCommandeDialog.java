/*
 * Asks the user to confirm leaving an order, using yes and no image buttons. Both buttons share
 * one touch handler and one click handler, which branch on the view id. Yes notifies the
 * OnActionListener through fermer() and closes the dialog, while no just closes it. show() resets
 * both images to their unpressed drawables before displaying.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.R;

public class QuitterCommandeDialog extends Dialog {

	ImageView ok;
	ImageView nok;
	private OnActionListener listener;
	
	public QuitterCommandeDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_annuler_commande);
		setCancelable(true);	
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		TextView text = (TextView)findViewById(R.id.txtPopup);
		text.setTypeface(tf);

		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);				

		nok = (ImageView)findViewById(R.id.nok);
		nok.setOnTouchListener(evtButtonTouch);
		nok.setOnClickListener(evtButtonClick);		
	}
	
	/**
	 * Restores the unpressed images because touch-down swaps them, and only cancel, or outside for
	 * no, swaps them back.
	 */
	public void show() {
		ok.setImageResource(R.drawable.oui);
		nok.setImageResource(R.drawable.non);
		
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
				// Branches on the view id so one handler serves both buttons.
				switch(v.getId()){					
					case R.id.ok:
						if(action == MotionEvent.ACTION_DOWN){
							ok.setImageResource(R.drawable.oui_clicked);
						}
						else if(action == MotionEvent.ACTION_CANCEL){
							ok.setImageResource(R.drawable.oui);
						}
						break;		
					
					case R.id.nok:
						if(action == MotionEvent.ACTION_DOWN){
							nok.setImageResource(R.drawable.non_clicked);
						}
						else if(action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE){
							nok.setImageResource(R.drawable.non);
						}
						break;							
				}
			}
			catch(NullPointerException ex){}
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			// If no listener was set, the NullPointerException from fermer() is caught, dismiss()
			// is skipped and the dialog stays open.
			try{
				switch(v.getId()){
				case R.id.ok:
					// fermer() runs before dismiss(), so the listener acts while the dialog is
					// still showing.
					listener.fermer();
					dismiss();
					break;
				
				case R.id.nok:
					// Uses dismiss() rather than cancel(), so a cancel listener does not run when
					// the user taps no.
					dismiss();
					break;
				}			
			}catch(NullPointerException ex){}
		}
	};


	public void setOnActionListener(OnActionListener listener) {		
		this.listener = listener;
	}
	
	

	/**
	 * Listener
	 */
	public interface OnActionListener {
		/**
		 * Called only when the user taps yes.
		 */
		public abstract void fermer();
	}
}
