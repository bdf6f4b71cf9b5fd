// Stand-in for MyID3's write error (MyID3 is served by no registry): the tags could not be written.
package org.cmc.music.common;

public class ID3WriteException extends Exception {
	public ID3WriteException(Throwable cause) {
		super(cause);
	}
}
