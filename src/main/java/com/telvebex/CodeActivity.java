/*
 * Shows the order id passed as the "idCommande" extra and closes when the OK image is tapped,
 * swapping the image while it is pressed.
 */
package com.telvebex;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

public class CodeActivity extends BaseActivity {
	
	ImageView ok;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.code);
		
		// A missing extra yields -1 and finish() is called, but onCreate still runs to its end.
		long id = getIntent().getLongExtra("idCommande", -1);
		if (id == -1)
			finish();
		((TextView) findViewById(R.id.codeTxt)).setText(id + " ");
		
		ok = (ImageView) findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_CANCEL change the image, and returning false lets the click
	 * listener below still fire.
	 */
	private OnTouchListener evtButtonTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
						ok.setImageResource(R.drawable.ok_clicked);
					break;
				case MotionEvent.ACTION_CANCEL:
						ok.setImageResource(R.drawable.ok);
					break;
				}

			} catch (NullPointerException e) {}				
			return false;
		}
	};
	
	private OnClickListener evtButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
