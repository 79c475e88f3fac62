/*
 * Acts as an RTSP proxy between a local player on a TCP port and an RTSPUDP link. Each request
 * read from the player is rewritten if needed and written to the UDP side, and the one reply read
 * back is returned to the player. A background thread serves one player connection at a time and
 * accepts a new one when the current one closes. The kind of the last request is kept in
 * sysStatus. When its reply arrives, a SETUP reply starts the shared RTPUDPServer on the ports it
 * names, and a TEARDOWN reply stops it.
 */
package com.weldera.bhu.socket;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.RtspConst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

public class TcpServerSocket {
    ServerSocket server;
    Socket client;
    Thread trd;
    private Status sysStatus;
    private String rtpUrl;
    RTSPUDP udpSocket;
    volatile boolean isStop = false;
    static TcpServerSocket instance;

    private TcpServerSocket() {
    }

    /**
     * Lazy singleton with no locking, so the first call must not race with another thread.
     */
    public static TcpServerSocket getinstance() {
        if (instance == null) {
            instance = new TcpServerSocket();
        }
        return instance;
    }

    private enum Status {
        init, options, describe, getparameter, setup, play, setparameter, pause, teardown;
    }

    /**
     * If the port cannot be bound, the error is only printed and no thread starts.
     */
    public void startTcpServerSocket(int port, RTSPUDP udp) {
        try {
            server = new ServerSocket(port);
            udpSocket = udp;
            start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Call only once per instance, because Thread.start throws IllegalThreadStateException when
     * the same thread is started twice.
     */
    public void start() throws IOException {
        if (trd == null) {
            trd = new Thread(new RunServer());
        }
        trd.start();
    }

    public class RunServer implements Runnable {
        @Override
        public void run() {
            {
                OutputStream out = null;
                InputStream in = null;
                try {
                    // Blocks until the first player connects.
                    client = server.accept();
                    out = client.getOutputStream();
                    in = client.getInputStream();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                while (!isStop) {
                    try {
                        // the last player left or failed: wait for the next one
                        if (client.isClosed()) {
                            client = server.accept();
                            out = client.getOutputStream();
                            in = client.getInputStream();
                        }
                        byte[] buffer = new byte[1024];
                        // A single read of up to 1024 bytes is treated as one whole request; zero
                        // or end of stream closes the connection, so the next pass accepts a new
                        // player.
                        int len = in.read(buffer, 0, buffer.length);
                        if (len <= 0) {
                            client.close();
                            continue;
                        }
                        // Only the bytes actually read are passed on, so a short request is not
                        // padded with zeros from the buffer.
                        byte[] dealbuff = dealVLCSend(Arrays.copyOf(buffer, len));
                        udpSocket.write(dealbuff, 0, dealbuff.length);
                        System.out.println("VLC 请求" + new String(buffer, "utf-8"));
                        // Strict request and reply: the thread waits for one UDP reply per request
                        // before reading from the player again.
                        byte[] receivd = udpSocket.read();
                        System.out.println("reply--->>" + new String(receivd, "utf-8"));
                        out.write(dealRTSPReply(receivd));
                    } catch (Exception e) {
                        // Any failure drops the current player; the next pass sees the closed
                        // socket and accepts another.
                        System.out.println("eee" + e.toString());
                        try {
                            client.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the request kind in sysStatus for dealRTSPReply and rewrites the URL only for
     * OPTIONS and DESCRIBE; other requests pass through unchanged, and an empty request yields
     * null.
     */
    private byte[] dealVLCSend(byte[] buff) throws UnsupportedEncodingException {
        byte[] dealresult = null;
        String request = new String(buff, "utf-8");
        if (request != null && !request.equalsIgnoreCase("")) {
            if (request.startsWith(RtspConst.OPTIONS)) {
                sysStatus = Status.options;
                dealresult = dealUrl(request);
            } else if (request.startsWith(RtspConst.DESCRIBE)) {
                sysStatus = Status.describe;
                dealresult = dealUrl(request);
            } else if (request.startsWith(RtspConst.SETUP)) {
                sysStatus = Status.setup;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.PLAY)) {
                sysStatus = Status.play;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.PAUSE)) {
                sysStatus = Status.pause;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.TEARDOWN)) {
                sysStatus = Status.teardown;
                dealresult = buff;
            } else {
                dealresult = buff;
            }
        }
        return dealresult;
    }

    private byte[] replyVLCSend(byte[] buff) throws UnsupportedEncodingException {
        byte[] dealresult = null;
        String request = new String(buff, "utf-8");
        if (request != null && !request.equalsIgnoreCase("")) {
            if (request.startsWith(RtspConst.OPTIONS)) {
                sysStatus = Status.options;
                dealresult = dealUrl(request);
            } else if (request.startsWith(RtspConst.DESCRIBE)) {
                sysStatus = Status.describe;
                dealresult = dealUrl(request);
            } else if (request.startsWith(RtspConst.SETUP)) {
                sysStatus = Status.describe;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.PLAY)) {
                sysStatus = Status.play;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.PAUSE)) {
                sysStatus = Status.pause;
                dealresult = buff;
            } else if (request.startsWith(RtspConst.TEARDOWN)) {
                sysStatus = Status.teardown;
                dealresult = buff;
            }
        }
        return dealresult;
    }

    private byte[] dealUrl(String request) {
        byte[] result = null;
        String[] twoPart = request.split("rtsp://");
        if (twoPart != null) {
            int urlEndIdx = twoPart[1].indexOf("/");
            String endPart = twoPart[1].substring(urlEndIdx);
            String newUrl = BHUApplication.getInstance().getHostSocket() + ":" + 555;
            String str3 = twoPart[0] + "rtsp://" + newUrl + endPart;
            result = str3.getBytes();
        }
        return result;
    }

    /**
     * Every reply goes to the player unchanged; only SETUP and TEARDOWN trigger side effects.
     */
    private byte[] dealRTSPReply(byte[] reply) throws UnsupportedEncodingException {
        byte[] toVLC = null;
        String replyStr = new String(reply, "utf-8");
        if (replyStr != null) {
            if (sysStatus == Status.setup) {
                toVLC = reply;
                dealReplySetup(replyStr);
            } else if (sysStatus == Status.teardown) {
                toVLC = reply;
                dealTearDown();
            } else {
                toVLC = reply;
            }
        }
        return toVLC;
    }

    /**
     * Takes the first number of each range. For example,
     * "client_port=5000-5001;server_port=6000-6001" gives clientPort 5000 and serverPort 6000. A
     * reply missing either key throws, and the exception reaches the server loop.
     */
    private void dealReplySetup(String reply) {
        String[] endPart = reply.split("client_port=")[1].split(";");
        int clientPort = -1;
        if (endPart != null) {
            clientPort = Integer.parseInt(endPart[0].split("-")[0]);
        }
        int serverPort = -1;
        endPart = reply.split("server_port=")[1].split(";");
        if (endPart != null) {
            serverPort = Integer.parseInt(endPart[0].split("-")[0]);
        }
        if (clientPort != -1 && serverPort != -1) {
            //开本地UDPSERVER 搬运数据用
            RTPUDPServer rtpUdpSver = RTPUDPServer.getinstance();
            try {
                // The relay listens on serverPort and forwards each datagram to
                // localhost:clientPort.
                rtpUdpSver.startServer(serverPort, clientPort);
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }

    }

    private void dealTearDown() {
        RTPUDPServer rtpUdpSver = RTPUDPServer.getinstance();
        // Only flags the relay thread, which stops after its current receive returns.
        rtpUdpSver.stop();
    }

    private byte[] dealContentBaseUrl(String request) {
        byte[] result = null;
        String[] twoPart = request.split("Content-Base: rtsp://");
        if (twoPart != null) {
            int urlEndIdx = twoPart[1].indexOf("/");
            String endPart = twoPart[1].substring(urlEndIdx);
            String newUrl = BHUApplication.getInstance().getHostSocket() + ":" + BHUApplication.getInstance().getHostPort();
            String str3 = twoPart[0] + "Content-Base: rtsp://" + newUrl + endPart;
            result = str3.getBytes();
        }
        return result;
    }

    /**
     * Closing the sockets unblocks accept or read in the server thread, so its loop can reach the
     * isStop check.
     */
    public void stop() {
        isStop = true;
        try {
            if (server != null)
                server.close();
            if (client != null)
                client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
