// Stand-in for org.videolan.libvlc.MediaList (LibVLC for Android): the list the player plays from.
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {
	private final ArrayList<Media> mList = new ArrayList<Media>();

	public synchronized void add(Media media) {
		mList.add(media);
	}

	public synchronized void clear() {
		mList.clear();
	}

	public synchronized int size() {
		return mList.size();
	}

	public synchronized Media get(int index) {
		return mList.get(index);
	}
}
