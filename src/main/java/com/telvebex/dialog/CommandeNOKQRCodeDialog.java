/*
 * Failure popup with a single retry button that only dismisses the dialog. It is not cancellable;
 * the back key hides it instead. A touch listener swaps the pressed image while the click closes
 * it.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.telvebex.R;
import com.telvebex.customui.RTextView;

public class CommandeNOKQRCodeDialog extends Dialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	RTextView	tv;
	ImageView	retry;

	// -------------------- CONSTRUCTEURS --------------------
	public CommandeNOKQRCodeDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_commande_nok);
		// Not cancellable, so neither back nor a touch outside cancels it; onKeyDown handles back
		// separately.
		setCancelable(false);

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");

		tv = (RTextView) findViewById(R.id.txtCommande1);
		tv.setTypeface(tf);

		// Boutons d'actions
		retry = (ImageView) findViewById(R.id.retry);
		retry.setOnTouchListener(evtButtonTouch);
		retry.setOnClickListener(evtButtonClick);
	}

	// -------------------- ACCESSEURS & MUTATEURS --------------------
	// -------------------- FONCTIONS HEREDEES --------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// hide only makes the window invisible without dismissing it, so no dismiss listener
			// runs and a later show() brings it back; the key is still passed to super.
			hide();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show()
	{
		retry.setImageResource(R.drawable.retry);

		super.show();
	}

	// -------------------- METHODES PERSO --------------------
	// -------------------- EVENEMENTS --------------------
	// Animation des boutons
	private View.OnTouchListener	evtButtonTouch	= new View.OnTouchListener() {
												@Override
												public boolean onTouch(View v, MotionEvent event)
												{
													int action = event.getAction();

													try {
														// No view id check is needed because retry is the
														// only view given this listener.
														if ( action == MotionEvent.ACTION_DOWN ) {
															retry.setImageResource(R.drawable.retry_clicked);
														} else if ( action == MotionEvent.ACTION_CANCEL ) {
															retry.setImageResource(R.drawable.retry);
														}
													} catch (NullPointerException e)
													{}

													return false;
												}
											};

	// Click sur les boutons d'actions
	private View.OnClickListener	evtButtonClick	= new View.OnClickListener() {
												@Override
												public void onClick(View v)
												{
													// The click only dismisses; this class starts no new
													// attempt itself.
													dismiss();
												}
											};
}
