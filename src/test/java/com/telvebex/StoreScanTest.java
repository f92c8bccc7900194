package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Vibrator;

import com.telvebex.db.Magasin;
import com.telvebex.dialog.ErreurQRCodeDialog;
import com.telvebex.dialog.FirstLaunchDialog;
import com.telvebex.dialog.SelectionMagasinDialog;
import com.telvebex.nfc.PanierActivityICS;
import com.telvebex.nfc.QRCodeScannerMagasinActivityICS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class StoreScanTest extends AppDriver {

	/**
	 * Number of stores saved in the database, checked after each scan to prove one save per store
	 * and none for failures.
	 */
	private static int stores() {
		return db().nombreMagasinCourant();
	}

	@Test
	public void storeQrCodeShowsTheStoreSavedOnceAndYesOpensABasket() throws Exception {
		// Built through a controller rather than started plainly, so the test can later pause it
		// and check the camera.
		ActivityController<QRCodeScannerMagasinActivityICS> controller =
				Robolectric.buildActivity(QRCodeScannerMagasinActivityICS.class).setup();
		QRCodeScannerMagasinActivityICS scanner = controller.get();
		// A null code shows neither the store dialog nor the error dialog.
		show(scanner, null);
		assertFalse(dialog() instanceof SelectionMagasinDialog || dialog() instanceof ErreurQRCodeDialog);
		// The store's QR code opens the selection dialog with name, street and city on separate
		// lines, saves the store and vibrates 200 ms.
		show(scanner, STORE_QR);
		Dialog d = dialog();
		assertTrue(d instanceof SelectionMagasinDialog && d.isShowing());
		assertEquals("Chez Paul\n12 rue de la Paix\nParis", text(d, R.id.txtMagasin).trim());
		assertEquals(1, stores());
		assertEquals(200, shadowOf((Vibrator) scanner.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// No hides the dialog; scanning the same code again shows the same dialog instance and
		// adds no second store.
		d.findViewById(R.id.nok).performClick();
		assertFalse(d.isShowing());
		show(scanner, STORE_QR);
		assertTrue(d.isShowing());
		assertEquals(1, stores());

		// The compass button opens the map with street and city joined by a space.
		d.findViewById(R.id.boussole).performClick();
		Intent map = shadowOf(scanner).getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("12 rue de la Paix Paris", map.getStringExtra("adresse"));

		// Yes opens the basket with the saved store, id 1, and finishes the scanner.
		d.findViewById(R.id.ok).performClick();
		Intent basket = shadowOf(scanner).getNextStartedActivity();
		assertEquals(PanierActivityICS.class.getName(), basket.getComponent().getClassName());
		Magasin m = basket.getParcelableExtra("magasin");
		assertEquals("Chez Paul", m.nom);
		assertEquals(1, m.id);
		assertTrue(scanner.isFinishing());
		// The camera is read from the scanner's private field so pausing can be checked to release
		// it.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void badCodesShowTheQrCodeError() throws Exception {
		// Neither code is a store description: each shows the invalid QR code message, ok
		// dismisses it, and no store is saved.
		for (String code : new String[] {"{e: 1, n: Pas un magasin}", "bonjour"}) {
			QRCodeScannerMagasinActivityICS scanner = start(QRCodeScannerMagasinActivityICS.class, null);
			show(scanner, code);
			Dialog d = dialog();
			assertTrue(d instanceof ErreurQRCodeDialog && d.isShowing());
			assertEquals(scanner.getString(R.string.qrcode_invalide), text(d, R.id.txtErrorQRCode));
			d.findViewById(R.id.ok).performClick();
			assertFalse(d.isShowing());
		}
		assertEquals(0, stores());
	}

	@Test
	public void firstVisitShowsHelpOnce() {
		start(QRCodeScannerMagasinActivityICS.class, null);
		Dialog help = dialog();
		// The first start shows the help dialog, its intro text in the view named txtErrorQRCode.
		assertTrue(help instanceof FirstLaunchDialog && help.isShowing());
		assertEquals(help.getContext().getString(R.string.txtIntroQRCodeMagasin), text(help, R.id.txtErrorQRCode));
		help.findViewById(R.id.ok).performClick();

		// A second start shows no newer dialog, so dialog() still returns the first help dialog.
		start(QRCodeScannerMagasinActivityICS.class, null);
		assertEquals(help, dialog());
	}

	@Test
	public void storeTagLoadsTheStoreFromItsServer() throws Exception {
		ActivityController<QRCodeScannerMagasinActivityICS> controller =
				Robolectric.buildActivity(QRCodeScannerMagasinActivityICS.class).setup();
		// One NDEF message of two text/plain records, the second carrying the store's address plus
		// "/m", from which the store is loaded.
		Intent tag = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED);
		tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(new NdefRecord[] {
				NdefRecord.createMime("text/plain", "m".getBytes()),
				NdefRecord.createMime("text/plain", (store.address() + "/m").getBytes())})});
		controller.newIntent(tag);
		waitUntil(() -> dialog() instanceof SelectionMagasinDialog && dialog().isShowing());
		Dialog d = dialog();
		assertTrue(text(d, R.id.txtMagasin).startsWith("Chez Paul"));
		assertEquals(1, stores());

		// A second tag loads while the first store waits for yes: yes still opens the store shown.
		store.publish("/m2", STORE_QR.replace("Chez Paul", "Chez Anne"));
		controller.newIntent(new Intent().putExtra("nfc", store.address() + "/m2"));
		waitUntil(() -> stores() == 2);
		d.findViewById(R.id.ok).performClick();
		Magasin m = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra("magasin");
		assertEquals("Chez Paul", m.nom);
	}

	@Test
	public void nfcAddressesThatFailShowTheirError() throws Exception {
		// Each case pairs an address with the name of the expected error string: a host under the
		// reserved .invalid domain, which never resolves, and a path the store answers with 404.
		String[][] cases = {{"shop.invalid/m", "no_connection"}, {store.address() + "/nothing", "nfc_invalide"}};
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("nfc", c[0]);
			QRCodeScannerMagasinActivityICS scanner = start(QRCodeScannerMagasinActivityICS.class, intent);
			// Resolves the error's resource name to its text in the app's package.
			String expected = scanner.getString(scanner.getResources().getIdentifier(c[1], "string", "com.telvebex"));
			waitUntil(() -> dialog() instanceof ErreurQRCodeDialog && dialog().isShowing());
			assertEquals(expected, text(dialog(), R.id.txtErrorQRCode));
			// Cancelled so the next case's wait sees that case's own dialog.
			dialog().cancel();
		}
		assertEquals(0, stores());
	}
}
