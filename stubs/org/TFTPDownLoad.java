// Stand-in for org.TFTPDownLoad (an outside TFTP download helper, not available): fetches one
// file from the device's TFTP server with commons-net's TFTPClient.
package org;

import com.weldera.bhu.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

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
		TFTPClient client = new TFTPClient();
		client.setDefaultTimeout(Duration.ofSeconds(2));
		client.setMaxTimeouts(5);
		File tmp = null;
		try {
			// A temporary file of its own, as another download may fetch the same name.
			tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			client.open();
			OutputStream out = new FileOutputStream(tmp);
			try {
				client.receiveFile(remoteFile, binary ? TFTP.BINARY_MODE : TFTP.ASCII_MODE, out,
						host, port);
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
			client.close();
		}
	}
}
