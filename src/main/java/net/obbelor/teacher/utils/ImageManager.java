/*
 * Loads local images as downsampled thumbnails on a two-thread pool and keeps them in a 4 MB
 * in-memory cache keyed by path and target size. Results are posted to the view on the main
 * thread. Each view's tag holds the key of its latest request, so a slow result for an older
 * request is not shown, and the placeholder stays until a decode succeeds.
 */
package net.obbelor.teacher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片缩略图加载：后台按目标大小抽样解码，内存缓存，回到主线程显示；先显示占位图。
 */
public class ImageManager {
	private static ImageManager instance;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	public static synchronized ImageManager from(Context context) {
		if (instance == null)
			instance = new ImageManager();
		return instance;
	}

	public void displayImage(final ImageView imageView, final String path, int placeholder, final int width, final int height) {
		final String key = path + "@" + width + "x" + height;
		imageView.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(placeholder);
		// A pool ended by stop is replaced here, so loading works again after stop.
		if (executor.isShutdown())
			executor = Executors.newFixedThreadPool(2);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = 1;
				// Doubles the sample while both halved sides stay at least the target size. For
				// 4000x3000 and 200x200 it stops at 8, since 4000/16 is 250 but 3000/16 is 187,
				// giving a 500x375 bitmap.
				while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height)
					opts.inSampleSize *= 2;
				opts.inJustDecodeBounds = false;
				final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				if (bitmap == null)
					return;
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** 取消尚未开始的加载 */
	public void stop() {
		executor.shutdownNow();
	}
}
