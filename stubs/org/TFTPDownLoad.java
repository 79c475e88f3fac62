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

import org.apache.commons.net.io.FromNetASCIIOutputStream;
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
		TFTP tftp = new TFTP();
		File tmp = null;
		try {
			// A temporary file of its own, as another download may fetch the same name.
			tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			tftp.open();
			tftp.setSoTimeout(Duration.ofSeconds(2));
			OutputStream out = new FileOutputStream(tmp);
			if (!binary) {
				out = new FromNetASCIIOutputStream(out);
			}
			try {
				receive(tftp, InetAddress.getByName(host), port, remoteFile,
						binary ? TFTP.BINARY_MODE : TFTP.ASCII_MODE, out);
			} finally {
				out.close();
			}
			if (tmp.renameTo(file)) {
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
			tftp.close();
		}
	}

	/**
	 * The read of RFC 1350. The gateway's relay answers from the port the request went to, so any
	 * reply port of the server's host is taken; the acknowledgements go where the data came from.
	 * A lost packet is asked for again up to five times.
	 */
	private static void receive(TFTP tftp, InetAddress host, int port, String name, int mode,
			OutputStream out) throws IOException {
		TFTPPacket last = new TFTPReadRequestPacket(host, port, name, mode);
		int block = 1;
		int tries = 0;
		while (true) {
			tftp.send(last);
			TFTPPacket reply;
			try {
				reply = tftp.receive();
			} catch (SocketTimeoutException | TFTPPacketException e) {
				if (++tries > 5) {
					throw new IOException("no answer from " + host + ":" + port);
				}
				continue;
			}
			if (!reply.getAddress().equals(host)) {
				continue;
			}
			if (reply instanceof TFTPErrorPacket) {
				throw new IOException(((TFTPErrorPacket) reply).getMessage());
			}
			if (!(reply instanceof TFTPDataPacket)) {
				continue;
			}
			TFTPDataPacket data = (TFTPDataPacket) reply;
			if (data.getBlockNumber() == block) {
				out.write(data.getData(), data.getDataOffset(), data.getDataLength());
				last = new TFTPAckPacket(data.getAddress(), data.getPort(), block);
				tries = 0;
				if (data.getDataLength() < TFTPDataPacket.MAX_DATA_LENGTH) {
					tftp.send(last);
					return;
				}
				block = (block + 1) & 0xffff;
			}
		}
	}
}
