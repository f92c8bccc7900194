/*
 * Lets the user pick a date and a 24-hour time and hands both to an OnActionListener. The
 * constructor builds the views and, on Honeycomb or later, limits the date range. The OK button
 * and the back key both read the current picker values, report them through okClicked and then
 * close the dialog. setOnActionListener must be called before either of them can fire.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvebex.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerDialog extends Dialog {

	DatePicker date;
	TimePicker time;
	ImageView ok;
	OnActionListener listener;

	public DatePickerDialog(Context context) {
		super(context);
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.popup_datepicker);
		setCancelable(true);	
		
		this.time = (TimePicker)findViewById(R.id.timePicker);
		
		this.time.setIs24HourView(true);
		
		this.date = (DatePicker)findViewById(R.id.datePicker);
		
		// setMinDate and setMaxDate exist only from Honeycomb, so older devices get an unbounded
		// picker. Example: opened on the 10th, the allowed range runs from the 11th to the 17th,
		// and each bound keeps the current time of day.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 7); //Limite d'une semaine
			date.setMaxDate(cal.getTimeInMillis());
			
			cal = new GregorianCalendar();
			cal.add(Calendar.DATE, 1); //Limite 1 jour
			date.setMinDate(cal.getTimeInMillis());
		}
		
		ok = (ImageView)findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);	
		
		//Mise en forme
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		TextView text = (TextView)findViewById(R.id.txtDate);
		text.setTypeface(tf);
		text = (TextView)findViewById(R.id.txtHeure);
		text.setTypeface(tf);
		
		
	}
	
	/**
	 * The back key counts as a confirmation, so the chosen values are reported just as for an OK
	 * tap.
	 */
	@Override
	public void onBackPressed() {		
		// DatePicker months are zero-based, so March arrives as 2.
		this.listener.okClicked(this.date.getYear(), this.date.getMonth(), this.date.getDayOfMonth(), this.time.getCurrentHour(),this.time.getCurrentMinute());		
		
		// super, which closes a cancelable dialog, is only reached above Eclair.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR)
			super.onBackPressed();
	}
	
	public void setOnActionListener(OnActionListener listener) {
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
				// Shows the pressed image on touch-down and restores the normal image only on
				// cancel.
				if(action == MotionEvent.ACTION_DOWN){
					ok.setImageResource(R.drawable.ok_clicked);
				}
				else if(action == MotionEvent.ACTION_CANCEL){
					ok.setImageResource(R.drawable.ok);
				}
			}
			catch(NullPointerException ex){}
			// Returning false leaves the event unconsumed, so the view still performs its click
			// and evtButtonClick runs.
			return false;
		}
	};
	
	private View.OnClickListener evtButtonClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			// Sends the same report as the back key, then cancel() closes the dialog.
			listener.okClicked(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute());
			cancel();
		}
	};
	
	
	/**
	 * Listener
	 */
	public interface OnActionListener {
		/**
		 * hour runs from 0 to 23 because the time picker is in 24-hour mode, and month is
		 * zero-based as DatePicker returns it.
		 */
		public abstract void okClicked(int year, int month, int dayOfMonth, int hour, int min);
	}
}
