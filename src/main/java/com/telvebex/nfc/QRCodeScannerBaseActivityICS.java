package com.telvebex.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.telvebex.QRCodeScannerBaseActivity;

import java.nio.charset.Charset;

/**
 * Scanner that also reads the NFC tags of stores and articles: the first record of the tag's NDEF
 * message holds its kind ("m" a store, "p" an article), the second its address (host[:port]/path).
 */
public abstract class QRCodeScannerBaseActivityICS extends QRCodeScannerBaseActivity {

	protected void resolveIntent(Intent intent) {
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs == null || rawMsgs.length == 0)
			return;

		// A missing record stays null, which handleNFCMessage passes over.
		NdefRecord[] records = ((NdefMessage) rawMsgs[0]).getRecords();
		String[] msg = new String[2];
		for (int i = 0; i < msg.length && i < records.length; i++)
			msg[i] = new String(records[i].getPayload(), Charset.forName("UTF-8"));

		handleNFCMessage(msg);
	}
}
