// Stand-in for MyID3's read error (MyID3 is served by no registry): the tags could not be read.
package org.cmc.music.common;

public class ID3ReadException extends Exception {
	public ID3ReadException(Throwable cause) {
		super(cause);
	}
}
