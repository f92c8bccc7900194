/*
 * Asks the user to confirm a Magasin, shown as its bold name above its address and city, with yes,
 * no and compass buttons. setText stores the Magasin and builds the text. Yes calls
 * OkListener.okClicked and dismisses; the compass opens MapsActivity for the address and keeps the
 * dialog open; no cancels. setText and setOkListener must be called before the buttons are used,
 * because the click handler reads both.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvebex.MapsActivity;
import com.telvebex.R;
import com.telvebex.customui.RTextView;
import com.telvebex.db.Magasin;

public class SelectionMagasinDialog extends Dialog {

	private ImageView ok;
	private ImageView nok;
	private ImageView boussole;
	private RTextView txt;
	private OkListener listener;
	/**
	 * Kept so the compass button can build the map address after setText has returned.
	 */
	private Magasin m;
	
	public SelectionMagasinDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_magasin);
		setCancelable(true);	

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		this.txt = (RTextView)findViewById(R.id.txtMagasin);
		this.txt.setTypeface(tf);
		
		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);	
		
		nok = (ImageView)findViewById(R.id.nok);
		nok.setOnTouchListener(evtButtonTouch);
		nok.setOnClickListener(evtButtonClick);	
		
		boussole = (ImageView)findViewById(R.id.boussole);
		boussole.setOnTouchListener(evtButtonTouch);
		boussole.setOnClickListener(evtButtonClick);	
	}
	
	/**
	 * Resets all three images, because a pressed image is only swapped back on cancel.
	 */
	public void show() {
		ok.setImageResource(R.drawable.oui);
		nok.setImageResource(R.drawable.non);
		boussole.setImageResource(R.drawable.boussole);
		
		super.show();
	}

	public void setText(Magasin m) {		
		this.m = m;
		// The fields are joined as HTML: the name in bold, then the address and the city each on
		// its own line.
		txt.setText(Html.fromHtml("<b>"+m.nom+"</b>"+"<br/>"+m.adresse+"<br/>"+m.ville));
	}
	
	public void setOkListener(OkListener listener) {
		this.listener = listener;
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
				// One handler serves all three buttons by branching on the view id.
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
						else if(action == MotionEvent.ACTION_CANCEL){
							nok.setImageResource(R.drawable.non);
						}
						break;
					
					case R.id.boussole:
						if(action == MotionEvent.ACTION_DOWN){
							boussole.setImageResource(R.drawable.boussole_clicked);
						}
						else if(action == MotionEvent.ACTION_CANCEL){
							boussole.setImageResource(R.drawable.boussole);
						}
						break;			
				}
			}
			catch(NullPointerException ex){}
			// Returning false lets each button's click reach evtButtonClick.
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			// Matches by id against the stored views. Anything other than yes or the compass,
			// which here means no, falls through to cancel().
			if(v.getId() == ok.getId()){
				listener.okClicked();
				// Uses dismiss() after okClicked, so no cancel listener runs on confirmation.
				dismiss();
			}else if(v.getId() == boussole.getId()){
				Intent i = new Intent(getContext(), MapsActivity.class);
				// The extra "adresse" is the address and the city joined by one space.
				i.putExtra("adresse", m.adresse+" "+m.ville);
				// The dialog stays open, so the user comes back to it from the map.
				getContext().startActivity(i);
				
			}else{			
				// Unlike dismiss(), cancel() also runs any cancel listener set on the dialog.
				cancel();
			}
		}
	};



	/**
	 * Listener
	 */
	public interface OkListener {
		/**
		 * Called only for the yes button, before the dialog is dismissed.
		 */
		public abstract void okClicked();
	}

}
