/*
 * Takes the user from a confirm dialog through a background apk download to the system installer.
 * showNoticeDialog is the entry point; its two buttons lead to showDownloadDialog or goOn. The
 * download thread and the main thread share cancelUpdate, which the cancel button sets and the
 * read loop checks between buffers. progressDialog is also shared, but it is only touched on the
 * main thread, through runnables posted to uiHandler.
 */
package com.weldera.bhu.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weldera.bhu.R;
import com.weldera.bhu.model.UpdateType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update dialog the splash screen shows when a newer version exists. "Update" downloads the
 * apk from the update's url into the SD card (BHU/update) with a progress dialog and opens the
 * installer. "Later", a cancelled or failed download all send message 8 (Splash.MSG_UPDATE_NO)
 * to the caller's handler, so the app goes on as if there were no update.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/** Splash.MSG_UPDATE_NO: go on into the app. */
	private static final int MSG_UPDATE_NO = 8;

	private final Context mContext;
	private final UpdateType update;
	private final Handler handler;
	/**
	 * The download runs on its own thread, which must not touch dialogs, so it posts every
	 * progress, install and goOn step to the main looper through this handler.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;
	/**
	 * Written on the main thread by the cancel button and read by the download thread; volatile
	 * makes the write visible to the read loop without locking.
	 */
	private volatile boolean cancelUpdate;

	public UpdateManager(Context context, UpdateType update, Handler handler) {
		this.mContext = context;
		this.update = update;
		this.handler = handler;
	}

	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(update.getVersionName() + "\n" + update.getDescription());
		// The back key cannot close the dialog, so the user must press one of the two buttons, and
		// each button ends in either the installer or goOn.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						goOn();
					}
				});
		builder.create().show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(R.string.soft_update_title);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.soft_update_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
					}
				});
		progressDialog.show();
		new Thread(downloadApk).start();
	}

	private final Runnable downloadApk = new Runnable() {
		@Override
		public void run() {
			File apk = null;
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "BHU/update");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String url = update.getUrl();
				String name = url.substring(url.lastIndexOf('/') + 1);
				apk = new File(dir, name.endsWith(".apk") ? name : "update.apk");
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// The content length is -1 when the server does not send a length; in that case
				// the progress bar stays at 0 until the download ends.
				final int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				OutputStream os;
				// The finally block below only runs once the output stream exists, so if the file
				// cannot be opened, the input stream and the connection are closed here before the
				// exception is rethrown.
				try {
					os = new FileOutputStream(apk);
				} catch (Exception e) {
					is.close();
					conn.disconnect();
					throw e;
				}
				try {
					byte[] buf = new byte[4096];
					int count = 0;
					int read;
					while (!cancelUpdate && (read = is.read(buf)) != -1) {
						os.write(buf, 0, read);
						count += read;
						// count * 100L is computed as a long so it cannot overflow an int on large
						// files: 2,000,000 bytes of 8,000,000 gives 25.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				} finally {
					os.close();
					is.close();
					conn.disconnect();
				}
				// The loop ends either at the end of the stream or on cancel; only a complete file
				// goes to the installer, and the return skips the delete below.
				if (!cancelUpdate) {
					final File done = apk;
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							installApk(done);
						}
					});
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "download failed", e);
			}
			// This is reached on cancel or on an exception; apk is still null if the failure came
			// before the file name was chosen.
			if (apk != null) {
				apk.delete();
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					goOn();
				}
			});
		}
	};

	private void installApk(File apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// The flag is needed because mContext might not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(i);
		} catch (RuntimeException e) {
			Log.e(TAG, "cannot open the installer", e);
			goOn();
		}
	}

	private void goOn() {
		if (handler != null) {
			handler.sendEmptyMessage(MSG_UPDATE_NO);
		}
	}
}
