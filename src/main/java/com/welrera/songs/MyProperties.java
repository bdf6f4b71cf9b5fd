/*
 * One eagerly created, shared instance whose public fields carry choices from one screen to the
 * next. Every screen reads and writes the same object, so a new search or selection overwrites
 * earlier values. Each field stays null until some screen sets it.
 */
package com.welrera.songs;

/**
 * Holds what one screen chooses for the next: the search, the selected album or artist and the
 * track to download.
 */
public class MyProperties {
	private static final MyProperties instance = new MyProperties();

	public String SearchString;
	public String selectedType;
	public String selectedID;
	public String selectedName;
	public String ArtistID;
	public String ArtistName;
	public String URLdownload;
	public String SongName;

	public static MyProperties getInstance() {
		return instance;
	}
}
