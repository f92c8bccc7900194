/*
 * Tests the basket screen. Articles come from the article scanner, which the list's header row
 * opens for a result. The article is read from a QR frame or fetched from an NFC address, and the
 * chosen quantity comes back in the scanner's result. Each test checks the shown line, the total
 * and the rows stored in the database. Other tests cover editing and deleting a line, the empty
 * basket and the back key, and resuming an unsent order from the dashboard.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.ArticleDialog;
import com.telvebex.dialog.ArticleEditionDialog;
import com.telvebex.dialog.QuitterCommandeDialog;
import com.telvebex.nfc.PanierActivityICS;
import com.telvebex.nfc.QRCodeScannerArticleActivityICS;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class BasketTest extends AppDriver {

	private PanierActivityICS newBasket() throws Exception {
		// The basket receives a freshly inserted store as its "magasin" extra.
		return start(PanierActivityICS.class, new Intent().putExtra("magasin", magasin()));
	}

	/**
	 * Kept from openScanner to choose, so the scanner's result is delivered for the same request
	 * intent.
	 */
	private IntentForResult request;

	/** Opens the article scanner from the basket, as its header button does. */
	private QRCodeScannerArticleActivityICS openScanner(PanierActivityICS basket, Intent extras) {
		ListView list = basket.findViewById(R.id.productsList);
		// Child 0 is the header row; clicking it must start the scanner for a result.
		list.getChildAt(0).performClick();
		request = shadowOf(basket).getNextStartedActivityForResult();
		assertEquals(QRCodeScannerArticleActivityICS.class.getName(), request.intent.getComponent().getClassName());
		// Extras are merged into the request intent; for example, "nfc" carries an article's
		// address.
		return start(QRCodeScannerArticleActivityICS.class, request.intent.putExtras(extras));
	}

	/** Chooses a quantity with the article dialog's buttons, and hands the article back to the basket. */
	private void choose(PanierActivityICS basket, QRCodeScannerArticleActivityICS scanner, int quantite) {
		Dialog d = dialog();
		assertTrue(d instanceof ArticleDialog && d.isShowing());
		// The tests expect the dialog to start at one, so a quantity of 3 takes two clicks on
		// plus.
		for (int i = 1; i < quantite; i++)
			d.findViewById(R.id.plus).performClick();
		d.findViewById(R.id.ok).performClick();
		assertTrue(scanner.isFinishing());
		// Robolectric does not pass results between the two activities by itself. This line hands
		// the scanner's result code and intent to the basket.
		shadowOf(basket).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		idle();
	}

	private void scan(PanierActivityICS basket, String qr, int quantite) throws Exception {
		QRCodeScannerArticleActivityICS scanner = openScanner(basket, new Intent());
		show(scanner, qr);
		choose(basket, scanner, quantite);
	}

	/** The quantity stored for the article in the basket's order, or null without a line. */
	private static Integer storedQuantite(PanierActivityICS basket, String ean) {
		Cursor c = db().existerProduitCommande(ean, basket.c.idCommande);
		// null means the order has no line for this code, so a deleted line can be told apart from
		// one with quantity zero.
		Integer q = c.moveToFirst() ? c.getInt(c.getColumnIndex("quantite")) : null;
		c.close();
		return q;
	}

	private static String line(PanierActivityICS basket, int position) {
		// position + 1 skips the header row at child 0.
		View row = ((ListView) basket.findViewById(R.id.productsList)).getChildAt(position + 1);
		return ((TextView) row.findViewById(R.id.nomProduit)).getText() + " "
				+ ((TextView) row.findViewById(R.id.quantiteProduit)).getText() + " "
				+ ((TextView) row.findViewById(R.id.prixProduit)).getText();
	}

	@Test
	public void scannedArticleIsListedTotalledAndStored() throws Exception {
		PanierActivityICS basket = newBasket();
		scan(basket, ARTICLE_QR, 2);
		assertEquals("Pate a tartiner x 2 3,50 €", line(basket, 0));
		assertEquals("7,00 €", text(basket, R.id.sommeValue));
		assertEquals(Integer.valueOf(2), storedQuantite(basket, EAN));
		// saved() reads the database, so this checks the total that was stored, not only the one
		// shown.
		assertEquals(7.0f, saved(basket.c.idCommande).somme, 0.001f);
	}

	@Test
	public void sameArticleAgainRaisesItsLine() throws Exception {
		PanierActivityICS basket = newBasket();
		scan(basket, ARTICLE_QR, 2);
		scan(basket, ARTICLE_QR, 1);
		// The second scan raises the existing line instead of adding one: 2 + 1 = 3, and 3 x 3.50
		// = 10.5.
		assertEquals(1, basket.c.produits.size());
		assertEquals("Pate a tartiner x 3 3,50 €", line(basket, 0));
		assertEquals("10,5 €", text(basket, R.id.sommeValue));
		assertEquals(Integer.valueOf(3), storedQuantite(basket, EAN));
	}

	@Test
	public void editingAndDeletingALineUpdateTotalAndDatabase() throws Exception {
		PanierActivityICS basket = newBasket();
		scan(basket, ARTICLE_QR, 3);
		ListView list = basket.findViewById(R.id.productsList);

		// Position 1 is the first article line, just below the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Dialog edit = dialog();
		assertTrue(edit instanceof ArticleEditionDialog);
		((TextView) edit.findViewById(R.id.quantiteTxt)).setText("1");
		edit.findViewById(R.id.ok).performClick();
		idle();
		assertEquals("Pate a tartiner x 1 3,50 €", line(basket, 0));
		assertEquals("3,5 €", text(basket, R.id.sommeValue));
		assertEquals(Integer.valueOf(1), storedQuantite(basket, EAN));

		// In the edit dialog, nok removes the line from the list and from the database, and stores
		// a total of zero.
		list.performItemClick(list.getChildAt(1), 1, 0);
		dialog().findViewById(R.id.nok).performClick();
		idle();
		assertEquals(0, basket.c.produits.size());
		assertEquals("0,0 €", text(basket, R.id.sommeValue));
		assertNull(storedQuantite(basket, EAN));
		assertEquals(0f, saved(basket.c.idCommande).somme, 0.001f);
	}

	@Test
	public void emptyBasketIsNotSentAndBackAsksBeforeLeaving() throws Exception {
		PanierActivityICS basket = newBasket();
		// ok with no article must start no activity.
		basket.findViewById(R.id.ok).performClick();
		assertNull(shadowOf(basket).getNextStartedActivityForResult());

		// The back key is consumed and shows the quit dialog. nok keeps the basket open; ok closes
		// it.
		assertTrue(basket.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog quit = dialog();
		assertTrue(quit instanceof QuitterCommandeDialog && quit.isShowing());
		quit.findViewById(R.id.nok).performClick();
		assertFalse(basket.isFinishing());
		basket.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog().findViewById(R.id.ok).performClick();
		assertTrue(basket.isFinishing());
	}

	@Test
	public void dashboardResumesTheUnsentOrderWithItsLines() throws Exception {
		Magasin m = magasin();
		Commande sent = commande(m, 1, 5, produit(m, 1));
		Commande unsent = commande(m, 0, -1, produit(m, 2));
		// firstScreen without a store reloads the unsent order (validee 0), with its store and
		// lines, and ignores the sent one.
		PanierActivityICS basket = start(PanierActivityICS.class, new Intent().putExtra("firstScreen", true));
		assertEquals(unsent.idCommande, basket.c.idCommande);
		assertEquals("Chez Paul", basket.c.magasin.nom);
		assertEquals("Pate a tartiner x 2 3,50 €", line(basket, 0));
		assertEquals("7,00 €", text(basket, R.id.sommeValue));
		assertTrue(sent.idCommande != basket.c.idCommande);
	}

	@Test
	public void articleFromItsNfcAddressIsAddedTheSameWay() throws Exception {
		PanierActivityICS basket = newBasket();
		// The scanner fetches /p/2 from the store server in the background, so the test polls
		// until the article dialog shows.
		QRCodeScannerArticleActivityICS scanner = openScanner(basket, new Intent().putExtra("nfc", store.address() + "/p/2"));
		waitUntil(() -> dialog() instanceof ArticleDialog && dialog().isShowing());
		choose(basket, scanner, 1);
		assertEquals("Chocolat x 1 1,20 €", line(basket, 0));
		assertEquals("1,20 €", text(basket, R.id.sommeValue));
		assertEquals(Integer.valueOf(1), storedQuantite(basket, "4000417025005"));
	}
}
