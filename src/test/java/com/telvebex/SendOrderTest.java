package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvebex.db.Commande;
import com.telvebex.db.Magasin;
import com.telvebex.dialog.CommandeNOKQRCodeDialog;
import com.telvebex.dialog.CommandeOKQRCodeDialog;
import com.telvebex.nfc.PanierActivityICS;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SendOrderTest extends AppDriver {

	private PanierActivityICS basket;
	/**
	 * The basket's start-for-result request; the success test hands its intent back to the basket
	 * so the basket sees the send screen's result.
	 */
	private IntentForResult request;
	private EnvoiCommandeActivity send;
	private Commande unsent;

	/** A basket with two articles, whose validate button opens the send screen. */
	@Before
	public void openSendScreen() throws Exception {
		Magasin m = magasin();
		unsent = commande(m, 0, -1, produit(m, 2));
		basket = start(PanierActivityICS.class, new Intent().putExtra("firstScreen", true));
		basket.findViewById(R.id.ok).performClick();
		// Read before the send screen starts, since both the send screen's intent and the later
		// receiveResult use it.
		request = shadowOf(basket).getNextStartedActivityForResult();
		send = start(EnvoiCommandeActivity.class, request.intent);
	}

	/**
	 * Sex spinner position 1 is what the success test expects to be posted as "Féminin"; seconds
	 * are never picked, which is why the expected date ends in ":00".
	 */
	private void fill(String nom, Calendar pickup) {
		((TextView) send.findViewById(R.id.nom)).setText(nom);
		((TextView) send.findViewById(R.id.prenom)).setText("Léa");
		((TextView) send.findViewById(R.id.age)).setText("30");
		((Spinner) send.findViewById(R.id.sexe)).setSelection(1);
		send.findViewById(R.id.heure).performClick();
		Dialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(
				pickup.get(Calendar.YEAR), pickup.get(Calendar.MONTH), pickup.get(Calendar.DAY_OF_MONTH));
		((TimePicker) picker.findViewById(R.id.timePicker)).setHour(pickup.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(pickup.get(Calendar.MINUTE));
		picker.findViewById(R.id.ok).performClick();
		// Idles between the picker's ok and the send button, so the send screen gets the chosen
		// time before it checks its fields.
		idle();
		send.findViewById(R.id.ok).performClick();
	}

	/**
	 * Now plus days, at hour:minute with seconds and milliseconds zeroed, e.g. inDays(1, 18, 30)
	 * is tomorrow at 18:30:00.000, so it can equal the calendar intent's beginTime exactly.
	 */
	private static Calendar inDays(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	@Test
	public void orderIsPostedToTheStoreAndSavedAsSent() throws Exception {
		Calendar pickup = inDays(1, 18, 30);
		fill("Martin", pickup);
		waitUntil(() -> dialog() instanceof CommandeOKQRCodeDialog && dialog().isShowing());

		JSONObject posted = new JSONObject(store.getOrder(1));
		JSONObject commande = posted.getJSONObject("commande");
		assertEquals("Martin", commande.getString("nom"));
		assertEquals("Léa", commande.getString("prenom"));
		assertEquals(30, commande.getInt("age"));
		assertEquals("Féminin", commande.getString("sexe"));
		// For a pickup at 18:30 the posted date is expected to end in "18:30:00".
		assertEquals(new SimpleDateFormat("dd/MM/yy HH:mm:00").format(pickup.getTime()), commande.getString("date"));
		JSONObject line = posted.getJSONArray("produits").getJSONObject(0);
		assertEquals(EAN, line.getString("e"));
		assertEquals(2, line.getInt("q"));
		assertEquals("3.50", line.getString("p"));

		// After sending, the local order holds validee 1 and the store's id as rId.
		Commande saved = saved(unsent.idCommande);
		assertEquals(1, saved.validee);
		assertEquals(1, saved.rId);
		assertEquals("Martin", saved.nom);

		Dialog ok = dialog();
		String shown = text(ok, R.id.txtCommande1);
		assertTrue(shown, shown.contains(new SimpleDateFormat("dd / MM").format(pickup.getTime()) + " à 18 h 30"));
		assertTrue(shown, shown.contains("Chez Paul"));
		// The calendar button is expected to start an ACTION_EDIT event beginning at the pickup
		// time.
		ok.findViewById(R.id.calendrier).performClick();
		Intent event = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals(pickup.getTimeInMillis(), event.getLongExtra("beginTime", 0));

		// Closing the success dialog finishes the send screen with RESULT_OK, and that result
		// finishes the basket.
		ok.findViewById(R.id.ok).performClick();
		idle();
		assertTrue(send.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		shadowOf(basket).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(basket.isFinishing());
	}

	@Test
	public void missingNameOrTimeOutsideTheWeekSendsNothing() throws Exception {
		// With an empty name only the name field is animated; the valid pickup time leaves the
		// time field alone.
		fill("", inDays(1, 18, 30));
		assertNotNull(send.findViewById(R.id.nom).getAnimation());
		assertNull(send.findViewById(R.id.heure).getAnimation());

		// Same screen, name now set: a pickup seven days ahead at 23:59 is refused on the time
		// field instead.
		fill("Martin", inDays(7, 23, 59));
		assertNotNull(send.findViewById(R.id.heure).getAnimation());
		// Leaves time for any send to reach the store before asserting none arrived.
		Thread.sleep(200);
		idle();
		assertEquals(0, store.orderCount());
		assertTrue(!(dialog() instanceof CommandeOKQRCodeDialog));
	}

	@Test
	public void refusedOrderShowsFailureAndClosingItSendsAgain() throws Exception {
		// While refusing, the store answers "error" and keeps nothing, so the failure dialog shows
		// with no stored order.
		store.setRefusing(true);
		fill("Martin", inDays(2, 9, 0));
		waitUntil(() -> dialog() instanceof CommandeNOKQRCodeDialog && dialog().isShowing());
		assertEquals(0, store.orderCount());

		store.setRefusing(false);
		// With the store accepting again, the retry button sends the same order and it becomes
		// order 1.
		dialog().findViewById(R.id.retry).performClick();
		waitUntil(() -> dialog() instanceof CommandeOKQRCodeDialog && dialog().isShowing());
		assertEquals(1, store.orderCount());
	}
}
