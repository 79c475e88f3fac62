// Stand-in for org.TFTPDownLoad (an outside TFTP download helper, not available): fetches one
// file from the device's TFTP server with commons-net's TFTP packets.
package org;

import com.weldera.bhu.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPAckPacket;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPPacket;
import org.apache.commons.net.tftp.TFTPPacketException;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;

public class TFTPDownLoad {

	/**
	 * Fetches remoteFile from the TFTP server at host:port, in binary (octet) or ASCII (netascii)
	 * mode, and stores it as FileUtil.getMd5BaseImgPath(remoteFile), where the callers read it
	 * (AudioDownLoad reports the MD5 of the remote name "record.dat"; the other callers pass the
	 * same name twice). A failed transfer leaves no file behind. Returns whether it succeeded.
	 */
	public boolean download(String host, int port, String remoteFile, String localFile,
			boolean binary) {
		File file = new File(FileUtil.getMd5BaseImgPath(remoteFile));
		file.getParentFile().mkdirs();
		TFTP client = new TFTP();
		client.setDefaultTimeout(Duration.ofSeconds(2));
		File tmp = null;
		try {
			// A temporary file of its own, as another download may fetch the same name.
			tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			client.open();
			client.beginBufferedOps();
			InetAddress server = InetAddress.getByName(host);
			OutputStream out = new FileOutputStream(tmp);
			boolean done = false;
			try {
				// The device's relay answers from the port it was asked on, so the reply's port is
				// taken as it comes (TFTPClient refuses that).
				TFTPPacket last = new TFTPReadRequestPacket(server, port, remoteFile,
						binary ? TFTP.BINARY_MODE : TFTP.ASCII_MODE);
				int expected = 1;
				int timeouts = 0;
				while (!done) {
					client.bufferedSend(last);
					TFTPPacket p;
					try {
						p = client.bufferedReceive();
					} catch (SocketTimeoutException e) {
						if (++timeouts > 5)
							break;
						continue;
					}
					if (p instanceof TFTPErrorPacket)
						break;
					if (!(p instanceof TFTPDataPacket))
						continue;
					TFTPDataPacket data = (TFTPDataPacket) p;
					if (data.getBlockNumber() == expected) {
						out.write(data.getData(), data.getDataOffset(), data.getDataLength());
						expected++;
						done = data.getDataLength() < TFTPDataPacket.MAX_DATA_LENGTH;
					}
					last = new TFTPAckPacket(p.getAddress(), p.getPort(), data.getBlockNumber());
					if (done)
						client.bufferedSend(last);
				}
			} catch (TFTPPacketException e) {
				done = false;
			} finally {
				out.close();
			}
			if (done && tmp.renameTo(file)) {
				return true;
			}
			tmp.delete();
			return false;
		} catch (IOException e) {
			if (tmp != null) {
				tmp.delete();
			}
			return false;
		} finally {
			client.endBufferedOps();
			client.close();
		}
	}
}
