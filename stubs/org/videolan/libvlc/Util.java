// Stand-in for org.videolan.libvlc.Util (LibVLC for Android): hands out the one player instance.
package org.videolan.libvlc;

public class Util {
	private static LibVLC sInstance;

	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		if (sInstance == null) {
			sInstance = new LibVLC();
		}
		return sInstance;
	}
}
