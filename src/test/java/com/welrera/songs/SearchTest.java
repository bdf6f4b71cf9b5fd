/*
 * Checks the search screens against the catalog SiteServer serves. A row is the non-empty texts of
 * one list item joined by " | ", so an album row reads name, artist and album id. The tests cover
 * song, album and artist searches, the artist screen's paging, a request that fails, and
 * cancelling with Back while the server holds the request.
 */
package com.welrera.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.app.ListActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void closeScreens() {
		App.closeAll();
	}

	@Test
	public void songSearchListsTrackAlbumAndArtist() throws Exception {
		// A song search lists every matching track, the HD one included, each with its album,
		// artist and album id.
		assertEquals(List.of("Rain Song | Monsoon Nights | Ravi Kapoor | 10", "Rain Song HD | Monsoon Nights | Ravi Kapoor | 10"),
				App.rows(App.search("rain song", "Song")));
	}

	@Test
	public void albumSearchOpensTheAlbumsTracksWithoutHD() throws Exception {
		ListActivity albums = App.search("monsoon", "Album");
		assertEquals(List.of("Monsoon Nights | Ravi Kapoor | 10"), App.rows(albums));
		App.tap(albums, 0);
		// The HD track the song search found is missing here. Each track row gives the title, the
		// song id and the play URL built from song and album ids.
		assertEquals(List.of("Rain Song | 100 | http://m.raag.fm/play.php?song=100&album=10",
				"Night Train | 102 | http://m.raag.fm/play.php?song=102&album=10"),
				App.rows(App.next(albums, albumviewActivity.class)));
	}

	@Test
	public void artistSearchListsTheArtistsAlbumsPageByPage() throws Exception {
		ListActivity artists = App.search("ravi", "Artist");
		assertEquals(List.of("Ravi Kapoor | 1"), App.rows(artists));
		App.tap(artists, 0);
		artistAlbums albums = App.next(artists, artistAlbums.class);
		assertEquals(List.of("Monsoon Nights | Ravi Kapoor | 10", "City Lights | Ravi Kapoor | 11"), App.rows(albums));
		// loadBtn fetches the next page, and the list then shows only that page. The site pages
		// two albums at a time, so page 2 holds just Desert Wind.
		albums.findViewById(R.id.loadBtn).performClick();
		assertEquals(List.of("Desert Wind | Ravi Kapoor | 12"), App.rows(albums));
		// Row 0 now belongs to the new page, so the tap opens Desert Wind.
		App.tap(albums, 0);
		assertEquals(List.of("Sand Storm | 120 | http://m.raag.fm/play.php?song=120&album=12"),
				App.rows(App.next(albums, albumviewActivity.class)));
	}

	@Test
	public void aSearchWhoseRequestFailsListsNothingAndClosesTheDialog() throws Exception {
		for (String type : new String[] { "Song", "Artist" }) {
			// A name ending in % is used so that the request fails. The loading dialog must still
			// close, and no adapter may be set.
			ListActivity screen = App.search("100%", type);
			Dialog loading = ShadowDialog.getLatestDialog();
			App.await(() -> !loading.isShowing());
			App.settle();
			assertNull(screen.getListAdapter());
		}
	}

	@Test
	public void backOnTheLoadingDialogCancelsTheSearch() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// Set before the search, so the server holds the request and it is still in flight when
		// Back is pressed.
		SiteServer.hold = hold;
		try {
			searchResult songs = (searchResult) App.search("rain", "Song");
			// A non-null client shows the screen has started its request, so Back cancels a live
			// request.
			App.await(() -> songs.client != null);
			songs.pDialog.onBackPressed();
			App.await(() -> !songs.pDialog.isShowing());
			// Released after cancelling, so the held request can end and settle() sees the worker
			// thread finish. The adapter must stay null.
			hold.countDown();
			App.settle();
			assertNull(songs.getListAdapter());
		} finally {
			// Also released here, so that a failed assertion can't leave later requests waiting
			// out the 10 s hold.
			hold.countDown();
			SiteServer.hold = null;
		}
	}
}
