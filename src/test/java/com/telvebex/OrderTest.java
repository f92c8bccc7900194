/*
 * Tests the order screen. It opens on an "idCommande" extra and shows the order's lines, total and
 * status icon. The header opens the pickup code only for a ready order (validee 3). Orders in
 * preparation (1) or refused (2) get a status dialog with a call button instead, and other icon
 * taps explain the statuses.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.StatutsDialog;
import com.telvebex.nfc.OrderActivityICS;

import org.junit.Test;

public class OrderTest extends AppDriver {

	private static OrderActivityICS open(Commande c) {
		return start(OrderActivityICS.class, new Intent().putExtra("idCommande", c.idCommande));
	}

	private static View header(OrderActivityICS order) {
		// Child 0 of the list is the header, and the lines follow it.
		return ((ListView) order.findViewById(R.id.productsList)).getChildAt(0);
	}

	@Test
	public void readyOrderShowsItsLinesAndItsCode() throws Exception {
		Magasin m = magasin();
		OrderActivityICS order = open(commande(m, 3, 42, produit(m, 2)));
		View line = ((ListView) order.findViewById(R.id.productsList)).getChildAt(1);
		assertEquals("Pate a tartiner", ((TextView) line.findViewById(R.id.nomProduit)).getText());
		assertEquals("x 2", ((TextView) line.findViewById(R.id.quantiteProduit)).getText());
		assertEquals("7,00 €", text(order, R.id.sommeValue));
		// validee 3 shows the statut_pret icon.
		assertEquals(R.drawable.statut_pret, shadowOf(((android.widget.ImageView) order.findViewById(R.id.statutIcon)).getDrawable()).getCreatedFromResId());

		header(order).performClick();
		Intent code = shadowOf(order).getNextStartedActivity();
		CodeActivity screen = start(CodeActivity.class, code);
		// The code screen shows the order's rId, 42, followed by a space.
		assertEquals("42 ", text(screen, R.id.codeTxt));
		screen.findViewById(R.id.ok).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void orderNotReadyShowsItsStatusWithACallButton() throws Exception {
		Magasin m = magasin();
		// validee 1 and 2 each give their own message and start no code screen.
		for (int validee : new int[] {1, 2}) {
			OrderActivityICS order = open(commande(m, validee, 7, produit(m, 1)));
			header(order).performClick();
			Dialog statuts = dialog();
			assertTrue(statuts instanceof StatutsDialog && statuts.isShowing());
			assertEquals(order.getString(validee == 1 ? R.string.code_commande_cours : R.string.code_commande_refuse),
					text(statuts, R.id.txtCommandeMsg));
			assertNull(shadowOf(order).getNextStartedActivity());

			statuts.findViewById(R.id.appelerMagasin).performClick();
			Intent call = shadowOf(order).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:0102030405", call.getDataString());
		}
	}

	@Test
	public void statusIconExplainsTheStatuses() throws Exception {
		Magasin m = magasin();
		OrderActivityICS order = open(commande(m, 4, 7, produit(m, 1)));
		order.findViewById(R.id.statutIcon).performClick();
		Dialog statuts = dialog();
		assertTrue(statuts instanceof StatutsDialog && statuts.isShowing());
		// From the icon, with validee 4, the dialog shows neither the call button nor the order
		// message.
		assertEquals(View.GONE, statuts.findViewById(R.id.appelerMagasin).getVisibility());
		assertEquals(View.GONE, statuts.findViewById(R.id.txtCommandeMsg).getVisibility());
	}

	@Test
	public void orderOpenedWithAnActionShowsAnEmptyOrder() {
		// An intent with an action but no idCommande shows an empty order with a total of zero.
		OrderActivityICS order = start(OrderActivityICS.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
		assertEquals("0,00 €", text(order, R.id.sommeValue));
	}
}
