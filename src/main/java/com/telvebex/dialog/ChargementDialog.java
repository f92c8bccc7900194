/*
 * Loading popup with a text in the custom font and an image that is animated while shown. It has
 * no buttons and sets no cancel behaviour, so the Dialog default applies.
 */
package com.telvebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.R;

public class ChargementDialog extends Dialog
{
	// -------------------- CONSTANTES --------------------
	// -------------------- VARIABLES --------------------
	ImageView	iv;

	// -------------------- CONSTRUCTEURS --------------------
	public ChargementDialog(Context context)
	{
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_loading);

		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/PermanentMarker.ttf");

		TextView tv = (TextView) findViewById(R.id.loadingTxt);
		tv.setTypeface(tf);

		iv = (ImageView) findViewById(R.id.loading);
	}

	// -------------------- ACCESSEURS & MUTATEURS --------------------
	// -------------------- FONCTIONS HEREDEES --------------------
	@Override
	public void show()
	{
		// Rotation de l'image en boucle
		iv.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading));

		super.show();
	}

	// -------------------- METHODES PERSO. --------------------
	// -------------------- EVENEMENTS --------------------
}
