/*
 * Adds receiving to the basket screen on top of the same beaming code as the order screen.
 * onResume hands a beamed intent to processIntent. processIntent checks the first NDEF record and
 * rebuilds the order from its JSON. It then saves the order, its store and its products through
 * mDb, and shows the products and total in the list.
 */
package com.telvebex.nfc;

import android.content.Intent;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Parcelable;

import com.telvebex.ListeProduitsAdapter;
import com.telvebex.PanierActivity;
import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PanierActivityICS extends PanierActivity implements NfcAdapter.CreateNdefMessageCallback{
	
	NfcAdapter mNfcAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try{
			if(getIntent().getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED))
			{
				c = new Commande();
			}
		}
		catch(NullPointerException e){}
		
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (mNfcAdapter != null)
		{
			mNfcAdapter.setNdefPushMessageCallback(this, this);
		}
		
	}
	
	public void onResume(){
	    super.onResume();
	    // Check to see that the Activity started due to an Android Beam
	    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
	        processIntent(getIntent());
	        // Received once: coming back to this screen must not save it again
	        setIntent(new Intent());
	    }
	}

	@Override
	public NdefMessage createNdefMessage(NfcEvent event) 
	{
		JSONObject json;
		NdefMessage msg = null;
		try {
			json = c.toJSON();
			String res = json.toString();
			msg = new  NdefMessage(new NdefRecord[] {
						createMimeRecord("application/"+getPackageName(),
						res.getBytes()),
						NdefRecord.createApplicationRecord(getPackageName())
			});
		} catch (JSONException e) {}
		return msg;
	}

	void processIntent(Intent intent) 
	{
	    Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
	            NfcAdapter.EXTRA_NDEF_MESSAGES);
	    // Returns without changes when the intent carries no NDEF message, so a plain launch
	    // leaves the basket untouched.
	    if (rawMsgs == null || rawMsgs.length == 0 || !(rawMsgs[0] instanceof NdefMessage)) {
	        return;
	    }
	    /*
	     * The JSON sent by android beam is in the first record,
	     * the second record is the application record
	     */
	    NdefMessage msg = (NdefMessage) rawMsgs[0];
	    NdefRecord[] records = msg.getRecords();
	    // Only a MIME record whose type is "application/" plus this package name is accepted,
	    // which is the type createNdefMessage writes.
	    if (records == null || records.length == 0
	            || records[0].getTnf() != NdefRecord.TNF_MIME_MEDIA
	            || !Arrays.equals(records[0].getType(),
	                    ("application/" + getPackageName()).getBytes(Charset.forName("US-ASCII")))) {
	        return;
	    }
	    try {
	        // Decoded with the platform default charset, the same one res.getBytes() uses when
	        // sending.
	        String res = new String(records[0].getPayload());
			c = new Commande(new JSONObject(res));
			// The order is inserted first, so its new id is ready before the products are linked
			// to it.
			c.idCommande = mDb.addCommande(c);
			Cursor cursor = mDb.existerMagasin(c.magasin);
			// No matching store row means the store is new: insert it and copy the generated id
			// into both the order and its Magasin.
			if(cursor.getCount() == 0)
			{
				c.idMagasin = mDb.addMagasin(c.magasin);
				c.magasin.id = c.idMagasin;
			}else{
				// When the store already exists, the stored row replaces the beamed store and its
				// id is used.
				c.magasin = new Magasin(cursor);
				c.idMagasin = c.magasin.id;
			}
			cursor.close();
			for(int i=0; i!=c.produits.size();i++){
				// Each product gets the local store id before the lookup and insert, so it is
				// filed under this device's store row.
				c.produits.get(i).idMagasin=c.idMagasin;
				cursor = mDb.existerProduit(c.produits.get(i));
				if(cursor.getCount()==0){
					mDb.addProduit(c.produits.get(i));
				}
				cursor.close();
				mDb.addProduitCommande(c.produits.get(i), c.idCommande);
			}
			// Runs after idMagasin and all products are settled, so the order is written again
			// with the final store id.
			mDb.editCommande(c);
			adapter = new ListeProduitsAdapter(this,c.produits);
			lv.setAdapter(adapter);
			// For example, a somme of 12.5 shows as "12,5 €".
			somme.setText((c.somme + " €").replace(".", ","));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	}
	
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        return new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
    }
}
