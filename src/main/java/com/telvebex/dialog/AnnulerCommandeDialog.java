/*
 * Shows a yes/no confirmation popup for one list position and, on yes, hands that position back
 * through OnActionListener.supprimer before closing. Callers set the listener, then call
 * show(int), which records the position and resets both button images. A touch listener swaps in
 * pressed images while a click listener acts on the choice. Touch handling returns false, so each
 * tap still reaches the click listener.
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

public class AnnulerCommandeDialog extends Dialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	ImageView					ok;
	ImageView					nok;

	/**
	 * Row index stored by show(int) and passed unchanged to supprimer; it stays 0 until the first
	 * show(int).
	 */
	private int					position;

	private OnActionListener	listener;

	// -------------------- CONSTRUCTEURS --------------------
	public AnnulerCommandeDialog(Context context)
	{
		super(context);

		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_annuler_commande);
		setCancelable(true);

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");

		TextView tv = (TextView) findViewById(R.id.txtPopup);
		tv.setTypeface(tf);

		// Boutons d'actions
		ok = (ImageView) findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);

		nok = (ImageView) findViewById(R.id.nok);
		nok.setOnTouchListener(evtButtonTouch);
		nok.setOnClickListener(evtButtonClick);
	}

	// -------------------- ACCESSEURS & MUTATEURS --------------------
	// -------------------- FONCTIONS HEREDEES --------------------
	// -------------------- METHODES PERSO. --------------------
	public void show(int position)
	{
		this.position = position;

		// Restores the normal images because a button released with ACTION_UP keeps its pressed
		// image, and the touch listener never clears it.
		ok.setImageResource(R.drawable.oui);
		nok.setImageResource(R.drawable.non);

		super.show();
	}

	public void setOnActionListener(OnActionListener listener)
	{
		this.listener = listener;
	}

	// -------------------- EVENEMENTS --------------------
	// Animation des boutons
	private View.OnTouchListener	evtButtonTouch	= new View.OnTouchListener() {
												@Override
												public boolean onTouch(View v, MotionEvent event)
												{
													int action = event.getAction();

													try {
														switch ( v.getId() ) {
															case R.id.ok:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	ok.setImageResource(R.drawable.oui_clicked);
																} else if ( action == MotionEvent.ACTION_CANCEL ) {
																	ok.setImageResource(R.drawable.oui);
																}
																break;
															case R.id.nok:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	nok.setImageResource(R.drawable.non_clicked);
																} else if ( (action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_OUTSIDE) ) {
																	nok.setImageResource(R.drawable.non);
																}
																break;
														}
													} catch (NullPointerException e)
													{}

													// Returning false leaves the event unconsumed, so
													// the view still raises its click.
													return false;
												}
											};

	// Click sur les boutons d'actions
	private View.OnClickListener	evtButtonClick	= new View.OnClickListener() {
												@Override
												public void onClick(View v)
												{
													try {
														switch ( v.getId() ) {
															case R.id.ok:
																// If no listener was set, the NullPointerException
																// here is swallowed below before dismiss runs, so
																// the popup stays open.
																listener.supprimer(position);
																dismiss();
																break;
															case R.id.nok:
																dismiss();
																break;
														}
													} catch (NullPointerException e)
													{}
												}
											};

	// -------------------- CLASSES --------------------
	public interface OnActionListener
	{
		public void supprimer(int position);
	}
}
