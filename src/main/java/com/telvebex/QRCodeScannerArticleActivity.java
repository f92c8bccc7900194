/*
 * Adds a product to an order, read from a QR code or an NFC tag, then asks for a quantity and
 * returns the product to the caller. A QR code's JSON text is parsed directly in onQrDecoded on
 * the UI thread. An NFC tag or an `nfc` intent extra gives an address that LoadArticle downloads
 * in the background. Both paths insert or update the product in the local database and link it to
 * order idCommande when it is not linked yet. The background task reports through handler
 * messages, so dialogs are only touched on the UI thread, and okClicked returns the chosen
 * quantity on p as the `produit` extra with RESULT_OK.
 */
package com.telvebex;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvebex.db.ConnecteurJSON;
import com.telvebex.db.Magasin;
import com.telvebex.db.Produit;
import com.telvebex.dialog.ArticleDialog;
import com.telvebex.tools.Tools;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScannerArticleActivity extends QRCodeScannerBaseActivity implements ArticleDialog.OkListener {

	/**
	 * Quantity dialog; its OK button calls back okClicked on this activity.
	 */
	ArticleDialog dialog;
	
	/** Id de la commande concernée */
	long idCommande;
	
	/**
	 * Current product, written by onQrDecoded and by LoadArticle on its background thread, then
	 * read by the handler and okClicked.
	 */
	Produit p;
	
	/** Magasin concerné (passé en paramètre) */
	Magasin m;
	
    /**
     * Runs on the UI thread, which created the activity. LoadArticle posts here to hide the
     * loading dialog and then show the product dialog (1), the NFC error (2) or the no-connection
     * error (3).
     */
    final Handler handler = new Handler() {
    	public void handleMessage(Message msgs) {
    		try {
    			mChargementDialog.hide();
    		}
    		catch (NullPointerException ex) {
    			
    		}
    		
    		if (msgs.what == 1) {
    			dialog.setText(p);
    			dialog.show();
    		}
    		else if (msgs.what == 2) {
    			mErrorDialog.setNFC();
    			mErrorDialog.show();
    		}
    		else if (msgs.what == 3) {
    			mErrorDialog.setNoConnection();
    			mErrorDialog.show();
    		}
    	}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.qrcode_article);

		dialog = new ArticleDialog(this);
		dialog.setOkListener(this);
		
		Intent intent = getIntent();
		m = intent.getParcelableExtra("magasin");
		// -1 is the default when no order id was passed, and that case finishes the screen.
		idCommande = intent.getLongExtra("idCommande", -1);
		
		if (idCommande == -1) {
			finish();
		}
	
		if (intent.getStringExtra("nfc") != null) {
			new LoadArticle().execute(intent.getStringExtra("nfc"));
		}
	}
	
	public void onQrDecoded(String qr) {
		
		try {
			JSONObject json = new JSONObject(Tools.formatJSON(qr));
			
			// The product is built with the store id from the intent before the `p` key is
			// checked, so p is replaced even for a rejected code.
			p = new Produit(json, m.id);
			
			// The beep only plays when no dialog is already up, so decoding the same code again
			// behind an open dialog stays silent.
			if(!dialog.isShowing() && !mErrorDialog.isShowing()) {
				beepManager.playBeepSoundAndVibrate();
			}
			
			if (!json.has("p")) {
				if (!(mErrorDialog.isShowing())) {
					mErrorDialog.setQRCode();
					mErrorDialog.show();
				}
			}
			else {
				// If the lookup returns zero rows, the product is inserted. Otherwise the stored
				// row is updated, and p is rebuilt from the cursor with its quantity reset to 1.
				Cursor c = mDb.existerProduit(p);
				
				
				if (c.getCount() == 0) {	
					mDb.addProduit(p);
				}
				else {
					// Le produit existe
					// On le met à jour puis on le recupere
					mDb.editProduit(p);
					
					p = new Produit(c);
					p.quantite = 1;
				}
				
				c.close();
				// The order link is keyed on EAN and order id, so scanning a product already in
				// this order adds no second link row.
				c = mDb.existerProduitCommande(p.ean, idCommande);
				
				if (c.getCount() == 0) {
					mDb.addProduitCommande(p, idCommande);
				}
				
				c.close();
				
				// mErrorDialog.cancel hides any earlier error before the product dialog opens.
				if (!dialog.isShowing()) {
					mErrorDialog.cancel();
										
					dialog.setText(p);
					dialog.show();
				}
			}
		}
		catch (JSONException ex) {
			if (!(mErrorDialog.isShowing())) {
				mErrorDialog.setQRCode();
				mErrorDialog.show();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent.getStringExtra("nfc") != null) {
			new LoadArticle().execute(intent.getStringExtra("nfc"));
		}
		
		// Storing the new intent makes later getIntent calls return the latest tag intent instead
		// of the launch one.
		setIntent(intent);
	}

	@Override
	public void handleNFCMessage(String[] msg) {
		if (msg[0] != null && msg[1] != null && msg[0].contains("p")) {
			
			mChargementDialog.show();
		
			new LoadArticle().execute(msg[1]);
		}
	}
	
	public class LoadArticle extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
    			// A failure to resolve the host sends message 3, and any other exception in this
    			// block sends message 2.
    			p = ConnecteurJSON.loadProduit("http://" + params[0], getApplicationContext(), m.id);

    			Cursor c = mDb.existerProduit(p);
				
				if (c.getCount() == 0) {	
					mDb.addProduit(p);
				}
				else {
					// Le produit existe
					// On le met à jour puis on le recupere
					mDb.editProduit(p);
					
					p = new Produit(c);
					p.quantite = 1;
				}
				
				c.close();
				c = mDb.existerProduitCommande(p.ean, idCommande);
				
				if (c.getCount() == 0) {
					mDb.addProduitCommande(p, idCommande);
				}
				
				c.close();
    			
				try {
					// The dialog checks run on the background thread. An error message is only
					// queued when no error dialog is already showing.
					if(!dialog.isShowing()) {
						handler.sendEmptyMessage(1);
					}
    			}
    			catch (Exception ex) {
    				ex.printStackTrace();
    				if (!(mErrorDialog.isShowing())) {
    					handler.sendEmptyMessage(2);
    				}
    			}
    		}
    		catch (UnknownHostException ex) {
    			if (!(mErrorDialog.isShowing())) {
    				handler.sendEmptyMessage(3);
    			}
    		}
    		catch (Exception ex) {
    			if (!(mErrorDialog.isShowing())) {
    				handler.sendEmptyMessage(2);
    			}
    		}
			return null;
		}
	}

	@Override
	public void okClicked(int quantite) {
		// The dialog's quantity overrides the 1 set when the product was loaded from the database.
		p.quantite = quantite;
		
		Intent i = new Intent();
		i.putExtra("produit", p);
		setResult(RESULT_OK, i);
		
		finish();
	}
	
}
