// Stand-in for org.videolan.libvlc.IVideoPlayer (LibVLC for Android): the player reports the
// video size through this interface. Only the member the app implements.
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height,
			int sar_num, int sar_den);
}
