// Stand-in for org.videolan.libvlc.LibVlcException (LibVLC for Android).
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibVlcException(String message) {
		super(message);
	}
}
