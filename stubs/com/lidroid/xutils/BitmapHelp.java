// Stand-in for com.lidroid.xutils.BitmapHelp (the xUtils sample's helper): a BitmapUtils with its
// disk cache in the given folder, fetching pictures from the device by TFTP.
package com.lidroid.xutils;

import android.content.Context;

import com.lidroid.xutils.bitmap.download.SimpleTFTPDownloader;

public class BitmapHelp {

	public static BitmapUtils getBitmapUtils(Context context, String diskCachePath) {
		return new BitmapUtils(context, diskCachePath).configDownloader(new SimpleTFTPDownloader());
	}
}
