// Stand-in for org.videolan.libvlc.LibVLC (LibVLC for Android), a video renderer. It decodes and
// draws nothing: playIndex opens the stream address of the Media as a player would (a TCP
// connection to host:port with an RTSP OPTIONS or HTTP GET request), reads what the server sends,
// and reports a fixed video size to the attached IVideoPlayer once connected.
package org.videolan.libvlc;

import android.util.Log;
import android.view.Surface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

public class LibVLC {
	private static final String TAG = "LibVLC";
	private static final int VIDEO_WIDTH = 640;
	private static final int VIDEO_HEIGHT = 480;
	private static final int CONNECT_TIMEOUT = 5000;

	private MediaList mMediaList = new MediaList();
	private IVideoPlayer mPlayer;
	private Socket mSocket;
	private volatile boolean mPlaying;

	public void useIOMX() {
		// Hardware decoding has no meaning for this stand-in.
	}

	public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
		mPlayer = player;
		if (mPlaying) {
			reportSize(player);
		}
	}

	public synchronized void detachSurface() {
		mPlayer = null;
	}

	public MediaList getMediaList() {
		return mMediaList;
	}

	/**
	 * Puts a new, empty list in place of the current one.
	 */
	public void setMediaList() {
		mMediaList = new MediaList();
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void playIndex(int index) {
		stop();
		final String location = mMediaList.get(index).getLocation();
		final Socket socket = new Socket();
		synchronized (this) {
			mSocket = socket;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(socket, location);
			}
		}, TAG).start();
	}

	public synchronized void stop() {
		mPlaying = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (Exception e) {
			}
			mSocket = null;
		}
	}

	private void play(Socket socket, String location) {
		try {
			URI uri = new URI(location);
			boolean rtsp = "rtsp".equalsIgnoreCase(uri.getScheme());
			int port = uri.getPort() != -1 ? uri.getPort() : (rtsp ? 554 : 80);
			socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
			String request;
			if (rtsp) {
				request = "OPTIONS " + location + " RTSP/1.0\r\nCSeq: 1\r\n\r\n";
			} else {
				String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/"
						: uri.getRawPath();
				request = "GET " + path + " HTTP/1.0\r\nHost: " + uri.getHost() + "\r\n\r\n";
			}
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("US-ASCII"));
			out.flush();
			IVideoPlayer player;
			synchronized (this) {
				if (socket != mSocket) {
					return;
				}
				mPlaying = true;
				player = mPlayer;
			}
			reportSize(player);
			InputStream in = socket.getInputStream();
			byte[] buf = new byte[4096];
			while (in.read(buf) != -1) {
			}
		} catch (Exception e) {
			Log.e(TAG, "play " + location + ": " + e);
		}
		synchronized (this) {
			if (socket == mSocket) {
				mPlaying = false;
			}
		}
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	private static void reportSize(IVideoPlayer player) {
		if (player != null) {
			player.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
		}
	}
}
