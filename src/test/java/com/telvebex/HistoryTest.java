/*
 * Tests the history screen. It lists only sent orders, newest first, and fetches each one's status
 * from the store server by rId, saving what it finds. In these tests, "cours" keeps validee 1 (in
 * preparation), "ok" gives 3 (ready) and a cancelled order becomes 2 (refused). A long press on a
 * row opens a details dialog whose choices open the order, cancel it, call the store or show it on
 * a map.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.AnnulerCommandeDialog;
import com.telvebex.dialog.DetailsDialog;
import com.telvebex.dialog.ErreurQRCodeDialog;
import com.telvebex.nfc.OrderActivityICS;

import org.junit.Test;

public class HistoryTest extends AppDriver {

	private static int validee(Commande c) {
		// Read back from the database, so the test sees what the screen stored.
		return saved(c.idCommande).validee;
	}

	private static String row(HistoriqueActivity history, int position) {
		View row = ((ListView) history.findViewById(R.id.ordersList)).getChildAt(position);
		StringBuilder s = new StringBuilder();
		// The row's four texts are joined with '|' so one comparison covers them all.
		for (int id : new int[] {R.id.magasinTxt, R.id.montantTxt, R.id.statutTxt, R.id.dateTxt})
			s.append(((TextView) row.findViewById(id)).getText()).append('|');
		return s.toString();
	}

	/** Long press on a row, then a choice in the details dialog. */
	private static void choose(HistoriqueActivity history, int position, int detail) {
		ListView list = history.findViewById(R.id.ordersList);
		// Calls the long-click listener directly with the row's view and position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
		Dialog details = dialog();
		assertTrue(details instanceof DetailsDialog && details.isShowing());
		ListView choices = details.findViewById(R.id.detailsList);
		// As the tests use them, choice 0 opens the order, 1 cancels it, 2 calls the store and 3
		// shows the map.
		choices.performItemClick(choices.getChildAt(detail), detail, 0);
	}

	@Test
	public void sentOrdersAreListedNewestFirstWithStatusesFromTheStore() throws Exception {
		Magasin m = magasin();
		commande(m, 0, -1, produit(m, 1));
		Commande older = commande(m, 1, 1, produit(m, 1));
		Commande newer = commande(m, 1, 2, produit(m, 2));
		// The store reports statuses keyed by each order's rId.
		store.setStatut(1, "cours");
		store.setStatut(2, "ok");

		HistoriqueActivity history = start(HistoriqueActivity.class, null);
		// Statuses arrive from a background fetch, so the test waits until the newer order is
		// stored as 3 and its row shows it ready.
		waitUntil(() -> validee(newer) == 3 && row(history, 0).contains("Prête"));
		String time = new java.text.SimpleDateFormat("dd/MM/yy'\n'à HH' h 'mm").format(newer.heurePassage);
		assertEquals("Chez Paul|7,00 €|Prête|" + time + "|", row(history, 0));
		assertTrue(row(history, 1).startsWith("Chez Paul|3,50 €|En préparation|"));
		assertEquals(1, validee(older));
		// The unsent order is left out, so only two rows appear.
		assertEquals(2, ((ListView) history.findViewById(R.id.ordersList)).getCount());

		ListView list = history.findViewById(R.id.ordersList);
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent order = shadowOf(history).getNextStartedActivity();
		assertEquals(OrderActivityICS.class.getName(), order.getComponent().getClassName());
		assertEquals(older.idCommande, order.getLongExtra("idCommande", -1));
	}

	@Test
	public void withoutSentOrdersTheMessageShows() throws Exception {
		Magasin m = magasin();
		commande(m, 0, -1, produit(m, 1));
		HistoriqueActivity history = start(HistoriqueActivity.class, null);
		assertEquals(View.VISIBLE, history.findViewById(R.id.errorMsg).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.ordersList).getVisibility());
	}

	@Test
	public void cancellingAsksTheStoreAndIsRefusedOnceReady() throws Exception {
		Magasin m = magasin();
		Commande unknown = commande(m, 1, 9, produit(m, 1));
		Commande ready = commande(m, 3, 2, produit(m, 1));
		Commande preparing = commande(m, 1, 1, produit(m, 1));
		store.setStatut(1, "cours");
		store.setStatut(2, "ok");
		HistoriqueActivity history = start(HistoriqueActivity.class, null);
		idle();

		// Row 0 is the order in preparation, which was created last. Confirming the cancel asks
		// the store, which then holds "nok", and the order becomes 2.
		choose(history, 0, 1);
		Dialog confirm = dialog();
		assertTrue(confirm instanceof AnnulerCommandeDialog && confirm.isShowing());
		confirm.findViewById(R.id.ok).performClick();
		waitUntil(() -> validee(preparing) == 2 && row(history, 0).contains("Refusée"));
		assertEquals("nok", store.getStatut(1));

		// A ready order is refused at once: an error dialog opens instead of a confirmation, and
		// neither the store nor the database changes.
		choose(history, 1, 1);
		assertTrue(dialog() instanceof ErreurQRCodeDialog);
		assertEquals(history.getString(R.string.annuler_commande_impossible), text(dialog(), R.id.txtErrorQRCode));
		assertEquals("ok", store.getStatut(2));
		assertEquals(3, validee(ready));

		// rId 9 has no status on the store. After the confirmation an error dialog shows, and
		// validee stays 1.
		choose(history, 2, 1);
		dialog().findViewById(R.id.ok).performClick();
		waitUntil(() -> dialog() instanceof ErreurQRCodeDialog && dialog().isShowing());
		assertEquals(history.getString(R.string.annuler_commande_erreur), text(dialog(), R.id.txtErrorQRCode));
		assertEquals(1, validee(unknown));
	}

	@Test
	public void detailsCallAndLocateTheStore() throws Exception {
		Magasin m = magasin();
		Commande sent = commande(m, 1, 1, produit(m, 1));
		HistoriqueActivity history = start(HistoriqueActivity.class, null);
		idle();

		choose(history, 0, 0);
		assertEquals(sent.idCommande, shadowOf(history).getNextStartedActivity().getLongExtra("idCommande", -1));

		choose(history, 0, 2);
		Intent call = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is dialled without its dots.
		assertEquals("tel:0102030405", call.getDataString());

		choose(history, 0, 3);
		Intent map = shadowOf(history).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		// The map gets the street and the city joined by a space.
		assertEquals("12 rue de la Paix Paris", map.getStringExtra("adresse"));
	}
}
