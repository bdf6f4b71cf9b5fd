/*
 * Prints the result rows of one search named by system properties, each indented under a heading
 * line. The type defaults to Song when -Dtype is absent.
 */
package com.welrera.songs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: Robolectric hosts the launcher, the stand-in site serves it. Run through
 * the README's start command with -Dsearch=NAME and -Dtype=Song, Album or Artist.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		String type = System.getProperty("type", "Song");
		System.out.println(type + " search for " + System.getProperty("search") + ":");
		// rows() waits for loading to finish, so the rows print only after the page has been read.
		for (String row : App.rows(App.search(System.getProperty("search"), type))) {
			System.out.println("  " + row);
		}
	}
}
