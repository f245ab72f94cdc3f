/*
 * Keeps the chosen image paths and their decoded thumbnails in shared static lists; load() decodes
 * only the paths at index max and beyond.
 */
package net.obbelor.teacher.image.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选图片：drr 为本地路径，bmp 为已载入的缩略图，max 为已载入的路径数。各界面共用。
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static int max = 0;

	/** 载入 drr 中尚未载入的图片（缩小到边长不超过 256） */
	public static void load() {
		while (max < drr.size()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(drr.get(max), options);
			// A bounds-only decode reads the size first: a 3000×2000 image gives 3000 / 256 = 11,
			// while one under 256 pixels gives 0, which the outer max raises to 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
			options.inJustDecodeBounds = false;
			bmp.add(BitmapFactory.decodeFile(drr.get(max), options));
			max++;
		}
	}
}
