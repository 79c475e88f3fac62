/*
 * Frames outgoing data as a magic byte, a type byte and the data. When P2P forwarding is active,
 * it wraps that frame in a 17-byte forwarding header filled from application state. It then writes
 * the result through the shared UDPClientPublic. The header has the same layout Depackager strips
 * from forwarding responses.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;

import java.io.IOException;

public class Pakager {
	byte packagedData[];
	UDPClientPublic udpClient;

	public Pakager(UDPClientPublic udpPublic) {
		udpClient = udpPublic;
	}

	/**
	 * 数据打包
	 * */
	public void sendPackge(int type, byte[] data) {
		if (data != null) {
			byte realData[] = new byte[data.length + 2];
			realData[0] = Const.MAGIC;
			realData[1] = (byte) type;
			System.arraycopy(data, 0, realData, 2, data.length);
			byte channel = 0;
			if (BHUApplication.getInstance().isIscurrP2PForwad()) {
				short exten_len = (short) realData.length;
				byte flag = 0x0;/* 标志 */
				int tid = 0;
				try {
					// A non-numeric terminal id leaves tid at 0, while a missing terminal aborts
					// the send.
					tid = Integer.parseInt(BHUApplication.getInstance().getAterminal(BHUApplication.getInstance().getLocationId(), BHUApplication.getInstance().getCurLoginType()).getId());
				} catch (NumberFormatException e) {
				} catch (NullPointerException e) {
					return;
				}
				int ssid =BHUApplication.getInstance()
						.getSsid();/* ssid */

				// Example: 10 bytes of data give a 12-byte frame, which becomes a 29-byte packet.
				short dataLen = (short) (exten_len + 17);// 17长表头
				// 处理channel
				if (BHUApplication.getInstance().isLoginOutMsg()) {
					flag = 0x01;// t退出
				}
				// For RTSP packets the video status overrides the logout flag: 2 on connect, 3 on
				// close. The current camera channel goes into byte 16.
				if (type == Const.getPackageTypeRtsp()) {
					channel = (byte) BHUApplication.getInstance()
							.getCurrCamChannel();
					if (BHUApplication.getInstance().getVedioStatus() == BHUApplication.VedioForwardStatu.connect) {// 设备间视频请求
						flag = 0x02;
					} else if (BHUApplication.getInstance().getVedioStatus() == BHUApplication.VedioForwardStatu.close) {
						flag = 0x03;
					}
				}
				byte[] ssidByte = FormatTransfer.toLH(ssid);
				byte[] tidByte = FormatTransfer.toLH(tid);
				byte[] exten_lenByte = FormatTransfer.toLH(exten_len);

				packagedData = new byte[dataLen];
				// 包头定长
				packagedData[0] = 0;
				packagedData[1] = 0;
				packagedData[2] = 0;
				packagedData[3] = 0;
				// 消息类型转发req
				packagedData[4] = Const.MSG_TRANS;
				// tid
				System.arraycopy(tidByte, 0, packagedData, 5, 4);
				// flag
				packagedData[9] = flag;
				// ssid
				System.arraycopy(ssidByte, 0, packagedData, 10, 4);
				// len of receved data
				System.arraycopy(exten_lenByte, 0, packagedData, 14, 2);
				// channel
				packagedData[16] = channel;
				// extensiondata
				System.arraycopy(realData, 0, packagedData, 17,
						realData.length);
			} else {
				// Without forwarding the bare frame is written.
				packagedData = realData;
			}
		}
		// Null data sends nothing.
		if (data != null && packagedData != null) {
			try {
				udpClient.write(packagedData, 0, packagedData.length);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
