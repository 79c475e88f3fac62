/*
 * Unwraps incoming datagrams and passes each payload to every registered RcvInterface, and each
 * receiver filters by type. A forwarding response first has its 17-byte header stripped. The
 * payload's magic byte and type byte are then checked and removed before delivery.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.util.Const;
import com.weldera.bhu.util.FormatTransfer;
import com.weldera.bhu.util.Tools;

import java.util.Vector;

public class Depackager {
	Vector<RcvInterface> rcvList = new Vector<RcvInterface>();

	public void regedit(RcvInterface callMe) {
		rcvList.add(callMe);
	}

	public void unregedit(RcvInterface callMe) {
		if (rcvList.contains(callMe)) {
			rcvList.remove(callMe);
		}

	}

	/**
	 * 包的处理
	 * */
	public void doDepackge(byte[] packge) {

		if (packge != null && packge.length > 2) {
			// Forwarding responses carry a 17-byte header: byte 4 is the message type, 13 the
			// flag, 14-15 the payload length, and 16 the channel. For a 20-byte packet with length
			// 3, the payload is bytes 17 to 19.
			if (packge.length >= 17 && packge[4] == Const.MSG_TRANS_RSP) {
				byte flag = packge[13];
				if (flag == 2) {// 2标识上个ssid无效
					BHUApplication.getInstance().setSsid(
							Tools.generateSSID());
				}
				byte[] datalenth = new byte[2];
				System.arraycopy(packge, 14, datalenth, 0, 2);
				short len = FormatTransfer.lBytesToShort(datalenth);
				byte channel = packge[16];
				// A zero or negative length drops the packet.
				if (len > 0) {
					byte[] tempPackage = new byte[len];
					try {
						System.arraycopy(packge, 17, tempPackage, 0, len);
						packge = tempPackage;
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						return;
					}
				} else {
					packge = null;
				}
			}
			// Packets without the magic first byte are dropped without notice.
			if (packge != null && packge[0] == Const.MAGIC
					&& packge.length >= 2) {
				int type = packge[1];

				byte[] data = new byte[packge.length - 2];
				try {
					System.arraycopy(packge, 2, data, 0, packge.length - 2);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					return;
				}
				if (Const.IS_DEBUG) {
					System.out.println("type: " + type + "  dataLenth"
							+ data.length);
				}
				try {
					if (rcvList != null) {
						// An exception from one receiver is swallowed and skips the receivers
						// after it for this packet.
						for (int i = 0; i < rcvList.size(); i++) {
							rcvList.get(i).dealRcvData(type, data);
						}
					}

				} catch (Exception e) {

				}
			}
		}

	}
}
