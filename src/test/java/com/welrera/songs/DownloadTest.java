/*
 * Runs the whole download path under Robolectric with external storage marked as mounted. The test
 * searches an album, opens its track list, opens a track and presses Download. It then passes the
 * song screen's result back to the track list by hand and waits for the progress dialog to close.
 * Each test checks files under BollywoodSongs in the emulated storage and the rows of the
 * Downloads screen.
 */
package com.welrera.songs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Environment;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private File songs;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The expected save folder; every file assertion depends on the app writing under this
		// exact name.
		songs = new File(Environment.getExternalStorageDirectory(), "BollywoodSongs");
	}

	@After
	public void closeScreens() {
		App.closeAll();
	}

	/** From the album's track list: taps track i, presses Download on its song screen, waits. */
	private static String download(String album, int i) throws Exception {
		ListActivity albums = App.search(album, "Album");
		// rows() waits for each list to finish loading, so the tap that follows finds its row.
		App.rows(albums);
		App.tap(albums, 0);
		albumviewActivity tracks = App.next(albums, albumviewActivity.class);
		App.rows(tracks);
		App.tap(tracks, i);
		songview song = App.next(tracks, songview.class);
		song.findViewById(R.id.btnDownload).performClick();
		assertTrue(song.isFinishing());
		// receiveResult calls the track list's onActivityResult with songview's result code,
		// RESULT_OK. The latest dialog shown after that is taken as the download's progress
		// dialog.
		shadowOf(tracks).receiveResult(song.getIntent(), shadowOf(song).getResultCode(), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		App.await(() -> !progress.isShowing());
		return ((TextView) song.findViewById(R.id.txtSong)).getText().toString();
	}

	private static List<String> downloads() throws Exception {
		MainActivity main = App.open(MainActivity.class, null);
		main.findViewById(R.id.btnDownloads).performClick();
		return App.rows(App.next(main, downloadmanager.class));
	}

	@Test
	public void downloadSavesTheRetaggedTrackAndListsIt() throws Exception {
		// With nothing saved yet, the Downloads list shows a single "Empty" row.
		assertEquals(List.of("Empty"), downloads());
		assertEquals("Rain Song", download("monsoon", 0));
		// Expected layout: an album folder named after the album, holding
		// "<title>(BollywoodSongsAndroidApp).mp3". Here that is Monsoon Nights/Rain
		// Song(BollywoodSongsAndroidApp).mp3, retagged with that artist, the album and the title.
		ID3v2 tag = new Mp3File(new File(songs, "Monsoon Nights/Rain Song(BollywoodSongsAndroidApp).mp3").getPath()).getId3v2Tag();
		assertEquals("BollywoodSongsAndroidApp", tag.getArtist());
		assertEquals("Monsoon Nights", tag.getAlbum());
		assertEquals("Rain Song", tag.getTitle());
		assertArrayEquals(new String[] { "Rain Song(BollywoodSongsAndroidApp).mp3" }, new File(songs, "Monsoon Nights").list());
		assertEquals(List.of("Rain Song"), downloads());
	}

	@Test
	public void trackNameLeadingOutOfTheFolderWritesNothing() throws Exception {
		// Track 1 of City Lights is named "../Escape". The test expects nothing written inside the
		// album folder or beside it, and BollywoodSongs to hold only the album folder.
		assertEquals("../Escape", download("city", 1));
		assertArrayEquals(new String[0], new File(songs, "City Lights").list());
		assertArrayEquals(new String[] { "City Lights" }, songs.list());
		assertEquals(List.of("Empty"), downloads());
	}

	@Test
	public void aDownloadThatFailsIsToldAndNotListed() throws Exception {
		// Track 2's name contains a slash. The test expects a toast beginning "Download failed: ",
		// an empty album folder and no Downloads entry.
		assertEquals("Love/Hate", download("city", 2));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed: "));
		assertArrayEquals(new String[0], new File(songs, "City Lights").list());
		assertEquals(List.of("Empty"), downloads());
	}

	@Test
	public void makedirsKeepsTheFolderInsideBollywoodSongsOrTheCache() throws Exception {
		// makedirs builds its folder from selectedName. With "../.." the test still expects
		// cacheDir to be BollywoodSongs itself, and the app's cache directory once storage is
		// removed.
		MyProperties.getInstance().selectedID = "10";
		MyProperties.getInstance().selectedName = "../..";
		albumviewActivity album = App.open(albumviewActivity.class, null);
		// Lets the screen's own loading finish before makedirs is called directly.
		App.settle();
		album.makedirs();
		assertEquals(songs, album.cacheDir);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		album.makedirs();
		assertEquals(album.getCacheDir(), album.cacheDir);
	}
}
