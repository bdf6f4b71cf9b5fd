// Stand-in for MyID3's MusicMetadataSet (MyID3 is served by no registry): what MyID3.read found.
package org.cmc.music.metadata;

public class MusicMetadataSet {
	private final MusicMetadata simplified;

	public MusicMetadataSet(MusicMetadata simplified) {
		this.simplified = simplified;
	}

	public MusicMetadata getSimplified() {
		return simplified;
	}
}
