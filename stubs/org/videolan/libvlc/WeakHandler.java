// Stand-in for org.videolan.libvlc.WeakHandler (LibVLC for Android): a Handler that holds its
// owner weakly, so queued messages do not keep an activity alive.
package org.videolan.libvlc;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
