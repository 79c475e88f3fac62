package com.weldera.bhu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's decodeFile leaves outMimeType unset, by which the app tells a fetched picture
 * (FileUtil.isBitmap); decodeStream sets it as a device does. Named in robolectric.properties so
 * every test shares one sandbox.
 */
@Implements(BitmapFactory.class)
public class DecodeFileAsStream extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
		try (InputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			return null;
		}
	}
}
