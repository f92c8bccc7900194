/*
 * Shows a three-page swipeable home screen that opens on the middle dashboard page, and sends a
 * first-run user to a setup activity. The pager adapter inflates each page when asked and hands
 * its view to mentions, dashboard or presentation to fill it. The three dashboard image fields are
 * shared by dashboard, onResume and both listeners: touch swaps in a pressed image, and click
 * starts an activity chosen by button id and, for two buttons, by SDK level. The first button is
 * visible only when the database returns at least one previous order.
 */
package com.telvebex;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.nfc.PanierActivityICS;
import com.telvebex.nfc.QRCodeScannerMagasinActivityICS;
import com.telvebex.tools.Tools;

import java.io.IOException;
import java.io.InputStream;

public class TelveBexActivity extends BaseActivity {

	private PagerAdapter adapter;
	private ImageView dashboard01, dashboard02, dashboard03;
	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.main);

		openSharedPref();

		// A missing key defaults to true, so it counts as a first launch; the pager is still built
		// afterwards, so this activity stays underneath the started one.
		if(mPrefs.getBoolean("firstLaunch", true)) {
			// Premier lancement
			Intent i = new Intent(getApplicationContext(), PremierLancementActivity.class);
			startActivity(i);
		}

		adapter = new MyPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		// Index 1 is the dashboard page, so mentions sit to its left and presentation to its
		// right.
		viewPager.setCurrentItem(1);
	}


	@Override
	public void onResume() {
		super.onResume();

		// The image fields stay null until the pager has built the dashboard page; a null field
		// makes this block end silently through the catch.
		try {
			// On remet les images par défaut
			dashboard01.setImageResource(R.drawable.dashboard01);
			dashboard02.setImageResource(R.drawable.dashboard02);
			dashboard03.setImageResource(R.drawable.dashboard03);

			// Queried again on every resume, so an order saved elsewhere reveals the resume button
			// when the user comes back.
			Cursor c = mDb.reprendreDerniereCommande();
			if(c.getCount() > 0) {

				dashboard01.setOnTouchListener(evtButtonTouch);
				dashboard01.setVisibility(View.VISIBLE);
				dashboard01.setOnClickListener(evtButtonClick);

				// Copying dashboard03's padding undoes the extra bottom padding dashboard gave
				// dashboard02 while the first button was hidden.
				dashboard02.setPadding(dashboard03.getPaddingLeft(), dashboard03.getPaddingTop(), dashboard03.getPaddingRight(), dashboard03.getPaddingBottom());

			}
			c.close();

		} catch(NullPointerException e) {
			// On ne fait rien
		}

	}

	private void dashboard(View v) {
		dashboard01 = (ImageView)v.findViewById(R.id.dashboard01);
		
		dashboard02 = (ImageView)v.findViewById(R.id.dashboard02);
		dashboard02.setOnTouchListener(evtButtonTouch);
		dashboard02.setOnClickListener(evtButtonClick);

		dashboard03 = (ImageView)v.findViewById(R.id.dashboard03);
		dashboard03.setOnTouchListener(evtButtonTouch);
		dashboard03.setOnClickListener(evtButtonClick);

		// With no previous order the first button gets no listeners and is removed from the
		// layout.
		Cursor c = mDb.reprendreDerniereCommande();
		if(c.getCount() > 0) {
			dashboard01.setOnTouchListener(evtButtonTouch);
			dashboard01.setOnClickListener(evtButtonClick);
			
		} else {
			float margin_in_dp = getResources().getDimension(R.dimen.margin);
			float scale = getResources().getDisplayMetrics().density;
			// The value is scaled by density and rounded by adding 0.5 before truncation, e.g. 9
			// at density 1.5 gives 13.5 + 0.5 = 14.
			int margin_in_px = (int) (margin_in_dp * scale + 0.5f);
			// Only the bottom padding changes, giving dashboard02 the spacing below it while
			// dashboard01 is gone.
			dashboard02.setPadding(dashboard02.getPaddingLeft(), dashboard02.getPaddingTop(), dashboard02.getPaddingRight(), margin_in_px); 
			dashboard01.setVisibility(View.GONE);

		}		
		c.close();

	}

	private void presentation(View v) {
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");
		((TextView)v.findViewById(R.id.txtPresentation)).setTypeface(tf);
		((TextView)v.findViewById(R.id.txtSlogan)).setTypeface(tf);
		((TextView)v.findViewById(R.id.txtSloganFin)).setTypeface(tf);

	}

	private void mentions(View v) {
		// Pour la fonte
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");

		// On charge les mentions
		InputStream is;
		// If the asset cannot be opened, the mentions text keeps its layout value and the title
		// font is still applied.
		try {
			is = getResources().getAssets().open("conditions.txt");
			((TextView)v.findViewById(R.id.txtMentions)).setText(Tools.convertStreamToString(is));

		} catch (IOException e) {
		}

		((TextView)v.findViewById(R.id.txtConditionsTitle)).setTypeface(tf);

	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed page order: 0 mentions, 1 dashboard, 2 presentation.
			return 3;
		}

		@Override
		public Object instantiateItem(View collection, int position) {

			// This placeholder would only be returned for a position outside 0 to 2.
			View v = new View(getApplicationContext());

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			switch(position) {

			case 0:
				v = inflater.inflate(R.layout.content_mentions, null, false);
				mentions(v);
				break;

			case 1:
				v = inflater.inflate(R.layout.content_dashboard, null, false);
				dashboard(v);
				break;

			case 2:
				v = inflater.inflate(R.layout.content_presentation, null, false);
				presentation(v);
				break;

			}

			((ViewPager) collection).addView(v, 0);
			// The same view serves as the page key, which isViewFromObject compares by identity.
			return v;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			// No state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View container) {}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone makes the pager destroy and rebuild each page whenever
			// the data set is said to have changed.
			return POSITION_NONE;
		}

	}

	private View.OnTouchListener evtButtonTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			try {
				switch(v.getId()) {

				case R.id.dashboard01:
					if(action == MotionEvent.ACTION_DOWN) 
						dashboard01.setImageResource(R.drawable.dashboard01_clicked);

					else if(action == MotionEvent.ACTION_CANCEL)
						dashboard01.setImageResource(R.drawable.dashboard01);
					break;

				case R.id.dashboard02:
					if(action == MotionEvent.ACTION_DOWN) 
						dashboard02.setImageResource(R.drawable.dashboard02_clicked);

					else if(action == MotionEvent.ACTION_CANCEL)
						dashboard02.setImageResource(R.drawable.dashboard02);
					break;

				case R.id.dashboard03:
					if(action == MotionEvent.ACTION_DOWN) 
						dashboard03.setImageResource(R.drawable.dashboard03_clicked);

					else if(action == MotionEvent.ACTION_CANCEL)
						dashboard03.setImageResource(R.drawable.dashboard03);
					break;

				}

			} catch(NullPointerException e) {
				// On ne fait rien
			}

			// Returning false lets the event continue, so the click listener still fires after the
			// pressed image is shown.
			return false;
		}

	};

	private View.OnClickListener evtButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {

			case R.id.dashboard01:
				Intent i;
				// Devices below Honeycomb get the older basket activity; the extra marks the
				// basket as opened from this screen.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					i = new Intent(getApplicationContext(), PanierActivity.class);

				else
					i = new Intent(getApplicationContext(), PanierActivityICS.class);
				i.putExtra("firstScreen", true);

				startActivity(i);
				break;

			case R.id.dashboard02:
				// The scanner activity is split by SDK level in the same way.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					startActivity(new Intent(getApplicationContext(), QRCodeScannerMagasinActivity.class));

				else
					startActivity(new Intent(getApplicationContext(), QRCodeScannerMagasinActivityICS.class));
				break;
				
			case R.id.dashboard03:
				Intent j = new Intent(getApplicationContext(), HistoriqueActivity.class);
				startActivity(j);
				break;

			}
		}
	};

}
