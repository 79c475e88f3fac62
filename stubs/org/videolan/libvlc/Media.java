// Stand-in for org.videolan.libvlc.Media (LibVLC for Android): one stream address.
package org.videolan.libvlc;

public class Media {
	private final String mLocation;

	public Media(LibVLC libVLC, String location) {
		mLocation = location;
	}

	public String getLocation() {
		return mLocation;
	}
}
