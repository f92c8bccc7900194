/*
 * Makes the order screen beam its order over Android Beam. onCreate starts an empty Commande when
 * opened by an NDEF_DISCOVERED intent, then registers this activity as the push callback. When a
 * peer device is in range, createNdefMessage sends the order held in c as JSON.
 */
package com.telvebex.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;

import com.telvebex.OrderActivity;
import com.telvebex.db.Commande;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class OrderActivityICS extends OrderActivity implements NfcAdapter.CreateNdefMessageCallback{
	
	NfcAdapter mNfcAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try{
			// getAction() is null for an intent without an action, so the NullPointerException
			// catch below only skips this check.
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
	}

	@Override
	public NdefMessage createNdefMessage(NfcEvent event) 
	{
		JSONObject json;
		NdefMessage msg = null;
		try {
			json = c.toJSON();
			String res = json.toString();
			// The JSON goes in the first record, typed "application/" plus the package name, with
			// an application record after it. If toJSON throws, msg stays null and nothing is
			// pushed.
			msg = new  NdefMessage(new NdefRecord[] {
						createMimeRecord("application/"+getPackageName(),
						res.getBytes()),
						NdefRecord.createApplicationRecord(getPackageName())
			});
		} catch (JSONException e) {}
		return msg;
	}
	
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) 
    {
    	byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
    	return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, 
				new byte[0], payload);
    }
}
