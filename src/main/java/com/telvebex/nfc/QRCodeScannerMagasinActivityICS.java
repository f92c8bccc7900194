package com.telvebex.nfc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvebex.PanierActivity;
import com.telvebex.R;
import com.telvebex.db.ConnecteurJSON;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.ChargementDialog;
import com.telvebex.dialog.FirstLaunchDialog;
import com.telvebex.dialog.SelectionMagasinDialog;
import com.telvebex.tools.Tools;

import java.net.UnknownHostException;

import org.json.JSONObject;

public class QRCodeScannerMagasinActivityICS extends QRCodeScannerBaseActivityICS implements SelectionMagasinDialog.OkListener{
	
	protected Magasin m;
	private SelectionMagasinDialog mMagasinDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState,R.layout.qrcode_magasin);

		mMagasinDialog = new SelectionMagasinDialog(this);
		mMagasinDialog.setOkListener(this);
		Intent intent = getIntent();
	    
		if(intent.getStringExtra("nfc")!=null)
			new LoadMagasin().execute(intent.getStringExtra("nfc"));
		

		/** Its mechanism to show a tutorial for first time users **/
		openSharedPref();
		if(mPrefs.getBoolean("firstLaunchQRCodeMagasin", true)){
			FirstLaunchDialog d = new FirstLaunchDialog(this);
			PackageManager pm = getPackageManager();
			if(pm.hasSystemFeature(PackageManager.FEATURE_NFC)){
				d.setNFC();
			}else{
				d.setWithoutNFC();
			}
			d.show();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putBoolean("firstLaunchQRCodeMagasin", false);
			editor.commit();
		}
	}

	/**
	 * Called when a valid QRCode is read
	 */
	@Override
	public void onQrDecoded(String json) {
		
		try {
			JSONObject magasin = new JSONObject(Tools.formatJSON(json));
			m = new Magasin(magasin);
			if(!mMagasinDialog.isShowing() && !mErrorDialog.isShowing())
				// Beep that a barcode was read
				beepManager.playBeepSoundAndVibrate();
			if(magasin.has("e"))
			{
				if(!mErrorDialog.isShowing())
				{
					mErrorDialog.setQRCode();
					mErrorDialog.show();
				}
			}
			else{
				Cursor c = mDb.existerMagasin(m);
				if(c.getCount() == 0)
					m.id = (int)mDb.addMagasin(m);
				else
					m = new Magasin(c);
				c.close();
				// display popup so user can let us know his choice
				if(!mMagasinDialog.isShowing())
				{
					// Cancel eventual old message
					mErrorDialog.cancel();
					mMagasinDialog.setText(m);
					mMagasinDialog.show();
				}
			}
		}
		catch (Exception e) {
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
		
		if(intent.getStringExtra("nfc")!=null){
			mChargementDialog.show();
			new LoadMagasin().execute(intent.getStringExtra("nfc"));
		}
		else if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
			resolveIntent(intent);
		}
		setIntent(intent);
	}
	
	/**
	 * Called with a NFC communication to read information
	 */
	@Override
	public void handleNFCMessage(String[] msg) {
		if(msg[0]!=null && msg[1]!=null){
			if(msg[0].contains("m")){
				if(mChargementDialog==null){
					mChargementDialog = new ChargementDialog(this);
				}
				mChargementDialog.show();
				new LoadMagasin().execute(msg[1]);
			}
		}
	}
	
    /**
     * Loading a magasin through NFC
     *
     */
    public class LoadMagasin extends AsyncTask<String, Void, Void> 
    {
		@Override
		protected Void doInBackground(String... params) {
			
			try{				
				// A local store; the field m is set on the UI thread, when the store is shown.
				Magasin m = ConnecteurJSON.loadMagasin("http://"+params[0], getApplicationContext());
				Cursor c = mDb.existerMagasin(m);
				if(c.getCount() == 0)
					m.id = (int)mDb.addMagasin(m);
				else
					m = new Magasin(c);
				c.close();
				// Show magasin to user
			    try{
			    	if(!mMagasinDialog.isShowing()){
			    		handler.obtainMessage(1, m).sendToTarget();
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
				e.printStackTrace();
				if(!mErrorDialog.isShowing())
					handler.sendEmptyMessage(2);
			}
			return null;
		}		
	}
    
    // Handler because we must make UI request with UI Thread
    // If not an exception is thrown => we can't make UI request within another Thread 
    final Handler handler = new Handler() 
    {
        @Override
        public void handleMessage(Message msgs) 
        {
    		try{
    			mChargementDialog.cancel();
    		}catch(NullPointerException e){}
        	if(msgs.what == 1)
        	{
        		m = (Magasin) msgs.obj;
        		mMagasinDialog.setText(m);
        		mMagasinDialog.show();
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
	 * Magasin selected by user
	 */
	@Override
	public void okClicked() {
		// Start panier activity
		Intent i;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{			
			i = new Intent(getApplicationContext(), PanierActivity.class);
		}
		else
		{
			i = new Intent(getApplicationContext(), PanierActivityICS.class);
		}
		i.putExtra("magasin", m);
		startActivity(i);
		// destroy this activity => it shouldn't be in the stack activity.
		finish();
	}
}
