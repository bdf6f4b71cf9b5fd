// Stand-in for MyID3 (served by no registry): reads and writes an MP3 file's ID3 tags by handing
// on to mp3agic.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;

import org.cmc.music.common.ID3ReadException;
import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

public class MyID3 {

	/** The file's tags, ID3v2 before ID3v1; values stay null where the file has none. */
	public MusicMetadataSet read(File file) throws ID3ReadException, IOException {
		Mp3File mp3 = open(file);
		ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
		MusicMetadata meta = new MusicMetadata();
		if (tag != null) {
			meta.setArtist(tag.getArtist());
			meta.setAlbum(tag.getAlbum());
			meta.setSongTitle(tag.getTitle());
		}
		return new MusicMetadataSet(meta);
	}

	/** Writes src's audio to dst under a new ID3v2 tag holding meta's artist, album and title. */
	public void write(File src, File dst, MusicMetadataSet set, MusicMetadata meta) throws ID3WriteException, IOException {
		Mp3File mp3;
		try {
			mp3 = open(src);
		} catch (ID3ReadException e) {
			throw new ID3WriteException(e.getCause());
		}
		ID3v24Tag tag = new ID3v24Tag();
		tag.setArtist(meta.getArtist());
		tag.setAlbum(meta.getAlbum());
		tag.setTitle(meta.getSongTitle());
		mp3.removeId3v1Tag();
		mp3.removeCustomTag();
		mp3.setId3v2Tag(tag);
		try {
			mp3.save(dst.getPath());
		} catch (NotSupportedException e) {
			throw new ID3WriteException(e);
		}
	}

	private static Mp3File open(File file) throws ID3ReadException, IOException {
		try {
			return new Mp3File(file.getPath());
		} catch (UnsupportedTagException | InvalidDataException e) {
			throw new ID3ReadException(e);
		}
	}
}
