/*
 * Product popup for choosing a quantity, built on ArticleBaseDialog with the popup_article layout,
 * adding yes/no buttons. A positive quantity on yes goes to OkListener.okClicked and closes the
 * popup with dismiss. A zero or negative quantity on yes, or a tap on no, closes it with cancel.
 * Call setOkListener before the user can tap yes.
 */
package com.telvebex.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvebex.R;
import com.telvebex.customui.RTextView;

public class ArticleDialog extends ArticleBaseDialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	private ImageView	ok;
	private ImageView	nok;

	private OkListener	listener;

	// -------------------- CONSTRUCTEURS --------------------
	public ArticleDialog(Context context)
	{
		super(context, R.layout.popup_article);

		// Quantite / Prix
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		// Applies the font again to the label views, here cast to RTextView, so popup_article must
		// declare them as that type or the cast throws.
		RTextView quantiteT = (RTextView) findViewById(R.id.quantite);
		quantiteT.setTypeface(tf);

		tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");
		RTextView prixT = (RTextView) findViewById(R.id.prix);
		prixT.setTypeface(tf);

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
	@Override
	public void show()
	{
		// Resets the yes/no images; super.show then resets plus and minus before showing the
		// window.
		ok.setImageResource(R.drawable.oui);
		nok.setImageResource(R.drawable.non);

		super.show();
	}

	// -------------------- METHODES PERSO. --------------------
	public void setOkListener(OkListener listener)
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
																// Parses the field kept by ArticleBaseDialog; text
																// that is not a number is caught below and leaves
																// the popup open.
																int q = Integer.parseInt(quantite.getText().toString());

																if ( q > 0 ) {
																	// With no listener set this throws, and the catch
																	// below skips dismiss, so the popup stays open.
																	listener.okClicked(q);

																	dismiss();
																	return;
																}
																// Quantite nulle ou negative : annulation
															case R.id.nok:
																// Uses cancel rather than dismiss, so a cancel
																// listener set on the dialog runs; e.g. yes with "0"
																// ends here.
																cancel();
																break;
														}
													} catch (NullPointerException e)
													{} catch (NumberFormatException e)
													{}
												}
											};

	// -------------------- CLASSES --------------------
	public interface OkListener
	{
		public void okClicked(int quantite);
	}
}
