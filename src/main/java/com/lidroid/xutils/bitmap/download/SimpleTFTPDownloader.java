/*
 * Downloads bitmap bytes over TFTP into the caller's stream for the bitmap loader.
 * downloadToStream checks the load task, tryDown turns the outcome into an expiry time or -1, and
 * downLoad runs one receive from the host in BHUPreference on the port held by BHUApplication.
 */
package com.lidroid.xutils.bitmap.download;

import android.util.Log;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.weldera.bhu.application.BHUApplication;
import com.weldera.bhu.db.BHUPreference;

import java.io.OutputStream;

import org.apache.commons.net.tftp.TFTPClient;

public class SimpleTFTPDownloader extends Downloader {


    @Override
    public long downloadToStream(String uri, OutputStream outStream, BitmapUtils.BitmapLoadTask<?> task) {
        // A cancelled task, or one whose target view is gone, skips the transfer and reports -1.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) {
            return -1;
        }
        return tryDown(uri, outStream);
    }

    private long tryDown(String uri, OutputStream outStream) {
        // Taken before the transfer starts, so its duration is not added; e.g. started at T with
        // default expiry D, success returns T+D.
        long expiry = System.currentTimeMillis() + getDefaultExpiry();
        boolean isSucc = downLoad(uri, outStream);
        if (!isSucc) {
            expiry = -1;
        }

        return expiry;

    }

    private boolean downLoad(String uri, OutputStream outStream) {

        //远程文件名称
        String remoteFile = uri;
        //传输模式类型
        int transferMode = 1;

        boolean isSucc = true;
        TFTPClient tftpClient = new TFTPClient();
        //超时时间设置为2秒
        tftpClient.setDefaultTimeout(2000);
        // Each wait lasts 2 s, and up to 5 timeouts are allowed before receiveFile gives up.
        tftpClient.setMaxTimeouts(5);

        try {
            Log.e("TFTP", "下载" + uri);
            //创建UDP socket
            tftpClient.open();

            //接收文件到输出流
            tftpClient.receiveFile(remoteFile, transferMode, outStream, BHUPreference.getlocalhost(), BHUApplication.getInstance().getUdpTFTPPort());
            outStream.flush();

        } catch (Throwable e) {
            // Catching Throwable turns any failure, errors included, into false, so the caller
            // sees -1 instead of an exception.
            isSucc = false;
            Log.e("TFTP", "失败" + uri);
            LogUtils.e(e.getMessage(), e);
        } finally {
            //关闭TFTP客户端socket
            tftpClient.close();
        }

        return isSucc;
    }
}
