// Stand-in for greendroid.util.SDcardFileUtil (a GreenDroid fork): the external storage folder
// and its free space. Callers append their own folders ("/BHU/img/", "/BHU/data"), so
// getSDCardDirectory() is the storage root without a trailing slash.
package greendroid.util;

import android.os.Environment;
import android.os.StatFs;

public class SDcardFileUtil {
	public static final int MB = 1024 * 1024;

	/**
	 * Free space in MB below which cached files are removed; compare with freeSpaceOnSd().
	 */
	public static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	public static String getSDCardDirectory() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSDcardAvaliable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on external storage in MB.
	 */
	public static long freeSpaceOnSd() {
		StatFs stat = new StatFs(getSDCardDirectory());
		return stat.getAvailableBytes() / MB;
	}
}
