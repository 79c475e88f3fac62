/*
 * Downloads one HTTP resource into a numbered file on external storage, on a background thread,
 * and reports to the given Handler: what 4 carries the percent done as a string, what 5 carries
 * the saved file's absolute path, and what 0 signals failure. run() reads the body 1 KB at a time,
 * appending each chunk and posting progress. It stops when the stream ends, when the byte count
 * reaches the content length, or when stop() clears the shared flag.
 */
package com.weldera.bhu.G711a;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.weldera.bhu.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpAudioDownLoad implements Runnable {

	int num = 0;  //为了区分多个同名的下载文件，每次加一，保存为不同名字
	/**
	 * Volatile because stop() is called from another thread while run() checks this flag between
	 * reads.
	 */
	private volatile boolean flag;
	private boolean isOnline=true;
	private int total_read=0;  //已下载的总字节数
	private String URL_str;
	private File download_file;
	private int readLength=0;  //这次读取的字节数
	private int oldLength=0;
	/**
	 * Taken from getContentLength, which is -1 when the server sends no length; progress is then
	 * reported as 0.
	 */
	private int video_length=0;
	Handler myHandler;
	
	public HttpAudioDownLoad(Handler handler,String url){
		myHandler=handler;
		URL_str=url;
		flag=true;
	}
	
	public void run() {
		FileOutputStream fos = null;
		FileInputStream fis = null;
		InputStream is = null;
		try {
			URL url = new URL(URL_str);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();

			download_file = new File(Environment.getExternalStorageDirectory()+"/donwload"+num+".dat");
			if(download_file.exists()){
				download_file.delete();
			}
			
			num++;
			fos = new FileOutputStream(download_file, true);
			fis = new FileInputStream(download_file);
			// The old file of the same name was deleted, so the append stream creates it empty,
			// available() gives 0 and the range header always asks for bytes=0-.
			total_read = fis.available();
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			String sProperty = "bytes=" + total_read + "-";
			Log.i("FROMGET", total_read+"");
			httpConnection.setRequestProperty("RANGE", sProperty);

			is = httpConnection.getInputStream();
			
			video_length=httpConnection.getContentLength();
			Log.i("LENTH", video_length+"");
			if (is != null) {
				byte[] buf = new byte[1024];
				readLength = 0;
				oldLength=0;
				while (readLength != -1 && flag) {
					if(flag){
						readLength = is.read(buf);
						if (readLength>0) {							
							fos.write(buf, 0, readLength);
							total_read += readLength;
							Log.i("down", total_read +">>>>>");
							Message msg=new Message();
							// Widening to long keeps total_read*100 from overflowing int past
							// about 21 MB; for example, 512 of 2048 bytes gives 25.
							int t =video_length>0 ? (int)(total_read*100L/video_length) : 0;
							msg.obj=String.valueOf(t);
							msg.what=4;
							myHandler.sendMessage(msg);
							
						}
						if (isOnline) {	
							
							// Completion needs an exact match of bytes read to the content length;
							// the streams are closed here and the flag is cleared so the loop
							// exits.
							if(total_read==video_length){	
								Log.i("Download", "finish");
								Message msg=new Message();
								msg.obj=download_file.getAbsolutePath();
								msg.what=5;
								myHandler.sendMessage(msg);
								fos.close();
								is.close();
								fis.close();
								flag=false;
								}		
							
							
						}
						// Sleeping 50 ms after every read also limits how fast progress messages
						// reach the Handler.
						Thread.sleep(50);
					}
				}
											
			}
			else{
				Message msg=new Message();
				msg.what=0;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg=new Message();
			msg.what=0;
			myHandler.sendMessage(msg);
		} finally {
			// Runs on every exit path, closing the streams again even after the completion branch
			// has closed them.
			FileUtil.closeQuietly(fos);
			FileUtil.closeQuietly(fis);
			FileUtil.closeQuietly(is);
		}

	}
		
	/**
	 * Only clears the flag, so a read that is already blocked finishes before the loop sees the
	 * change.
	 */
	public void stop(){
		flag=false;
		
	}
}
