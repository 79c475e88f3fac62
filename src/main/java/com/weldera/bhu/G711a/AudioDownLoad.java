/*
 * Runs one TFTP download of "record.dat" on a worker thread, using the local host, the
 * application's UDP TFTP port and the constructor's url string, and reports each stage to the
 * Handler. It sends what 4 on start. On success it sends what 5 with a path under the SD card's
 * BHU/img folder, named by the MD5 of "record.dat". On failure it sends what 2.
 */
package com.weldera.bhu.G711a;

import android.os.Handler;
import android.os.Message;

import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;

import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.io.File;

import org.TFTPDownLoad;

public class AudioDownLoad implements Runnable {
	Handler myHandler;
	int num = 0;
	private File download_file;
	private boolean isOnline = true;
	private boolean flag;
	private int total_read = 0;
	private int readLength = 0;
	private int oldLength = 0;
	private int video_length = 0;
	private String URL_str;

	public AudioDownLoad(Handler handle, String url) {
		myHandler = handle;
		URL_str = url;
		flag = true;
	}

	/**
	 * The body runs at most once per call. Calling stop() before run() skips the download, and a
	 * successful download clears flag, so a later run() on the same instance does nothing.
	 */
	public void run() {
		try {
			if (flag) {
				TFTPDownLoad download = new TFTPDownLoad();// 下载类
				Message msg2 = new Message();
				msg2.what = 4;
				myHandler.sendMessage(msg2);
				boolean isfinish = download.download(BHUPreference.getlocalhost(),
						BHUApplication.getInstance().getUdpTFTPPort(),
						"record.dat", URL_str, true);

				if (isfinish) {// 下载完成
					Message msg = new Message();
					String fileName = Md5Util.md5("record.dat");
					String path = SDcardFileUtil.getSDCardDirectory()
							+ "/BHU/img/" + fileName;
					msg.obj = path;
					msg.what = 5;
					myHandler.sendMessage(msg);
					flag=false;
				} else {
					Message msg = new Message();
					msg.what = 2;
					myHandler.sendMessage(msg);
				}
				Thread.sleep(50);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		flag = false;
	}
}
