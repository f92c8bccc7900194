/*
 * Base popup for one product: it shows name and brand, an editable quantity with plus and minus
 * buttons, and a total price equal to quantity times unit price, rounded by Tools.arrondir and
 * suffixed with the euro sign. Subclasses pass their own layout, which must contain the shared
 * view ids, and they read the package-visible quantite field when their buttons are clicked.
 * setText(Produit) loads the product. Every later change of the quantity text, typed or from the
 * buttons, goes through the TextWatcher, which recomputes the price or shows the error string in
 * red.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.R;
import com.telvebex.customui.RTextView;
import com.telvebex.db.Produit;
import com.telvebex.tools.Tools;

public class ArticleBaseDialog extends Dialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	EditText			quantite;
	TextView			prix;
	ImageView			plus;
	ImageView			moins;
	/**
	 * Unit price of the current product, set by setText; it is 0 until then, so every computed
	 * total is 0.
	 */
	float				prixInit	= 0.0f;
	RTextView			txt;

	// -------------------- CONSTRUCTEURS --------------------
	public ArticleBaseDialog(Context context, int layout)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		setCancelable(true);

		// Magasin
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");

		txt = (RTextView) findViewById(R.id.txtMagasin);
		txt.setTypeface(tf);

		// Quantite / Prix
		quantite = (EditText) findViewById(R.id.quantiteTxt);
		quantite.setTypeface(tf);

		prix = (TextView) findViewById(R.id.prixTxt);
		prix.setTypeface(tf);

		TextView quantiteT = (TextView) findViewById(R.id.quantite);
		quantiteT.setTypeface(tf);

		TextView prixT = (TextView) findViewById(R.id.prix);
		prixT.setTypeface(tf);

		// Boutons plus / moins
		plus = (ImageView) findViewById(R.id.plus);
		plus.setOnTouchListener(evtButtonTouch);
		plus.setOnClickListener(evtButtonClick);

		moins = (ImageView) findViewById(R.id.moins);
		moins.setOnTouchListener(evtButtonTouch);
		moins.setOnClickListener(evtButtonClick);

		// Quantite avec lettres ou negative
		quantite.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)
			{
				try {
					int q = Integer.parseInt(s.toString());
					// Negative input is priced as 0, e.g. "-3" gives 0 * prixInit; an empty or
					// non-numeric text such as "" or "2a" throws and takes the error branch.
					prix.setText(Tools.arrondir(((q >= 0) ? q : 0) * prixInit) + " \u20ac");
					prix.setTextColor(Color.BLACK);
				} catch (NumberFormatException e)
				{
					prix.setText(getContext().getString(R.string.erreur));
					prix.setTextColor(Color.RED);
				}

			}
		});
	}

	// -------------------- ACCESSEURS & MUTATEURS --------------------
	// -------------------- FONCTIONS HEREDEES --------------------
	@Override
	public void show()
	{
		plus.setImageResource(R.drawable.quantite_plus);
		moins.setImageResource(R.drawable.quantite_moins);

		super.show();
	}

	// -------------------- METHODES PERSO --------------------
	public void setText(Produit p)
	{
		txt.setText(Html.fromHtml("<b>" + p.nom + "</b>" + "<br/>" + p.marque));

		// Setting the text fires the watcher while prixInit still holds the previous product's
		// price. The next lines store the new price and overwrite that total, e.g. prix 2.5 and
		// quantite 3 end as the rounded 7.5.
		quantite.setText(p.quantite + "");
		prixInit = p.prix;
		prix.setText(Tools.arrondir(p.prix * p.quantite) + " \u20ac");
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
															case R.id.moins:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	moins.setImageResource(R.drawable.quantite_moins_clicked);
																} else if ( action == MotionEvent.ACTION_CANCEL ) {
																	moins.setImageResource(R.drawable.quantite_moins);
																}
																break;
															case R.id.plus:
																if ( action == MotionEvent.ACTION_DOWN ) {
																	plus.setImageResource(R.drawable.quantite_plus_clicked);
																} else if ( action == MotionEvent.ACTION_CANCEL ) {
																	plus.setImageResource(R.drawable.quantite_plus);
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
															case R.id.moins:
																// Parses the current text; if it is not a number,
																// the exception is caught below and nothing changes,
																// leaving the red error text from the watcher.
																int q = Integer.parseInt(quantite.getText() + "");
																q--;
																// Clamps at zero: from "0", q becomes -1 and the
																// field is set back to "0". This setText also fires
																// the watcher, which prices the value before the
																// line below does the same.
																quantite.setText((q < 0 ? 0 : q) + "");

																prix.setText(Tools.arrondir(((q >= 0) ? q : 0) * prixInit) + " \u20ac");

																// The click resets the image itself, here and for
																// plus, because the touch listener ignores ACTION_UP
																// and the dialog stays open.
																moins.setImageResource(R.drawable.quantite_moins);
																break;
															case R.id.plus:
																q = Integer.parseInt(quantite.getText() + "");
																q++;
																// At Integer.MAX_VALUE the increment wraps to a
																// negative number, so the clamp writes "0".
																quantite.setText((q < 0 ? 0 : q) + "");

																plus.setImageResource(R.drawable.quantite_plus);

																prix.setText(Tools.arrondir(((q >= 0) ? q : 0) * prixInit) + " \u20ac");
																break;
														}
													} catch (NullPointerException e)
													{} catch (NumberFormatException e)
													{}
												}
											};
}
