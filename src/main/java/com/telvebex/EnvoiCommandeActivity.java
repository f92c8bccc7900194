/*
 * Collects the name, first name, sex, age and time for an order received as a Parcelable and
 * checks them. It then sends the order as JSON to its store's URL through SendOrder. SendOrder
 * callbacks post numbered messages to a Handler, which shows the loading dialog, records success
 * in the database, or shows the failure dialog. Dismissing the success dialog finishes with
 * RESULT_OK, and dismissing the failure dialog resends the same payload, so c and aEnvoyer must
 * stay set once a send has started.
 */
package com.telvebex;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvebex.customui.RTextView;
import com.telvebex.db.Commande;
import com.telvebex.db.ConnecteurJSON.SendOrder;
import com.telvebex.db.Produit;
import com.telvebex.dialog.ChargementDialog;
import com.telvebex.dialog.CommandeNOKQRCodeDialog;
import com.telvebex.dialog.CommandeOKQRCodeDialog;
import com.telvebex.dialog.DatePickerDialog;
import com.telvebex.dialog.DatePickerDialog.OnActionListener;
import com.telvebex.tools.Tools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvoiCommandeActivity extends BaseActivity
	implements OnItemSelectedListener, OnActionListener, DialogInterface.OnDismissListener {
	
	EditText nom;
	EditText prenom;
	EditText age;
	Spinner sexe;
	Button heure;
	ImageView ok;
	private CommandeOKQRCodeDialog okDialog;
	private CommandeNOKQRCodeDialog nokDialog;
	Commande c;
	DatePickerDialog dialog;
	private ChargementDialog mChargementDialog;
	JSONObject aEnvoyer;
	SendOrder sendOrder;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.send_commande);
		
		// The order is read below without a null check, so the intent must carry a "commande"
		// extra whose nom and prenom are not null.
		c = getIntent().getParcelableExtra("commande");
		
		Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/PermanentMarker.ttf");
		
		nom = (EditText) findViewById(R.id.nom);
		nom.setTypeface(tf);
		if (c.nom.trim().length() > 0)
			nom.setText(c.nom);
		
		prenom = (EditText) findViewById(R.id.prenom);
		prenom.setTypeface(tf);
		if (c.prenom.trim().length() > 0)
			prenom.setText(c.prenom);
		
		sexe = (Spinner) findViewById(R.id.sexe);
		
		// The entries come from the same sexeArray that onItemSelected indexes, so spinner
		// positions map straight onto it.
		SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_item, 
				getApplicationContext().getResources().getStringArray(R.array.sexeArray));
		sexe.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sexe.setOnItemSelectedListener(this);
		
		age = (EditText) findViewById(R.id.age);
		age.setTypeface(tf);
		// An age of 0 or less leaves the field empty, which the OK validation then rejects.
		if (c.age > 0)
			age.setText(c.age + "");
		
		dialog = new DatePickerDialog(this);
		dialog.setOnActionListener(this);
		
		okDialog = new CommandeOKQRCodeDialog(this);
		okDialog.setOnDismissListener(this);
		
		nokDialog = new CommandeNOKQRCodeDialog(this);
		nokDialog.setOnDismissListener(this);
		
		heure = (Button) findViewById(R.id.heure);
		heure.setTypeface(tf);
		heure.setOnClickListener(evtButtonClick);
		
		ok = (ImageView) findViewById(R.id.ok);
		ok.setOnTouchListener(evtButtonTouch);
		ok.setOnClickListener(evtButtonClick);
		
		mChargementDialog = new ChargementDialog(this);
		
		((TextView) findViewById(R.id.sommeTxt)).setTypeface(tf);
		RTextView somme = (RTextView) findViewById(R.id.sommeValue);
		somme.setTypeface(tf);
		// For example, if Tools.arrondir returns "12.50", the label reads "12,50 €".
		somme.setText(Tools.arrondir(c.somme).replace(".", ",") + " €");
	}
	
	// The chosen time must lie between now and one week (plus a minute) ahead
	private boolean checkDate() {
		boolean ok = false;
		
		// The pattern matches exactly the text okClicked writes, with two spaces before the hour,
		// and kk reads hours 1 to 24; any other text throws ParseException, and the result stays
		// false.
		SimpleDateFormat sdf = new SimpleDateFormat("dd / MM  kk : mm");
		
		try {
			Date d = sdf.parse(heure.getText().toString());
			
			Calendar c = Calendar.getInstance();
			
			// The parsed text carries no year: the current one, or the next if that is already past.
			d.setYear(c.getTime().getYear());
			if (d.before(c.getTime())) d.setYear(d.getYear() + 1);
			
			// Example: at 14:00 now, a time seven days later at 14:01 passes and one at 14:02
			// fails; a time earlier than now was moved a year ahead above, so it fails here too.
			if (d.getTime() >= c.getTime().getTime()) {
				c.add(Calendar.DATE, 7);
				c.add(Calendar.MINUTE, 1);
				
				if (d.getTime() <= c.getTime().getTime()) {
					ok = true;
				}
			}
		} catch (ParseException e) {}
		
		return ok;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// ACTION_UP never restores the image, so it is reset whenever the screen comes back.
		ok.setImageResource(R.drawable.valider);
	}
	
	private OnTouchListener evtButtonTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			try {
				// Returning false below leaves the event to the click listener, so the pressed
				// image and the click both happen.
				switch (v.getId()) {
				case R.id.ok:
					if (action == MotionEvent.ACTION_DOWN) {
						ok.setImageResource(R.drawable.valider_clicked);
					} else if (action == MotionEvent.ACTION_CANCEL) {
						ok.setImageResource(R.drawable.valider);
					}
					break;
				}
			} catch (NullPointerException e) {}				
			return false;
		}
	};
	
	private OnClickListener evtButtonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ok:
					// The checks run in order and stop at the first failing field, which gets
					// focus and the shake animation.
					AnimationSet anim = Tools.vibrate();
					
					if (nom.getText().toString().trim().length() == 0) {
						nom.requestFocus();
						nom.startAnimation(anim);
					} else if (prenom.getText().toString().trim().length() == 0) {
						prenom.requestFocus();
						prenom.startAnimation(anim);
					} else if (age.getText().toString().trim().length() == 0) {
						age.requestFocus();
						age.startAnimation(anim);
					} else if (!heure.getText().toString().contains(" : ")) {
						heure.requestFocus();
						heure.startAnimation(anim);
					} else if (!checkDate()) {
						heure.requestFocusFromTouch();
						heure.requestFocus();
						heure.startAnimation(anim);
					} else {
						c.nom = nom.getText().toString().trim();
						c.prenom = prenom.getText().toString().trim();
						c.age = Integer.parseInt(age.getText().toString().trim());
						
						try {
							aEnvoyer = new JSONObject();
							
							JSONObject commande = new JSONObject();
							commande.put("nom", c.nom);
							commande.put("prenom", c.prenom);
							commande.put("age", c.age);
							commande.put("sexe", c.sexe);
							
							// The date sent comes from heurePassage, set in okClicked, not from
							// the button text that checkDate parsed.
							SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
							commande.put("date", sdf.format(c.heurePassage));
							
							aEnvoyer.put("commande", commande);
							
							JSONArray produits = new JSONArray();
							
							// Each product is sent under the one-letter keys e, n, m, p and q,
							// with the price as the string from Tools.arrondir.
							for (int i = 0; i != c.produits.size(); i ++) {
								JSONObject produit = new JSONObject();
								Produit currentProduit = c.produits.get(i);
								produit.put("e", currentProduit.ean);
								produit.put("n", currentProduit.nom);
								produit.put("m", currentProduit.marque);
								produit.put("p", Tools.arrondir(currentProduit.prix));
								produit.put("q", currentProduit.quantite);
								produits.put(produit);
							}
							
							aEnvoyer.put("produits", produits);
							
							// A new SendOrder is used for each send; the payload stays in
							// aEnvoyer so a retry can resend it unchanged.
							sendOrder = new SendOrder();
							sendOrder.setOnSendListener(onSendListener);
							// The arguments are the store's URL and the JSON text built above.
							sendOrder.execute(c.magasin.url, aEnvoyer.toString());
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.heure:
					dialog.show();
					break;
				}
			} catch (NullPointerException e) {}				
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		String[] array = getResources().getStringArray(R.array.sexeArray);
		
		// The position indexes the same array the spinner adapter was built from.
		c.sexe = array[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	public void okClicked(int year, int month, int day, int hour, int min) {
		// Each field is zero-padded to two digits; month is zero-based, hence the +1. For example,
		// day 5, month 2, hour 9 and minute 7 give "05 / 03  09 : 07".
		DecimalFormat df = new DecimalFormat("00");
		heure.setText(df.format(day) + " / " + df.format(month + 1) + "  " + df.format(hour) + " : " + df.format(min));
		heure.setGravity(Gravity.CENTER);
		
		// This Date constructor takes the year minus 1900 and a zero-based month.
		c.heurePassage = new Date(year - 1900, month, day, hour, min);
	}
	
	/**
	 * The Handler is created with the activity on the main thread, so the dialog work posted by
	 * SendOrder callbacks runs there. Each message first cancels the loading dialog; then 1 shows
	 * it again, 2 handles success and 3 handles failure.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msgs) {
			try {
				mChargementDialog.cancel();
			} catch (NullPointerException e) {}
	        if(msgs.what == 1) {
	        	mChargementDialog.show();
	        } else if(msgs.what == 2) {				
				mChargementDialog.dismiss();
				nokDialog.dismiss();
				
				// A validee of 1 stays below the "greater than 1" test that HistoriqueActivity
				// uses to refuse a cancel.
				c.validee = 1;
				mDb.editCommande(c);
				
				okDialog.setCommande(c);
				okDialog.show();	
	        } else if(msgs.what == 3) {
	        	mChargementDialog.cancel();
	        	
	        	okDialog.dismiss();
	        	nokDialog.show();
	        }
	    }
	};
	
	private SendOrder.OnSendListener onSendListener = new SendOrder.OnSendListener() {
		@Override
		public void onLoad() {
			handler.sendEmptyMessage(1);
		}
		@Override
		public void ok(long id) {
			// The server id is saved here, before message 2 saves the order again with validee
			// set.
			c.rId = id;
			mDb.editCommande(c);
			handler.sendEmptyMessage(2);
		}
		@Override
		public void error() {
			handler.sendEmptyMessage(3);
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The dialogs are told apart by reference, and only okDialog and nokDialog have this
		// listener.
		if (dialog == okDialog) {
			setResult(RESULT_OK);
			finish();
		} else if (dialog == nokDialog) {
			// Each failure dismissal resends the unchanged aEnvoyer, and a further error shows
			// nokDialog again, so retries repeat until a send succeeds.
			sendOrder = new SendOrder();
			sendOrder.setOnSendListener(onSendListener);
			sendOrder.execute(c.magasin.url, aEnvoyer.toString());
		}
	}
	
}
