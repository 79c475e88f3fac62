/*
 * Holds one shared DatagramSocket and the pair of worker threads that use it. init starts a
 * short-lived thread that creates the socket if none exists. That thread then replaces the receive
 * and send workers with new ones bound to the socket, flagging the previous workers to stop first.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPSocketManager {

    public static UDPSocketManager instance;
    private long lastConnetTime = 0;
    private int TIMEOUT = 3000;
    DatagramSocket ds;
    Thread mesRcvTrd;
    Thread mesSendTrd;
    PackageSendTrd sendTrd;
    MessageRcvTrd rcvTrd;

    public static UDPSocketManager getInstance() {
        if (instance == null) {
            instance = new UDPSocketManager();
        }
        return instance;
    }

    public DatagramSocket getSocket() {
        return ds;
    }

    public boolean init() {
        new Thread(new startRun()).start();
        return true;
    }

    /**
     * Closes and drops the socket so the next init creates a new one; the workers are not stopped
     * here.
     */
    public void setDisconnect() {
        if (ds != null) {
            ds.close();
            ds = null;
        }
    }

    public void stopSendRcvTrd() {
        if (sendTrd != null)
            sendTrd.stop();
        mesSendTrd = null;
        if (rcvTrd != null)
            rcvTrd.stop();
        mesRcvTrd = null;
    }

    class startRun implements Runnable {
        public void run() {
            long timeNow = System.currentTimeMillis();
            // Setup runs only if at least TIMEOUT ms (3000) have passed since lastConnetTime.
            if (timeNow - lastConnetTime >= TIMEOUT) {
                if (ds == null) {
                    try {
                        // If creation fails, ds stays null, and the new workers below receive that
                        // null.
                        ds = new DatagramSocket();
                        Log.i("Connect", "connect-----");
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                }
                // Old workers are flagged to stop before the new ones start, and their thread
                // references are dropped.
                if (rcvTrd != null)
                    rcvTrd.stop();
                mesRcvTrd = null;
                rcvTrd = new MessageRcvTrd(ds);
                mesRcvTrd = new Thread(rcvTrd);
                mesRcvTrd.start();
                if (sendTrd != null)
                    sendTrd.stop();
                mesSendTrd = null;
                sendTrd = new PackageSendTrd(ds);
                mesSendTrd = new Thread(sendTrd);
                mesSendTrd.start();
            }
        }

    }

}
