/*
 * Test helper that steps through the app's screens under Robolectric. open() builds each activity
 * and records it, next() follows the intent the previous screen fired, and closeAll() tears them
 * all down. Waiting is done by polling: await() advances the paused main looper in 20 ms steps,
 * and settle() waits until the app's own worker threads end, then drains the looper. rows() and
 * tap() read and click ListActivity rows. The opened list is static, so every test class calls
 * closeAll after each test.
 */
package com.welrera.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubsite.SiteServer;

/** Drives the app as a user would under Robolectric, against the stand-in site. */
final class App {

	/** Screens opened by the current test, destroyed after it as Back would. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	private App() {
	}

	/** Creates and shows the screen, as the intent starts it. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its layout and
		// list view exist before a test touches them.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Destroys the test's screens, newest first, so their shared lists start empty again. */
	static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).destroy();
		}
		opened.clear();
	}

	/** Runs the main looper, frames included, until the condition holds; fails after ten seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idleFor moves the paused looper's clock forward 20 ms and runs the tasks and frame
			// callbacks due in that time. Without it, results that worker threads post would never
			// be delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The check comes after the condition, so a condition that holds on the last pass
			// still succeeds. The sleep gives real worker threads time to progress.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen that the given one started last, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started
		// screen can be followed only once. If nothing was started, the next line throws
		// NullPointerException instead of failing an assertion.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	/** From the launcher: enters the name, picks the type and presses Search. */
	static ListActivity search(String name, String type) throws Exception {
		SiteServer.start();
		MainActivity main = open(MainActivity.class, null);
		((EditText) main.findViewById(R.id.txtSearch)).setText(name);
		Spinner types = (Spinner) main.findViewById(R.id.spnType);
		// The position is looked up in the types array, so type must match an entry exactly; an
		// unknown type gives indexOf -1.
		types.setSelection(Arrays.asList(main.getResources().getStringArray(R.array.types)).indexOf(type));
		main.findViewById(R.id.btnSearch).performClick();
		Class<? extends ListActivity> screen = type.equals("Artist") ? searchResultArtist.class : searchResult.class;
		return next(main, screen);
	}

	/** Waits until no worker thread of the app's screens runs, then runs what they posted. */
	static void settle() throws InterruptedException {
		// Matches on the thread object's own class, so only Thread subclasses declared in the
		// app's package are waited for. Executor threads and plain Thread objects never match.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.welrera.songs.")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Once the screen has loaded, the texts of each row it lists, joined by " | ". */
	static List<String> rows(ListActivity screen) throws InterruptedException {
		settle();
		assertNotNull("nothing listed", screen.getListAdapter());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < screen.getListAdapter().getCount(); i++) {
			// getView is called with no convertView, so the adapter builds a fresh row each time,
			// and every child is cast to TextView. Empty texts are dropped: children "Rain Song",
			// "" and "10" give "Rain Song | 10".
			ViewGroup row = (ViewGroup) screen.getListAdapter().getView(i, null, screen.getListView());
			List<String> texts = new ArrayList<>();
			for (int j = 0; j < row.getChildCount(); j++) {
				String text = ((TextView) row.getChildAt(j)).getText().toString();
				if (!text.isEmpty()) {
					texts.add(text);
				}
			}
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/** Taps row i of the list, as laid out on screen. */
	static void tap(ListActivity screen, int i) throws InterruptedException {
		ListView list = screen.getListView();
		// getChildAt only sees rows that are already laid out, so this waits for layout first. i
		// counts laid-out rows, so a row not yet laid out can't be tapped.
		await(() -> list.getChildCount() > i);
		View row = list.getChildAt(i);
		list.performItemClick(row, i, list.getItemIdAtPosition(i));
	}
}
