/*
 * Scans a product for the current order, either by QR code or by an NFC link that is fetched from
 * the network. Each path stores the product through mDb and links it to idCommande. It then opens
 * ArticleDialog. The background load in LoadArticle writes the shared field p before asking
 * handler to show the dialog on the UI thread. okClicked returns p with the chosen quantity to the
 * caller.
 */
package com.telvebex.nfc;

import android.content.Intent;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvebex.R;
import com.telvebex.db.ConnecteurJSON;
import com.telvebex.db.Magasin;
import com.telvebex.db.Produit;
import com.telvebex.dialog.ArticleDialog;
import com.telvebex.tools.Tools;

import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScannerArticleActivityICS extends QRCodeScannerBaseActivityICS implements ArticleDialog.OkListener{

	Magasin m;
	ArticleDialog dialog;
	long idCommande;
	Produit p;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState,R.layout.qrcode_article);
		
		dialog = new ArticleDialog(this);
		dialog.setOkListener(this);		
		Intent intent = getIntent();
		m = intent.getParcelableExtra("magasin");
		idCommande = intent.getLongExtra("idCommande", -1);
		// An idCommande of -1 means the extra is missing. finish() does not return, so the rest of
		// onCreate still runs.
		if(idCommande == -1)
			finish();
		
		if(intent.getStringExtra("nfc")!=null){
			new LoadArticle().execute(intent.getStringExtra("nfc"));
		}
	}
	
	/**
	 * Called when a valid QRCode is read
	 */
	@Override
	public void onQrDecoded(String json) {
		
		try {
			JSONObject product = new JSONObject(Tools.formatJSON(json));
			p = new Produit(product, m.id);
			// The beep only plays when no dialog is open, so repeated decodes of a code already
			// shown stay silent.
			if(!dialog.isShowing() && !mErrorDialog.isShowing())
				// Beep that a barcode was read
				beepManager.playBeepSoundAndVibrate();
			// Valid JSON without a "p" key is treated as the wrong kind of QR code and only shows
			// the error dialog.
			if(!product.has("p"))
			{
				if(!mErrorDialog.isShowing())
				{
					mErrorDialog.setQRCode();
					mErrorDialog.show();
				}
			}
			else{
				Cursor c = mDb.existerProduit(p);
				if(c.getCount() == 0)
					mDb.addProduit(p);
				else{
					mDb.editProduit(p);
					// For a known product, editProduit runs first. p is then reloaded from the
					// cursor row, and its quantity is reset to 1 as the dialog's starting value.
					p = new Produit(c);
					p.quantite = 1;
				}
				c.close();
				// The link to the order is inserted only once, so scanning the same product again
				// does not add a duplicate line.
				c = mDb.existerProduitCommande(p.ean, idCommande);
				if(c.getCount()==0)
					mDb.addProduitCommande(p, idCommande);
				c.close();
				// display popup so user can let us know his choice
				if(!dialog.isShowing())
				{
					mErrorDialog.cancel();
					dialog.setText(p);
					dialog.show();
				}
			}
		}
		catch (JSONException e) {
			if(!mErrorDialog.isShowing())
			{
				mErrorDialog.setQRCode();
				mErrorDialog.show();
			}
		}
	}

	/**
	 * Called by NDEF push
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A "nfc" extra holds a link to load. Raw tag intents go to resolveIntent instead.
		if(intent.getStringExtra("nfc")!=null){
			new LoadArticle().execute(intent.getStringExtra("nfc"));
		}
		else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
			resolveIntent(intent);
		}
		// Stores the newest intent so later getIntent calls see it and not the launching one.
		setIntent(intent);
	}
	
	/**
	 * Called with a NFC communication to read information
	 */
	@Override
	public void handleNFCMessage(String[] msg) {
		// msg needs at least two entries: a kind tag and the link. Only a tag containing "p" is
		// loaded.
		if(msg[0]!=null && msg[1]!=null){
			if(msg[0].contains("p")){
				mChargementDialog.show();
				new LoadArticle().execute(msg[1]);
			}
		}
	}
	
    // Handler because we must make UI request with UI Thread
    // If not an exception is thrown => we can't make UI request within another Thread 
    final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msgs) 
        {
    		// mChargementDialog may never have been created on this path, so the
    		// NullPointerException is ignored.
    		try{
    			mChargementDialog.hide();
    		}catch(NullPointerException e){}
        	// Codes sent by LoadArticle: 1 shows the product in p, 2 shows the NFC error, 3 shows
        	// the no-connection error.
        	if(msgs.what == 1)
        	{
        		dialog.setText(p);
        		dialog.show();
        	}
        	else if(msgs.what == 2)
        	{
        		mErrorDialog.setNFC();
        		mErrorDialog.show();
        	}
        	else if(msgs.what == 3)
        	{
        		mErrorDialog.setNoConnection();
        		mErrorDialog.show();
        	}
        }
    };
    
    /**
     * Loading a product through NFC
     *
     */
    public class LoadArticle extends AsyncTask<String, Void, Void> 
    {
		@Override
		protected Void doInBackground(String... params) {
			
			try{				
				p = ConnecteurJSON.loadProduit("http://"+params[0], getApplicationContext(), m.id);
				Cursor c = mDb.existerProduit(p);
				if(c.getCount() == 0)
					mDb.addProduit(p);
				else{
					mDb.editProduit(p);
					p = new Produit(c);
					p.quantite = 1;
				}
				c.close();
				c = mDb.existerProduitCommande(p.ean, idCommande);
				if(c.getCount()==0)
					mDb.addProduitCommande(p, idCommande);
				c.close();
				// Show product to user
			    try{
			    	// p is fully written before this message is sent, so the handler shows the
			    	// product loaded here.
			    	if(!dialog.isShowing()){
			    		handler.sendEmptyMessage(1);
			    	}
			    }
			    catch(Exception e){
			    	e.printStackTrace();
			    	if(!mErrorDialog.isShowing())
						handler.sendEmptyMessage(2);
			    }
			}
			catch(UnknownHostException e)
			{
				if(!mErrorDialog.isShowing())
					handler.sendEmptyMessage(3);
			}
			catch(Exception e)
			{
				if(!mErrorDialog.isShowing())
					handler.sendEmptyMessage(2);
			}
			return null;
		}		
	}

	/**
	 * Ok was pressed on dialog
	 */
	@Override
	public void okClicked(int quantite) {
		// The result carries p with the user's quantity. finish() then returns it to the activity
		// that started this screen.
		p.quantite = quantite;
		Intent i = new Intent();
		i.putExtra("produit", p);
		setResult(RESULT_OK,i);
		finish();
	}

}
