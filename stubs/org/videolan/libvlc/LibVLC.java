// Stand-in for org.videolan.libvlc.LibVLC (LibVLC for Android), a video renderer. It decodes and
// draws nothing: playIndex opens the stream address of the Media as a player would. For rtsp it
// runs the RTSP session on a TCP connection to host:port (OPTIONS, DESCRIBE, SETUP with a UDP
// client port, PLAY), takes the RTP packets on that port and reports a fixed video size to the
// attached IVideoPlayer when the first one arrives. For http it sends a GET, reports the size once
// connected and reads what the server sends.
package org.videolan.libvlc;

import android.util.Log;
import android.view.Surface;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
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
	private DatagramSocket mRtp;
	private volatile boolean mPlaying;
	private volatile boolean mPicture;

	public void useIOMX() {
		// Hardware decoding has no meaning for this stand-in.
	}

	public synchronized void attachSurface(Surface surface, IVideoPlayer player) {
		mPlayer = player;
		if (mPicture) {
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
		mPicture = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (Exception e) {
			}
			mSocket = null;
		}
		if (mRtp != null) {
			mRtp.close();
			mRtp = null;
		}
	}


	private void play(Socket socket, String location) {
		try {
			URI uri = new URI(location);
			boolean rtsp = "rtsp".equalsIgnoreCase(uri.getScheme());
			int port = uri.getPort() != -1 ? uri.getPort() : (rtsp ? 554 : 80);
			socket.connect(new InetSocketAddress(uri.getHost(), port), CONNECT_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			if (rtsp) {
				DatagramSocket rtp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
				synchronized (this) {
					if (socket != mSocket) {
						rtp.close();
						return;
					}
					mRtp = rtp;
				}
				int rtpPort = rtp.getLocalPort();
				String session = "";
				String[] methods = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY"};
				for (int i = 0; i < methods.length; i++) {
					String request = methods[i] + " " + location + " RTSP/1.0\r\nCSeq: " + (i + 1) + "\r\n";
					if (methods[i].equals("SETUP"))
						request += "Transport: RTP/AVP;unicast;client_port=" + rtpPort + "-" + (rtpPort + 1) + "\r\n";
					if (session.length() > 0)
						request += "Session: " + session + "\r\n";
					out.write((request + "\r\n").getBytes("US-ASCII"));
					out.flush();
					String reply = readReply(in);
					if (!reply.startsWith("RTSP/1.0 200"))
						throw new Exception(methods[i] + " answered " + reply);
					for (String line : reply.split("\r\n"))
						if (line.regionMatches(true, 0, "Session:", 0, 8))
							session = line.substring(8).trim().split(";")[0];
				}
				synchronized (this) {
					if (socket != mSocket) {
						return;
					}
					mPlaying = true;
				}
				byte[] buf = new byte[2048];
				rtp.receive(new DatagramPacket(buf, buf.length));
				mPicture = true;
				reportSize(mPlayer);
				while (true) {
					rtp.receive(new DatagramPacket(buf, buf.length));
				}
			}
			String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/"
					: uri.getRawPath();
			out.write(("GET " + path + " HTTP/1.0\r\nHost: " + uri.getHost() + "\r\n\r\n").getBytes("US-ASCII"));
			out.flush();
			IVideoPlayer player;
			synchronized (this) {
				if (socket != mSocket) {
					return;
				}
				mPlaying = true;
				mPicture = true;
				player = mPlayer;
			}
			reportSize(player);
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

	/** Reads one RTSP reply: the head up to the empty line, then Content-Length bytes of body. */
	private static String readReply(InputStream in) throws Exception {
		StringBuilder b = new StringBuilder();
		int c;
		while (!b.toString().endsWith("\r\n\r\n")) {
			if ((c = in.read()) == -1)
				throw new Exception("connection closed");
			b.append((char) c);
		}
		int length = 0;
		for (String line : b.toString().split("\r\n"))
			if (line.regionMatches(true, 0, "Content-Length:", 0, 15))
				length = Integer.parseInt(line.substring(15).trim());
		for (int i = 0; i < length && (c = in.read()) != -1; i++)
			b.append((char) c);
		return b.toString();
	}

	private static void reportSize(IVideoPlayer player) {
		if (player != null) {
			player.setSurfaceSize(VIDEO_WIDTH, VIDEO_HEIGHT, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
		}
	}
}
