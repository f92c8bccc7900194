/*
 * Confirmation popup for a placed order. setCommande builds an HTML text with the pickup time and
 * store, and two buttons either close the popup or add the order to the calendar through
 * Tools.addToCalendar. setCommande must run before the calendar button is tapped, since that
 * button passes the stored order. The popup is not cancellable, and of its two buttons only ok
 * closes it.
 */
package com.telvebex.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.R;
import com.telvebex.customui.RTextView;
import com.telvebex.db.Commande;
import com.telvebex.tools.Tools;

import java.text.SimpleDateFormat;

public class CommandeOKQRCodeDialog extends Dialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	RTextView	tv;
	ImageView	ok;
	ImageView	calendrier;

	/**
	 * Order kept by setCommande for the calendar button; null until then.
	 */
	private Commande	commande;

	// -------------------- CONSTRUCTEURS --------------------
	public CommandeOKQRCodeDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_commande_ok);
		setCancelable(false);

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");

		tv = (RTextView) findViewById(R.id.txtCommande1);
		tv.setTypeface(tf);

		TextView tv2 = (TextView) findViewById(R.id.txtCommande2);
		tv2.setTypeface(tf);

		TextView tv3 = (TextView) findViewById(R.id.txtCommande3);
		tv3.setTypeface(tf);

		// Boutons d'actions
		ok = (ImageView) findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);

		calendrier = (ImageView) findViewById(R.id.calendrier);
		calendrier.setOnTouchListener(evtButtonTouch);
		calendrier.setOnClickListener(evtButtonClick);
	}

	// -------------------- ACCESSEURS & MUTATEURS --------------------
	// -------------------- FONCTIONS HEREDEES --------------------
	@Override
	public void show()
	{
		// Resets both images, which stay pressed after an ACTION_UP since the touch listener only
		// restores them on ACTION_CANCEL.
		ok.setImageResource(R.drawable.ok);
		calendrier.setImageResource(R.drawable.ajout_calendrier);

		super.show();
	}

	// -------------------- METHODES PERSO --------------------
	@SuppressLint("SimpleDateFormat")
	public void setCommande(Commande c)
	{
		commande = c;
		// kk is the 1 to 24 hour field, so midnight prints as 24, and the R.string.a text sits
		// between month and hour. "|" is not a pattern letter, so it passes through and is swapped
		// for R.string.h next; e.g. 14:05 on 3 March formats as "03 / 03 " + a + " 14 | 05".
		SimpleDateFormat sdf = new SimpleDateFormat("dd / MM " + getContext().getString(R.string.a) + " kk | mm");
		String heure = "<br /><br /><u><font color=\"#bd2e2e\">" + sdf.format(c.heurePassage).replace("|", getContext().getString(R.string.h)) + "</font></u><br /><br />";

		String magasin = "<br /><br /><font color=\"#bd2e2e\">" + c.magasin.nom + "<br />" + c.magasin.adresse + "<br />" + c.magasin.ville + "</font>";
		// The commandeOK string is a format whose placeholder receives the underlined time block;
		// the store block is appended after it.
		String txt = String.format(getContext().getText(R.string.commandeOK).toString(), heure);
		// Html.fromHtml turns the br, u and font tags into styled text, with the store name,
		// address and city in the same red as the time.
		tv.setText(Html.fromHtml(txt + magasin));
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
															case R.id.calendrier:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	calendrier.setImageResource(R.drawable.ajout_calendrier_clicked);
																} else if ( action == MotionEvent.ACTION_CANCEL ) {
																	calendrier.setImageResource(R.drawable.ajout_calendrier);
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
													switch ( v.getId() ) {
														case R.id.ok:
															dismiss();
															break;
														case R.id.calendrier:
															// Leaves the popup open, so ok must still be tapped
															// to close it.
															Tools.addToCalendar(getContext(), commande);
															break;
													}
												}
											};
}
