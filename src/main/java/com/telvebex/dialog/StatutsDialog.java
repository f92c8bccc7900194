/*
 * Shows a legend of order statuses in the app font, with an OK button and, for some states, a
 * message and a button that phones the shop. setInfo hides the message and the call button.
 * setPreparation and setRefusee store the phone number, reveal both and pick the message. The call
 * button starts a phone call to the stored number and leaves the dialog open, while OK cancels it.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.R;

public class StatutsDialog extends Dialog {

	private ImageView ok;
	private ImageView appeler;
	private TextView txt;
	/**
	 * Set by setPreparation or setRefusee and read when the call button is tapped. The call button
	 * is only visible after one of those two has run.
	 */
	private String tel = "";
	
	public StatutsDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_statuts);
		setCancelable(true);	
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		TextView text = (TextView)findViewById(R.id.txtCommandeAttente);
		text.setTypeface(tf);
		
		text = (TextView)findViewById(R.id.txtCommandeCours);
		text.setTypeface(tf);
		
		text = (TextView)findViewById(R.id.txtCommandeLivree);
		text.setTypeface(tf);
		
		text = (TextView)findViewById(R.id.txtCommandeRefusee);
		text.setTypeface(tf);
		
		this.txt = (TextView)findViewById(R.id.txtCommandeMsg);
		this.txt.setTypeface(tf);

		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);	
		
		appeler = (ImageView)findViewById(R.id.appelerMagasin);
		appeler.setOnTouchListener(evtButtonTouch);
		appeler.setOnClickListener(evtButtonClick);	
	}
	
	/**
	 * Legend-only mode: tel keeps any earlier number, but the call button is hidden, so it cannot
	 * be used.
	 */
	public void setInfo() {
		this.txt.setVisibility(View.GONE);
		this.appeler.setVisibility(View.GONE);
	}
	
	/**
	 * Differs from setRefusee only in the message, and the order of the two visibility calls does
	 * not matter.
	 */
	public void setPreparation(String tel) {
		this.tel = tel;
		this.appeler.setVisibility(View.VISIBLE);
		this.txt.setVisibility(View.VISIBLE);
		this.txt.setText(getContext().getString(R.string.code_commande_cours));
	}
	
	public void setRefusee(String tel) {
		this.tel = tel;
		this.txt.setVisibility(View.VISIBLE);
		this.appeler.setVisibility(View.VISIBLE);
		this.txt.setText(getContext().getString(R.string.code_commande_refuse));
	}
	
	/**
	 * Only OK's image is reset, because the call button restores itself on ACTION_UP.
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
				switch(v.getId()){					
					case R.id.ok:
						if(action == MotionEvent.ACTION_DOWN){
							ok.setImageResource(R.drawable.ok_clicked);
						}
						else if(action == MotionEvent.ACTION_CANCEL){
							ok.setImageResource(R.drawable.ok);
						}
						break;
						
					case R.id.appelerMagasin:
						if(action == MotionEvent.ACTION_DOWN){
							appeler.setImageResource(R.drawable.appeler_clicked);
						}
						else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							appeler.setImageResource(R.drawable.appeler);
						}
						break;
				}
			}
			catch(NullPointerException ex){}
			// Returning false lets the tap reach evtButtonClick.
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			switch(v.getId()){
				case R.id.ok:
					cancel();												
					break;
					
				case R.id.appelerMagasin:
					// ACTION_CALL places the call directly instead of opening the dialer, and it
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL);
		            // The stored number is appended as it is after the tel: scheme.
		            intent.setData(Uri.parse("tel:"+tel));
		            // The dialog stays open after the call starts.
		            StatutsDialog.this.getContext().startActivity(intent);
		            
					break;
			
			}
		}
	};
}
