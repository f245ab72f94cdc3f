/*
 * Static folder paths on external storage, plus small file helpers for existence checks, folder
 * creation, stream and file copying, free space, size text and media duration. The path constants
 * are built once when the class loads. Each one ends in a slash, so a file name can be appended
 * directly.
 */
package net.obbelor.teacher.utils;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * SD 卡上的目录与文件操作。目录字符串都以 / 结尾。
 */
public class FileManager {

	public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/obbelor/";
	public static String SDPATH_CRASH = SDPATH + "crash/";
	public static String SDPATH_IMAGE = SDPATH + "image/";
	public static String SDPATH_TEMP_IMAGE = SDPATH + "temp/image/";
	public static String SDPATH_TEMP_VOICE = SDPATH + "temp/voice/";
	public static String SDPATH_VIDEO = SDPATH + "video/";

	public boolean isFileExist(String path) {
		return new File(path).exists();
	}

	public boolean isFileExist(String dir, String name) {
		return new File(dir, name).exists();
	}

	public void createVoiceSDDir() {
		new File(SDPATH_TEMP_VOICE).mkdirs();
	}

	public static boolean checkSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}

	/** Copies the file from to the file to, closing both streams whatever happens. */
	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static void deleteGeneratedFile(String path) {
		if (path != null)
			new File(path).delete();
	}

	/** 目录所在存储的可用字节数 */
	public static long getAvailableStore(String dir) {
		File f = new File(dir);
		// StatFs needs an existing path, so the folder is created first; the result is free blocks
		// times block size.
		f.mkdirs();
		StatFs stat = new StatFs(f.getAbsolutePath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 文件大小，形如 "12.5 KB" 或 "1.2 MB" */
	public static String getFileSize(String path) {
		// A missing file has length 0 and shows as 0.0 KB; 1536 bytes gives 1.5 KB and 1048576
		// bytes gives 1.0 MB. Locale.US keeps the decimal point a dot.
		long size = new File(path).length();
		if (size < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", size / 1024f);
		return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
	}

	/** 视频时长（整秒） */
	public static String getVideoFileTime(MediaPlayer player, String path) {
		try {
			// reset lets a reused player take a new source. The duration in milliseconds is cut to
			// whole seconds, so 65432 gives 65, and any failure gives 0.
			player.reset();
			player.setDataSource(path);
			player.prepare();
			return String.valueOf(player.getDuration() / 1000);
		} catch (Exception e) {
			return "0";
		}
	}
}
