// Stand-in for greendroid.image.ImageSDcardCache (a GreenDroid fork): bitmaps stored on external
// storage as <storage>/BHU/img/<md5 of the address>, where the app's downloads put them.
package greendroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import greendroid.util.Md5Util;
import greendroid.util.SDcardFileUtil;

import java.io.File;

public class ImageSDcardCache implements ICache {

	public ImageSDcardCache(Context context) {
	}

	@Override
	public Bitmap get(String url, boolean flag) {
		File file = new File(SDcardFileUtil.getSDCardDirectory() + "/BHU/img/" + Md5Util.md5(url));
		return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
