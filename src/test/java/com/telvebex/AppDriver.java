/*
 * Base of the app's Robolectric tests. Before each test it starts local HTTP servers for the store
 * and for BitlyServer, points the short address at the store, and publishes a store page and an
 * article; after each test it stops them. Its helpers feed camera frames to a scanner, read
 * dialogs and views, and pump the main looper while background work finishes. They also build
 * stores, articles and orders directly in the database the app shares. Call magasin() before
 * produit() and commande(), since both need the store's id.
 */
package com.telvebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvebex.db.Commande;
import com.telvebex.db.DBManager;
import com.telvebex.db.Magasin;
import com.telvebex.db.Produit;
import com.telvebex.tools.Tools;

import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.BitlyServer;
import stubs.StoreServer;

/**
 * Does the host's part for the tests: the store's server and bit.ly (stand-ins in stubs/), camera
 * frames, waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

	/**
	 * magasin() runs this through Tools.formatJSON before parsing it, unlike ARTICLE_JSON, which
	 * is already quoted JSON. Its u field is the short address that startServers registers.
	 */
	static final String STORE_QR = "{n: Chez Paul, a: 12 rue de la Paix, c: Paris, t: 01.02.03.04.05, u: bit.ly/paul}";
	static final String EAN = "3017620422003";
	/**
	 * Embeds EAN, so tests can find the article's stored line by that code.
	 */
	static final String ARTICLE_QR = "{e: " + EAN + ", n: Pate a tartiner, m: Ferrero, p: 3.50}";
	/**
	 * Served by the store at /p/2: a second article with its own code and a price of 1.20.
	 */
	static final String ARTICLE_JSON = "{\"e\":\"4000417025005\",\"n\":\"Chocolat\",\"m\":\"Ritter\",\"p\":\"1.20\"}";

	protected BitlyServer bitly;
	protected StoreServer store;

	/**
	 * Runs before each test, so every test starts with fresh servers.
	 */
	@Before
	public void startServers() throws Exception {
		bitly = new BitlyServer();
		store = new StoreServer();
		// The short address resolves to the store server's root, so following the store's link
		// reaches that server.
		bitly.shorten("bit.ly/paul", "http://" + store.address() + "/");
		store.publish("/m", STORE_QR);
		store.publish("/p/2", ARTICLE_JSON);
	}

	@After
	public void stopServers() {
		bitly.stop();
		store.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's background tasks run. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep give about ten seconds. The sleep lets background threads
		// progress between pumps of the looper.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		// One last check, so a condition that became true during the final sleep still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume. Camera-based helpers depend
		// on this, because the scanner opens its camera in onResume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The camera shows a QR code of this text to the scanner, or a blank page for null. */
	static void show(Activity scanner, String text) throws Exception {
		// A 640x480 YUV 4:2:0 frame: 307200 luma bytes, then 153600 chroma bytes, 460800 in all.
		// onPreviewFrame reads only the first width*height bytes as luminance.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// All luma is set to white, a blank page.
		Arrays.fill(frame, (byte) 255);
		// Chroma is set to 128, the neutral value, so the frame has no colour.
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		// For null, a 1x1 matrix has no bit set, so nothing is drawn and the frame stays blank.
		BitMatrix matrix = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// Each dark module is written black at offset (170, 90). This centres the 300x300 code,
		// since 170+300+170 = 640 and 90+300+90 = 480.
		for (int y = 0; y < matrix.getHeight(); y++)
			for (int x = 0; x < matrix.getWidth(); x++)
				if (matrix.get(x, y))
					frame[(y + 90) * 640 + x + 170] = 0;
		// Reads the scanner's private camera field. It is null unless the scanner is resumed.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// Delivers the frame to onPreviewFrame as the camera would. idle() then runs the UI work
		// that the decode posted.
		shadowOf(camera).invokePreviewCallback(frame);
		idle();
	}

	/**
	 * This is the latest dialog created, which may already be dismissed, so callers check
	 * isShowing.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static DBManager db() {
		// Reuses the application's DBManager and creates it only if none is set yet. Tests and
		// activities therefore read and write the same database.
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		if (app.getDbManager() == null)
			app.setDbManager(new DBManager(app));
		return app.getDbManager();
	}

	/** The order as the database holds it now. */
	static Commande saved(long idCommande) {
		// Expects the id to exist in the database.
		Cursor c = db().getCommandeById(idCommande);
		c.moveToFirst();
		Commande saved = new Commande(c);
		c.close();
		return saved;
	}

	static Magasin magasin() throws Exception {
		// Each call inserts another store row. m.id takes the row id that addMagasin returns.
		Magasin m = new Magasin(new JSONObject(Tools.formatJSON(STORE_QR)));
		m.id = db().addMagasin(m);
		return m;
	}

	static Produit produit(Magasin m, int quantite) throws Exception {
		// The article is not stored here; commande() stores it when it adds it to an order.
		Produit p = new Produit(new JSONObject(Tools.formatJSON(ARTICLE_QR)), m.id);
		p.quantite = quantite;
		return p;
	}

	/** An order as the app saves it, with its lines: validee 0 is a basket, 1 to 4 a sent order. */
	static Commande commande(Magasin m, int validee, long rId, Produit... produits) {
		Commande c = new Commande();
		c.magasin = m;
		c.validee = validee;
		c.rId = rId;
		c.nom = "Martin";
		// The pickup time is one day ahead, 86400000 ms.
		c.heurePassage = new Date(System.currentTimeMillis() + 86400000L);
		for (Produit p : produits) {
			// The article is added only when no matching row exists, so orders that share an
			// article reuse one row.
			Cursor found = db().existerProduit(p);
			if (found.getCount() == 0)
				db().addProduit(p);
			found.close();
			c.produits.add(p);
			// The total is the sum of price times quantity; for example, 3.50 x 2 gives 7.00.
			c.somme += p.prix * p.quantite;
		}
		// The order row is saved first, so its id exists for the line rows written next.
		c.idCommande = db().addCommande(c);
		for (Produit p : produits)
			db().addProduitCommande(p, c.idCommande);
		return c;
	}
}
