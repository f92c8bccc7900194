/*
 * Tests the home screen. On first launch it opens the intro, whose button opens the store scanner
 * and ends that first launch. Later launches show the dashboard page, whose resume button appears
 * only while an unsent order exists and opens the basket with firstScreen set. Its history button
 * opens the history screen, and the terms page shows the conditions asset.
 */
package com.telvebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvebex.db.DBManager;
import com.telvebex.db.Magasin;
import com.telvebex.nfc.PanierActivityICS;
import com.telvebex.nfc.QRCodeScannerMagasinActivityICS;
import com.telvebex.tools.Tools;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppDriver {

	private static void pastFirstLaunch() {
		// Writes firstLaunch as false in the app's preferences file, so the home screen skips the
		// intro.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.telvebex_prefs", Context.MODE_PRIVATE)
				.edit().putBoolean("firstLaunch", false).commit();
	}

	@Test
	public void firstLaunchShowsIntroWhoseButtonOpensTheStoreScanner() {
		TelveBexActivity home = start(TelveBexActivity.class, null);
		Intent intro = shadowOf(home).getNextStartedActivity();
		assertEquals(PremierLancementActivity.class.getName(), intro.getComponent().getClassName());

		PremierLancementActivity premier = start(PremierLancementActivity.class, intro);
		premier.findViewById(R.id.ok).performClick();
		assertEquals(QRCodeScannerMagasinActivityICS.class.getName(),
				shadowOf(premier).getNextStartedActivity().getComponent().getClassName());
		assertTrue(premier.isFinishing());

		// Once past it, the home no longer shows it
		assertNull(shadowOf(start(TelveBexActivity.class, null)).getNextStartedActivity());
	}

	@Test
	public void dashboardOffersToResumeOnlyAnUnsentOrder() throws Exception {
		pastFirstLaunch();
		TelveBexActivity home = start(TelveBexActivity.class, null);
		idle();
		// The pager opens on page 1, the dashboard. With no unsent order, the resume button is
		// hidden.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.GONE, home.findViewById(R.id.dashboard01).getVisibility());
		home.findViewById(R.id.dashboard03).performClick();
		assertEquals(HistoriqueActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Another manager, opened and closed, leaves the app's own open
		new DBManager(home).close();
		Magasin m = magasin();
		commande(m, 0, -1, produit(m, 1));
		home = start(TelveBexActivity.class, null);
		idle();
		View resume = home.findViewById(R.id.dashboard01);
		assertEquals(View.VISIBLE, resume.getVisibility());
		resume.performClick();
		Intent basket = shadowOf(home).getNextStartedActivity();
		assertEquals(PanierActivityICS.class.getName(), basket.getComponent().getClassName());
		assertTrue(basket.getBooleanExtra("firstScreen", false));
	}

	@Test
	public void termsPageShowsConditions() throws Exception {
		pastFirstLaunch();
		TelveBexActivity home = start(TelveBexActivity.class, null);
		idle();
		// The asset is read the same way the page shows it, and it must not be empty.
		String conditions = Tools.convertStreamToString(home.getAssets().open("conditions.txt"));
		assertEquals(conditions, text(home, R.id.txtMentions));
		assertFalse(conditions.isEmpty());
	}
}
