/*
 * Tries to open a UDP path to a peer in two stages, and breakIn returns the resulting channel.
 * First, one channel sends a 13-byte packet to the peer, then sends two-byte probes to a LAN
 * server and a WAN server every 200 ms for about five seconds. Meanwhile a background thread
 * passes replies to reciveBytes, which records which server answered and sets the shared stop
 * flag. If that channel is still not connected, natBreakThrough uses it as the first of eight
 * channels that send 14-byte packets to several ports, over up to five rounds, with one listener
 * thread per channel waiting for a success reply.
 */
package com.weldera.bhu.socket;

import android.util.Log;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class StrageBreakthrough implements IRecive {
    int tid;
    int session;
    byte cn;
    UdpChannel simpleudpChannel;
    /**
     * Set by a listener thread to the slot index of the channel that got the success reply; it is
     * matched against channel ids after the rounds end.
     */
    int succSymmetricChannelId;
    private boolean isSymmetricNatSucc;
    private DatagramSocket ds;
    public String p2pIp;
    /**
     * Public, so other code can end natBreakThrough early; a listener also sets it on success,
     * which ends the current check loop and the retry loop.
     */
    public boolean isSymmetricNatStop;
    //简单穿透超时时间
    int simpleBreakTimeout = 5000;
    //广域网穿透标识
    int wanRev = -1;
    //局域网穿透标识
    int lanRcv = -1;
    /**
     * Shared by breakIn's wait loop, the probe loop, the receive thread and reciveBytes; once it
     * is true they all stop, and later replies are ignored.
     */
    AtomicBoolean issimpBreakStop = new AtomicBoolean(false);
    /**
     * The accepted replies in reciveBytes differ from these probes only in the second byte (82
     * becomes 83 for WAN, 80 becomes 81 for LAN).
     */
    byte[] wanDetect = new byte[]{57, 82};
    byte[] lanDetect = new byte[]{57, 80};
    String wanHost = BHUApplication.getInstance().getHostSocket();
    int wanport = BHUApplication.getInstance().getHostPort();
    String lanHost = BHUApplication.getInstance().getHostLanSocket();
    int lanPort = BHUApplication.getInstance().getHostLanPort();
    /**
     * Each failed round lasts just over three seconds (a 1 s wait plus 2 s of checks), so five
     * rounds take at least about 15 s.
     */
    private int maxFailTimeOut = 5;
    public static final String TAG = "break";

    public StrageBreakthrough(int tid, String mp2pIp) {
        this.tid = tid;
        p2pIp = mp2pIp;
        // Random value from 0 to 9999, fixed for this instance and sent in every NAT packet, while
        // cn changes each round.
        session = new Random().nextInt(10000);
    }

    public UdpChannel breakIn() {
        // Returns only after its probe loop ends: either a reply sets the stop flag, or 25 rounds
        // of 200 ms pass.
        simpleBreakThrough(tid, p2pIp, BHUPreference.getP2pPort());
        long time = System.currentTimeMillis();
        // A second wait of up to simpleBreakTimeout, polled every 100 ms; it ends at once if the
        // flag was already set during probing.
        while (!issimpBreakStop.get() && System.currentTimeMillis() < simpleBreakTimeout + time) {
            if (wanRev != -1 || lanRcv != -1) {
                issimpBreakStop.set(true);
            }
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        // Falls back to the eight-channel method, which returns null on failure, so callers of
        // breakIn must handle null.
        if (!simpleudpChannel.isConnect()) {
            simpleudpChannel = natBreakThrough(tid, simpleudpChannel);
        }
        return simpleudpChannel;
    }

    public void simpleBreakThrough(final int tid, String host, int port) {
        simpleudpChannel = new UdpChannel(0);
        // If the channel could not bind, nothing is sent, and breakIn just waits out its timeout
        // before falling back.
        if (simpleudpChannel.isBinder()) {
            simpleudpChannel.sendPackage(host, port, generateThroughPackage(tid));
            // Receives on the same channel in the background, with this object as the callback so
            // replies reach reciveBytes, until the stop flag is set.
            Thread recive = new Thread(
                    new Runnable() {
                        public void run() {
                            try {
                                while (!issimpBreakStop.get()) {
                                    simpleudpChannel.receive(StrageBreakthrough.this, simpleBreakTimeout);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            recive.start();
            try {
                // Gives the receive thread a moment to start before the first probes go out.
                Thread.sleep(10);
            } catch (Exception e) {
            }
            // 5000 / 200 = 25 rounds, each sending one LAN probe and one WAN probe, 200 ms apart.
            for (int i = 0; i < simpleBreakTimeout / 200; i++) {
                if (issimpBreakStop.get()) {
                    issimpBreakStop.set(true);
                    return;
                }
                Log.d(TAG, "Send break");
                simpleudpChannel.sendPackage(lanHost, lanPort, lanDetect);
                simpleudpChannel.sendPackage(wanHost, wanport, wanDetect);
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
        }
    }

    public void reciveBytes(int id, byte[] data) {
        if (!issimpBreakStop.get()) {
            // Only two-byte datagrams count; anything else, and anything that arrives after the
            // flag is set, is ignored.
            if (data != null && data.length == 2) {
                if (data[0] == 57 && data[1] == 81) {
                    //局域网简单穿透进入
                    Log.d(TAG, "收到局域网简单穿透---ip");
                    lanRcv = 1;
                    // The channel now targets the server that answered, so later sends from the
                    // returned channel go there.
                    simpleudpChannel.host = (lanHost);
                    simpleudpChannel.port = (lanPort);
                    simpleudpChannel.setConnect(true);
                    issimpBreakStop.set(true);
                } else if (data[0] == 57 && data[1] == 83) {
                    wanRev = 1;
                    simpleudpChannel.host = wanHost;
                    simpleudpChannel.port = wanport;
                    simpleudpChannel.setConnect(true);
                    issimpBreakStop.set(true);
                    Log.d(TAG, "收到外网简单穿透---ip");
                }
            }
        }

    }

    private byte[] generateThroughPackage(int tid) {
        // Size 13 is 5 fixed bytes plus two 4-byte copies of tid, so this layout relies on toLH
        // returning 4 bytes.
        byte header[] = new byte[13];
        header[0] = 0;
        header[1] = 0;
        header[2] = 0;
        header[3] = 0;
        // Byte 4 holds the packet type: 0x11 here and 0x18 in the NAT packet.
        header[4] = (byte) (0x11 & 0xff);
        byte[] data3;
        data3 = FormatTransfer.toLH(tid);
        byte[] data4;
        data4 = data3;
        // tid 以小端序写入两次
        System.arraycopy(data3, 0, header, 5, data3.length);
        System.arraycopy(data4, 0, header, 9, 4);
        return header;
    }

    private byte[] generateNatBreakPackage(int tid, byte cn) {
        // Layout: 4 zero bytes, type 0x18, tid at 5–8, session at 9–12 and one byte of cn at 13.
        byte header[] = new byte[14];
        header[0] = 0;
        header[1] = 0;
        header[2] = 0;
        header[3] = 0;
        header[4] = (byte) (0x18 & 0xff);
        byte[] data3;
        data3 = FormatTransfer.toLH(tid);
        byte[] data4 = FormatTransfer.toLH(session);
        byte[] data5 = FormatTransfer.toLH(cn);
        // 依次追加 tid、session、cn
        System.arraycopy(data3, 0, header, 5, data3.length);
        System.arraycopy(data4, 0, header, 9, 4);
        // Only the first byte of the encoded cn is copied; in little-endian order that is its
        // lowest byte, so cn = 3 puts 3 at index 13.
        System.arraycopy(data5, 0, header, 13, 1);
        return header;
    }

    /**
     * 对称NAT穿透：用8个通道向多个端口发包，成功时返回连通的通道，否则返回null
     */
    public UdpChannel natBreakThrough(int tid, UdpChannel firstChannel) {
        UdpChannel resultChannel = null;
        UdpChannel[] eightChannel = new UdpChannel[8];
        Thread listTrds[] = new Thread[8];
        RunListen[] runner = new RunListen[8];
        int i;
        // Slot 0 is filled with the caller's channel below, so this loop starts at 1.
        for (i = 1; i < 8; i++) {
            // 1初始化其余7个通道
            eightChannel[i] = new UdpChannel(i);
        }
        String host = BHUApplication.getInstance().getHostSocket();
        eightChannel[0] = firstChannel;
        int port = BHUApplication.getInstance().getHostPort();
        int failTime = 0;
        while (!isSymmetricNatStop && failTime < maxFailTimeOut) {
            // Seven destinations, so each round sends 8 × 7 = 56 packets.
            int[] ports = {7780, BHUApplication.getInstance().getHostPort(), 7781, 7782, 7783, 7784, 7785};
            // 3生成穿透包
            byte[] throughPakage = generateNatBreakPackage(tid, cn);
            for (i = 0; i < 8; i++) {
                // 4根据各端口号以每个通道发包出去
                for (int j = 0; j < ports.length; j++) {
                    eightChannel[i].setConnect(false);
                    // Only the second port is sent to the host server; every other port goes to
                    // p2pIp.
                    if (j == 1) {
                        eightChannel[i].sendPackage(host, ports[j], throughPakage);
                    } else {
                        eightChannel[i].sendPackage(p2pIp, ports[j], throughPakage);
                    }
                }
            }
            // 6监听每个通道的数据，在消息监听处确定收到之后改变每个通道的链接状态
            for (i = 0; i < 8; i++) {
                // A listener starts only for an empty slot; slots are emptied in the failure
                // branch, so each retry round gets new listeners.
                if (listTrds[i] == null) {
                    runner[i] = new RunListen(eightChannel[i], i);
                    listTrds[i] = new Thread(runner[i]);
                    listTrds[i].start();
                }
            }
            try {
                // Gives peer replies a second to arrive before the checks begin.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // 7发送QA判别是否穿透成功.
            int detalTime = 2000;
            long starttime = System.currentTimeMillis();
            // For 2 s, every 200 ms, each channel records the host server as its target and sends
            // it a two-byte check; a listener that sees the reply sets the stop flag and ends this
            // loop.
            while (!isSymmetricNatStop && System.currentTimeMillis() < detalTime + starttime) {
                for (int j = 0; j < 8; j++) {
                    if (isSymmetricNatStop) {
                        break;
                    }
                    eightChannel[j].host = host;
                    eightChannel[j].port = port;
                    eightChannel[j].sendPackage(host, port, new byte[]{57, 84});
                }
                try {
                    Thread.sleep(200);
                } catch (Exception e) {

                }
            }
            // 穿透失败，回收8个通道后重新创建
            if (!isSymmetricNatStop) {
                ++failTime;
                // The new cn makes the next round's packets differ in byte 13.
                cn++;
                for (i = 0; i < 8; i++) {
                    if (runner[i] != null) {
                        runner[i].stop();
                        runner[i] = null;
                        listTrds[i] = null;
                    }
                    // Every slot is closed, including slot 0, so the caller's first channel is not
                    // reused after a failed round.
                    eightChannel[i].getDataSocket().close();
                }
                for (i = 0; i < 8; i++) {
                    isSymmetricNatStop = false;
                    // New channels reuse ids 0 to 7, so a reported slot index still matches one of
                    // them.
                    eightChannel[i] = new UdpChannel(i);
                }
            }
        }
        // Listeners left from the last round are stopped whether or not it succeeded.
        for (i = 0; i < 8; i++) {
            if (runner[i] != null) {
                runner[i].stop();
            }
        }
        if (isSymmetricNatSucc) {
            for (i = 0; i < eightChannel.length; i++) {
                // Channel ids equal their slot index, which is the idx a listener reports.
                if (eightChannel[i].id == succSymmetricChannelId) {
                    resultChannel = eightChannel[i];
                    resultChannel.setConnect(true);
                    // One more check goes to the server recorded during the check loop before the
                    // channel is returned.
                    resultChannel.sendPackage(resultChannel.host, resultChannel.port, new byte[]{57, 84});
                } else {
                    eightChannel[i].closeSocket();
                }
            }
        } else {
            for (i = 0; i < eightChannel.length; i++) {
                resultChannel = eightChannel[i];
                resultChannel.closeSocket();
            }
        }
        // Without success, the loop above leaves resultChannel on the last closed channel, so it
        // is reset to null here.
        if (!isSymmetricNatSucc) {
            resultChannel = null;
        }
        return resultChannel;
    }

    class RunListen implements Runnable {
        public RunListen(UdpChannel channel, int curId) {
            thischannel = channel;
            idx = curId;
        }

        UdpChannel thischannel;
        boolean isstop;
        /**
         * Each receive call waits up to 5 s, so stop takes effect only after the current call
         * returns.
         */
        int timeOut = 5000;
        int idx;

        public void stop() {
            isstop = true;
        }

        public void setChannel(UdpChannel channel, int curId) {
            thischannel = channel;
            idx = curId;
        }

        public void restart() {
            this.isstop = false;
        }

        @Override
        public void run() {
            // I/O errors are caught inside the loop, so the listener keeps receiving until it is
            // stopped.
            while (!isstop) {
                try {
                    thischannel.receive(new IRecive() {

                        @Override
                        public void reciveBytes(int id, byte[] data) {
                            if (data == null || data.length != 2) {
                                return;
                            }
                            // The success reply; the enclosing listener's idx identifies which
                            // channel got through.
                            if (data[0] == 57 && data[1] == 85) {
                                //广域网对称NAT进入
                                wanRev = 1;
                                succSymmetricChannelId = idx;
                                isSymmetricNatSucc = true;
                                isSymmetricNatStop = true;
                            }
                        }


                        @Override
                        public void reciveBytes(String host, int port, byte[] data) {

                        }
                    }, timeOut);
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    public void sendPackage(String url, int port, byte[] data) {
        if (data != null) {
            try {
                InetAddress p2pHost = InetAddress.getByName(url);
                DatagramPacket packet = new DatagramPacket(data, data.length, p2pHost, port);
                ds.send(packet);
                if (Const.IS_DEBUG) {
                    Log.i("udp out send", data.length + "");
                }

            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reciveBytes(String host, int port, byte[] data) {
    }
}
