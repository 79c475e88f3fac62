package org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldera.bhu.util.FileUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Random;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPDataPacket;
import org.apache.commons.net.tftp.TFTPErrorPacket;
import org.apache.commons.net.tftp.TFTPReadRequestPacket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFTPDownLoadTest {
	private static final String REMOTE = "snap/ch0.jpg";

	private final byte[] content = new byte[1300];
	private TFTP server;

	/**
	 * A one-file TFTP server on 127.0.0.1: REMOTE in 512-byte blocks, any other name an error.
	 */
	@Before
	public void startServer() throws Exception {
		new Random(7).nextBytes(content);
		server = new TFTP();
		server.open(0, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						serve((TFTPReadRequestPacket) server.receive());
					}
				} catch (Exception e) {
					// The socket was closed by the test.
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private void serve(TFTPReadRequestPacket request) throws Exception {
		TFTP transfer = new TFTP();
		transfer.open(0, InetAddress.getLoopbackAddress());
		transfer.setSoTimeout(java.time.Duration.ofSeconds(2));
		try {
			if (!REMOTE.equals(request.getFilename())) {
				transfer.send(new TFTPErrorPacket(request.getAddress(), request.getPort(),
						TFTPErrorPacket.FILE_NOT_FOUND, "not found"));
				return;
			}
			int offset = 0;
			int length;
			int block = 1;
			do {
				length = Math.min(TFTPDataPacket.MAX_DATA_LENGTH, content.length - offset);
				transfer.send(new TFTPDataPacket(request.getAddress(), request.getPort(), block++,
						content, offset, length));
				transfer.receive();
				offset += length;
			} while (length == TFTPDataPacket.MAX_DATA_LENGTH);
		} finally {
			transfer.close();
		}
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void downloadStoresTheFileWhereCallersReadIt() throws Exception {
		assertTrue(new TFTPDownLoad().download("127.0.0.1", server.getLocalPort(), REMOTE, REMOTE,
				true));
		File file = new File(FileUtil.getMd5BaseImgPath(REMOTE));
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingRemoteFileFailsAndLeavesNoFile() {
		String name = "snap/missing.jpg";
		assertFalse(new TFTPDownLoad().download("127.0.0.1", server.getLocalPort(), name, name,
				true));
		assertFalse(new File(FileUtil.getMd5BaseImgPath(name)).exists());
	}
}
