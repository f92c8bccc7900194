/*
 * Registers a store read from a QR code or an NFC tag, shows it for confirmation, and on OK opens
 * the basket screen for that store. onQrDecoded parses the QR JSON on the UI thread, while NFC
 * tags and `nfc` intent extras go to LoadMagasin, which downloads the store in the background.
 * Both paths look the store up in the local database. They insert it and keep the new row id when
 * it is absent, or rebuild it from the stored row otherwise. LoadMagasin hands the store over as
 * the object of handler message 1, so the field m is only assigned on the UI thread. A one-time
 * tip dialog is controlled by the `firstLaunchQRCodeMagasin` preference.
 */
package com.telvebex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvebex.db.ConnecteurJSON;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.ChargementDialog;
import com.telvebex.dialog.FirstLaunchDialog;
import com.telvebex.dialog.SelectionMagasinDialog;
import com.telvebex.nfc.PanierActivityICS;
import com.telvebex.tools.Tools;

import java.net.UnknownHostException;

import org.json.JSONObject;

public class QRCodeScannerMagasinActivity extends QRCodeScannerBaseActivity implements SelectionMagasinDialog.OkListener {

	/**
	 * Store currently shown for confirmation; okClicked passes it to the basket screen.
	 */
	protected Magasin m;
	protected SelectionMagasinDialog mMagasinDialog; 
	
    final Handler handler = new Handler() {
    	public void handleMessage(Message msgs) {
    		try {
    			// mChargementDialog can still be null here because handleNFCMessage creates it
    			// lazily, and the empty catch absorbs that case.
    			mChargementDialog.cancel();
    		}
    		catch (NullPointerException ex) {}
    		
    		if (msgs.what == 1) {
    			// The store arrives as the message object from LoadMagasin, so m changes on the UI
    			// thread only.
    			m = (Magasin) msgs.obj;
    			mMagasinDialog.setText(m);
    			mMagasinDialog.show();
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
		super.onCreate(savedInstanceState, R.layout.qrcode_magasin);

		mMagasinDialog = new SelectionMagasinDialog(this);
		mMagasinDialog.setOkListener(this);
		
		Intent intent = getIntent();
		
		if (intent.getStringExtra("nfc") != null) {
			new LoadMagasin().execute(intent.getStringExtra("nfc"));
		}
		
		openSharedPref();
		
		// The default of true shows the tip on the first run. Writing false right after makes it
		// appear only once.
		if (mPrefs.getBoolean("firstLaunchQRCodeMagasin", true)) {
			FirstLaunchDialog d = new FirstLaunchDialog(this);
			d.setWithoutNFC();
			d.show();
			
			SharedPreferences.Editor editor = mPrefs.edit();	
				editor.putBoolean("firstLaunchQRCodeMagasin", false);
				editor.commit();
		}
	}
	
	public void onQrDecoded(String qr) {
		try {
			JSONObject json = new JSONObject(Tools.formatJSON(qr));
			
			m = new Magasin(json);
			
			if(!mMagasinDialog.isShowing() && !mErrorDialog.isShowing()) {
				beepManager.playBeepSoundAndVibrate();
			}
			
			// A JSON object holding an `e` key is refused as a store code, and any other parsed
			// object is accepted.
			if (json.has("e")) {
				if (!(mErrorDialog.isShowing())) {
					mErrorDialog.setQRCode();
					mErrorDialog.show();
				}
			}
			else {	
				
				Cursor c = mDb.existerMagasin(m);

				if (c.getCount() == 0) {
					// addMagasin returns a long row id, which is narrowed to int for Magasin.id.
					m.id = (int)mDb.addMagasin(m);					
				}
				else {
					// Le magasin existe
					m = new Magasin(c);
				}
				
				c.close();
				
				if (!mMagasinDialog.isShowing()) {
					mErrorDialog.cancel();
										
					mMagasinDialog.setText(m);
					mMagasinDialog.show();
				}
			}
		}
		catch (Exception ex) {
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
			// Unlike onCreate, this path shows the loading dialog before the download starts.
			mChargementDialog.show();
			new LoadMagasin().execute(intent.getStringExtra("nfc"));
		}
		
		setIntent(intent);
	}

	@Override
	public void handleNFCMessage(String[] msg) {
		if ((msg[0] != null) && (msg[1] != null) && msg[0].contains("m")) {		
			if (mChargementDialog == null) {
				mChargementDialog = new ChargementDialog(this);
			}
			
			mChargementDialog.show();
		
			new LoadMagasin().execute(msg[1]);
		}
	}
	
	public class LoadMagasin extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			
    		try {
    			// A local store; the field m is set on the UI thread, when the store is shown.
    			Magasin m = ConnecteurJSON.loadMagasin("http://" + params[0], getApplicationContext());
    			
    			Cursor c = mDb.existerMagasin(m);
				
				if (c.getCount() == 0) {
					m.id = (int)mDb.addMagasin(m);					
				}
				else {
					// Le magasin existe
					m = new Magasin(c);
				}
				
				c.close();
    			
				try {
					// Message 1 is only sent when the store dialog is not already open, so a
					// second tag read while it is showing is dropped.
					if (!mMagasinDialog.isShowing()) {
						handler.obtainMessage(1, m).sendToTarget();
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
    			// Host resolution failure maps to message 3 (no connection), and every other
    			// failure maps to message 2.
    			if (!(mErrorDialog.isShowing())) {
    				handler.sendEmptyMessage(3);
    			}
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    			if (!(mErrorDialog.isShowing())) {
    				handler.sendEmptyMessage(2);
    			}
    		}
			return null;
		}
	}

	@Override
	public void okClicked() {
		Intent i;
		
		// The basket activity follows the same API-level split as the scanner: below Honeycomb the
		// plain one, otherwise the ICS variant.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			i = new Intent(getApplicationContext(), PanierActivity.class);
		}
		else {
			i = new Intent(getApplicationContext(), PanierActivityICS.class);
		}
		
		i.putExtra("magasin", m);
		startActivity(i);
		
		// Finishing the scanner means Back from the basket does not return to it.
		finish();
	}
	
}
