/*
 * Tests NFC sharing of orders. The basket and order screens each build an NDEF message of two
 * records: the order as JSON under the application/com.telvebex type, and the package record. A
 * basket received as an NDEF_DISCOVERED intent of that type opens the basket screen. It is saved
 * once as a new order, and its store is added only if the store is not already known.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.nfc.OrderActivityICS;
import com.telvebex.nfc.PanierActivityICS;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BeamTest extends AppDriver {

	/** Orders in the database, sent or not */
	private static int orders() {
		// getCommandes gives the sent orders and reprendreDerniereCommande the unsent one, so the
		// sum counts both.
		Cursor sent = db().getCommandes(), unsent = db().reprendreDerniereCommande();
		int n = sent.getCount() + unsent.getCount();
		sent.close();
		unsent.close();
		return n;
	}

	/** The order in the message's first record; the second is the application record. */
	private static JSONObject order(NdefMessage msg) throws Exception {
		NdefRecord[] records = msg.getRecords();
		assertEquals(2, records.length);
		assertEquals("application/com.telvebex", records[0].toMimeType());
		// The second record's payload is the package name.
		assertEquals("com.telvebex", new String(records[1].getPayload()));
		return new JSONObject(new String(records[0].getPayload()));
	}

	private static Intent beamed(NdefMessage msg) {
		// Builds the intent that a received message of this type would start.
		return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("application/com.telvebex")
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {msg});
	}

	@Test
	public void basketIsOfferedAndAReceivedBasketIsSavedOnceAndShown() throws Exception {
		Magasin m = magasin();
		commande(m, 0, -1, produit(m, 2));
		PanierActivityICS sender = start(PanierActivityICS.class, new Intent().putExtra("firstScreen", true));
		NdefMessage msg = sender.createNdefMessage(null);
		JSONObject offered = order(msg);
		assertEquals("Chez Paul", offered.getJSONObject("magasin").getString("n"));
		// The JSON holds the total as text with two decimals: 2 x 3.50 = "7.00".
		assertEquals("7.00", offered.getString("somme"));
		assertEquals(2, offered.getJSONArray("produits").getJSONObject(0).getInt("q"));

		// Checks that the manifest routes this type to the basket screen.
		List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(beamed(msg), 0);
		assertEquals(PanierActivityICS.class.getName(), receivers.get(0).activityInfo.name);

		ActivityController<PanierActivityICS> received = Robolectric.buildActivity(PanierActivityICS.class, beamed(msg)).setup();
		// A pause and a resume must not save the received basket again. The count stays at 2: the
		// order that was sent plus the one received.
		received.pause().resume();
		PanierActivityICS basket = received.get();
		assertEquals(2, orders());
		// The store in the message matches the known one, so no new store row is added.
		assertEquals(1, db().nombreMagasinCourant());
		Commande saved = saved(basket.c.idCommande);
		saved.setProduits(db());
		assertEquals(m.id, saved.idMagasin);
		assertEquals(7.0f, saved.somme, 0.001f);
		assertEquals(2, saved.produits.get(0).quantite);
		idle();
		TextView line = ((ListView) basket.findViewById(R.id.productsList)).getChildAt(1).findViewById(R.id.quantiteProduit);
		assertEquals("x 2", line.getText());
		assertEquals("7,0 €", text(basket, R.id.sommeValue));

		// A basket from another store brings that store along
		String other = offered.toString().replace("Chez Paul", "Chez Jeanne");
		start(PanierActivityICS.class, beamed(new NdefMessage(new NdefRecord[] {
				sender.createMimeRecord("application/com.telvebex", other.getBytes()), msg.getRecords()[1]})));
		assertEquals(3, orders());
		assertEquals(2, db().nombreMagasinCourant());
	}

	@Test
	public void orderIsOfferedTheSameWay() throws Exception {
		Magasin m = magasin();
		// A sent order (validee 3, rId 4) is offered in the same message form.
		Commande sent = commande(m, 3, 4, produit(m, 1));
		OrderActivityICS order = start(OrderActivityICS.class, new Intent().putExtra("idCommande", sent.idCommande));
		JSONObject offered = order(order.createNdefMessage(null));
		assertEquals("12 rue de la Paix", offered.getJSONObject("magasin").getString("a"));
		assertEquals("3.50", offered.getString("somme"));
		assertTrue(offered.getJSONArray("produits").getJSONObject(0).getString("e").equals(EAN));
	}
}
