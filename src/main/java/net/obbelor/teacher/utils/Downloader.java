/*
 * Downloads url into dir/fileName on a new thread for each downloder() call and reports to
 * handler. It sends what 1 whenever the whole percentage changes, what 2 once both streams have
 * closed, or what 3 if an exception is thrown. The finally block releases the streams and the
 * connection on both paths; closing a stream a second time has no effect.
 */
package net.obbelor.teacher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件到 dir/fileName，向 handler 报告：what 1 进度（arg1 百分比，obj 文件大小 Integer），2 完成，3 失败。
 */
public class Downloader {

	private final String url;
	private final String dir;
	private final String fileName;
	private final Handler handler;

	public Downloader(String url, String dir, String fileName, Context context, Handler handler) {
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
		this.handler = handler;
	}

	public void downloder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					int size = conn.getContentLength();
					// FileOutputStream cannot create missing parent folders, so the folder is made
					// before the file is opened.
					new File(dir).mkdirs();
					in = conn.getInputStream();
					out = new FileOutputStream(new File(dir, fileName));
					byte[] buf = new byte[8192];
					int n, done = 0, last = -1;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// The multiply is done in long so that large files do not overflow int:
						// 30,000,000 bytes times 100 is past the int range. With size 200 and 50
						// bytes done this gives 25. An unknown length (-1) or zero stays at 0, so
						// only one progress message is sent.
						int percent = size > 0 ? (int) (done * 100L / size) : 0;
						if (percent != last) {
							last = percent;
							handler.sendMessage(Message.obtain(handler, 1, percent, 0, Integer.valueOf(size)));
						}
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} finally {
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception ignored) {
		}
	}
}
