/*
 * Opens all four list screens directly, with MyProperties filled in by hand instead of by
 * navigating. It checks that each screen shows its title line in txtAname and an AdView as
 * adholder's first child. It also checks that the options menu shares the store page through a
 * chooser, opens the store page for Rate and DMCA, and finishes the screen on Exit.
 */
package com.welrera.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Every share, rate and DMCA item must point to this page.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.welrera.songs";

	@After
	public void closeScreens() {
		App.closeAll();
	}

	/** Each list screen, opened and loaded, with the title line it should show. */
	private static Map<ListActivity, String> listScreens() throws Exception {
		SiteServer.start();
		MyProperties p = MyProperties.getInstance();
		// Stored as MainActivity would store it, with %20 for the space. The expected titles show
		// a real space, so the screens must turn %20 back.
		p.SearchString = "Rain%20Dance";
		p.selectedType = "Album";
		p.ArtistID = "2";
		p.ArtistName = "Meera Shah";
		p.selectedID = "20";
		p.selectedName = "Rain Dance";
		// LinkedHashMap keeps the order the screens were opened in. The keys are the activity
		// objects themselves.
		Map<ListActivity, String> screens = new LinkedHashMap<>();
		screens.put(App.open(searchResult.class, null), "Search Result: Rain Dance");
		screens.put(App.open(searchResultArtist.class, null), "Search Result: Rain Dance");
		screens.put(App.open(artistAlbums.class, null), "Albums of: Meera Shah");
		screens.put(App.open(albumviewActivity.class, null), "Track List: Rain Dance");
		// One settle covers the loading of all four screens, since they were all opened first.
		App.settle();
		return screens;
	}

	@Test
	public void eachListScreenShowsItsTitleAndAnAdBanner() throws Exception {
		for (Map.Entry<ListActivity, String> screen : listScreens().entrySet()) {
			assertEquals(screen.getValue(), ((TextView) screen.getKey().findViewById(R.id.txtAname)).getText().toString());
			assertTrue(((ViewGroup) screen.getKey().findViewById(R.id.adholder)).getChildAt(0) instanceof AdView);
		}
	}

	@Test
	public void eachListScreenMenuSharesRatesAndExits() throws Exception {
		for (ListActivity screen : listScreens().keySet()) {
			ShadowActivity shadow = shadowOf(screen);
			shadow.clickMenuItem(R.id.mnuShare);
			Intent chooser = shadow.getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser carries the actual send intent in EXTRA_INTENT.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
			// Rate and DMCA are both expected to open the store page itself as an ACTION_VIEW URI.
			for (int item : new int[] { R.id.mnuRate, R.id.mnuDMCA }) {
				shadow.clickMenuItem(item);
				Intent view = shadow.getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals(STORE, view.getDataString());
			}
			// Exit only finishes this screen; the loop goes on to the next one.
			shadow.clickMenuItem(R.id.mnuExit);
			assertTrue(screen.isFinishing());
		}
	}
}
