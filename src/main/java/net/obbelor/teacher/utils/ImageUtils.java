/*
 * Decodes image files scaled down by a power of two so that the longer side fits a limit, 1280 by
 * default.
 */
package net.obbelor.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按合适尺寸解码图片，避免内存溢出
 */
public class ImageUtils {

	public static Bitmap getSuitableBitmap(String path) {
		return getSuitableBitmap(path, 1280);
	}

	/** 解码 path，长边不超过 maxSide（按 2 的幂缩小） */
	public static Bitmap getSuitableBitmap(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// For 4000x3000 and a limit of 1280 the loop sees 4000, then 2000, then 1000, which fits,
		// so the sample is 4 and the bitmap is 1000x750.
		while (side / sample > maxSide)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
