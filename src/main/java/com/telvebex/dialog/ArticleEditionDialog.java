/*
 * Edits the quantity of an existing line at a given position, reusing ArticleBaseDialog with the
 * popup_edition_article layout. show(int) stores the position and sets the ok and supprimer
 * images. The ok button reports the position and the parsed quantity to OnActionListener.ok. The
 * other button reports the position to supprimer, and each then dismisses.
 */
package com.telvebex.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvebex.R;

public class ArticleEditionDialog extends ArticleBaseDialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	ImageView					ok;
	ImageView					nok;

	/**
	 * Position from the last show(int); the inherited no-argument show leaves it and the
	 * ok/supprimer images unchanged.
	 */
	int							position;

	private OnActionListener	listener;

	// -------------------- CONSTRUCTEURS --------------------
	public ArticleEditionDialog(Context context)
	{
		super(context, R.layout.popup_edition_article);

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

		ok.setImageResource(R.drawable.ok);
		nok.setImageResource(R.drawable.supprimer);

		// Goes through ArticleBaseDialog.show, which resets the plus and minus images.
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
																	ok.setImageResource(R.drawable.ok_clicked);
																} else if ( action == MotionEvent.ACTION_CANCEL ) {
																	ok.setImageResource(R.drawable.ok);
																}
																break;
															case R.id.nok:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	nok.setImageResource(R.drawable.supprimer_clicked);
																} else if ( (action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_OUTSIDE) ) {
																	nok.setImageResource(R.drawable.supprimer);
																}
																break;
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
													try {
														switch ( v.getId() ) {
															case R.id.ok:
																// The quantity is passed without a lower bound, so 0
																// reaches ok as is. Text that is not a number throws
																// before the listener runs, and the popup stays
																// open.
																listener.ok(position, Integer.parseInt(quantite.getText().toString()));
																dismiss();
																break;
															case R.id.nok:
																// Removal ignores the quantity field, so it still
																// works when that text is not a valid number.
																listener.supprimer(position);
																dismiss();
																break;
														}
													} catch (NullPointerException e)
													{} catch (NumberFormatException e)
													{}
												}
											};

	// -------------------- CLASSES --------------------
	public interface OnActionListener
	{
		public void ok(int position, int quantite);

		public void supprimer(int position);
	}
}
