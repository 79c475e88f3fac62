/*
 * Callback through which Depackager hands each payload's type and data to receivers.
 */
package com.weldera.bhu.socket.p2pUDPTransfer;

//通过回调处理收到的数据
public interface RcvInterface {

	public void dealRcvData(int type, byte[] data);

}
