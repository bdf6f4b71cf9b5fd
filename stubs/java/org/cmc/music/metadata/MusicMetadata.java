// Stand-in for MyID3's MusicMetadata (MyID3 is served by no registry): the artist, album and
// title that MyID3.read finds and MyID3.write writes.
package org.cmc.music.metadata;

import java.util.List;

public class MusicMetadata {
	private String artist;
	private String album;
	private String songTitle;

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	// MyID3.write starts from an empty tag, so comments and pictures are always left out; the
	// app only ever clears them.
	public void setComments(List<?> comments) {
	}

	public void setPictures(List<?> pictures) {
	}
}
