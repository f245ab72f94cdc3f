/*
 * Static helpers for the app's screens: text and JSON checks, dialogs built on the common layouts,
 * camera and crop intents, saving and compressing pictures, cache clearing, and date and URL
 * formatting. The picture helpers default to FileManager's temporary image folder and create
 * folders before the camera, crop or file write needs them.
 */
package net.obbelor.teacher.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import net.obbelor.teacher.R;

import org.json.JSONObject;

/**
 * 公共工具方法
 */
public class Utils {

	public static boolean isEmptyString(String str) {
		// The literal "null" is compared untrimmed, so " null " counts as non-empty, while "  "
		// and null count as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** 取 JSON 中 key 对应的字符串，没有时为 "" */
	public static String getJsonString(String key, JSONObject json) {
		// isNull is true both for a missing key and for a JSON null, so both give "". Other values
		// are turned into text, so 5 gives "5".
		if (json == null || json.isNull(key))
			return "";
		return json.optString(key, "");
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** 拨打电话确认框，确认后拨号 */
	public static Dialog showCallDialog(final Context context, String message, final String mobile) {
		final AlertDialog dialog = showCustomDialog(context, message);
		Button ok = (Button) dialog.findViewById(R.id.btn_common_bottom_ok);
		ok.setText(R.string.call);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only opens the dialer with the number filled in. The new-task flag
				// lets this start from a context that is not an activity.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return dialog;
	}

	/** 通用确认框：标题 + 上方确认键 + 下方确定/取消键（取消即关闭） */
	public static AlertDialog showCustomDialog(Context context, String title) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// An AlertDialog installs its own layout when first shown, so the custom layout is set
		// after show, and the views looked up below exist only from then on.
		dialog.show();
		dialog.setContentView(R.layout.common_dialog);
		((TextView) dialog.findViewById(R.id.tv_common_title)).setText(title);
		dialog.findViewById(R.id.btn_common_bottom_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/** 带输入框的通用对话框 */
	public static Dialog showCustomInputDialog(Context context, String title) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.common_input_dialog);
		((TextView) dialog.findViewById(R.id.tv_common_title)).setText(title);
		dialog.findViewById(R.id.btn_common_bottom_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	public static boolean isCellphone(String str) {
		// Exactly 11 digits starting with 1: 13800000001 passes and 1381234 fails.
		return str != null && Pattern.matches("^1\\d{10}$", str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "1.0";
		}
	}

	public static String getPhotoFileName() {
		// The name has one-second precision, so two calls in the same second give the same name.
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
	}

	public static String getVideoFileName() {
		return new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
	}

	/** 拍照到指定文件（先建好它的目录，相机不会建） */
	public static Intent getPicFromCapture(Context context, File out) {
		out.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		return intent;
	}

	/** 裁剪图片并存到 uri：returnData 为真时裁剪 uri 处已有的照片（并从 data 返回位图），为假时先从图库选一张（先建好 uri 的目录） */
	public static Intent pictureCrop(Uri uri, int width, int height, boolean returnData) {
		if (!returnData)
			new File(uri.getPath()).getParentFile().mkdirs();
		Intent intent = returnData ? new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
				: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("crop", "true");
		// The aspect and output extras both take width and height, so 200 by 100 asks for a 2:1
		// crop of exactly 200x100.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", returnData);
		return intent;
	}

	/** 裁剪图片并输出到 out */
	public static Intent getPictureIntent(Uri src, Uri out, int width, int height) {
		// Later putExtra calls replace values under the same keys, so src stays the crop input
		// while the output moves to out and no bitmap comes back in the result.
		return pictureCrop(src, width, height, true).putExtra(MediaStore.EXTRA_OUTPUT, out).putExtra("return-data", false);
	}

	/** 把位图按质量存为 path 目录（path 为空时用临时图片目录）下的 name.jpg，返回文件路径，失败返回 null */
	public static String saveLocalPic(String path, String name, int quality, Bitmap bitmap) {
		try {
			File dir = new File(isEmptyString(path) ? FileManager.SDPATH_TEMP_IMAGE : path);
			// A path naming an existing file is replaced by its folder. An empty path with name
			// 123 writes 123.jpg in the temporary image folder.
			if (dir.isFile())
				dir = dir.getParentFile();
			dir.mkdirs();
			File f = new File(dir, name + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 压缩图片到临时目录，返回新路径，失败返回 null */
	public static String getImage(String path) {
		Bitmap bitmap = ImageUtils.getSuitableBitmap(path);
		if (bitmap == null)
			return null;
		return saveLocalPic(FileManager.SDPATH_TEMP_IMAGE, String.valueOf(System.currentTimeMillis()), 90, bitmap);
	}

	public static void clearCache(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(new File(FileManager.SDPATH_TEMP_IMAGE));
	}

	static void deleteChildren(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Subfolders are emptied first because File.delete does not remove a non-empty folder.
			// listFiles gives null for a non-folder or a read error, which ends the recursion.
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}

	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 秒或毫秒时间戳显示为 MM-dd HH:mm，其他原样返回 */
	public static String displayTime(String ct) {
		if (isEmptyString(ct))
			return "";
		try {
			long t = Long.parseLong(ct);
			// Values below 100000000000 are taken as seconds: a 10-digit value is multiplied by
			// 1000, and a 13-digit millisecond value is kept. Formatting uses the default time
			// zone.
			if (t < 100000000000L)
				t *= 1000;
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(t));
		} catch (NumberFormatException e) {
			return ct;
		}
	}

	public static String getCurrentDate() {
		return CalendarUtil.getNowTime("yyyy-MM-dd");
	}

	/** 可被 new Date(String) 解析的当前时间 */
	public static String getCurrentDateFormat2() {
		return CalendarUtil.getNowTime("yyyy/MM/dd HH:mm:ss");
	}

	/** 把日期文本（秒级时间戳或 yyyy-MM-dd HH:mm:ss）转为 yyyy-MM-dd */
	public static String getDateFormatString(String date) {
		if (isEmptyString(date))
			return "";
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(date) * 1000));
		} catch (NumberFormatException e) {
			// Non-numeric text keeps its first 10 characters, which are the yyyy-MM-dd part of
			// yyyy-MM-dd HH:mm:ss; shorter text is returned whole.
			return date.length() > 10 ? date.substring(0, 10) : date;
		}
	}

	/** 考勤日期参数 yyyy-MM-dd */
	public static String getDateStrng() {
		return getCurrentDate();
	}

	/** 职务：0 家长 1 老师 2 保健医 3 副园长 4 园长，其余为家长 */
	public static String getPositionString(Context context, int position) {
		String[] names = context.getResources().getStringArray(R.array.positions);
		// Index 0, a negative index, or one at or past the array length all give names[0].
		return position > 0 && position < names.length ? names[position] : names[0];
	}

	/** 本机是否有可播放视频的应用 */
	public static boolean isHaveLocalPlayVideo(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file:///sdcard/a.mp4"), "video/*");
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** JPush 标签与别名：字母、数字、下划线、汉字 */
	public static boolean isValidTagAndAlias(String s) {
		// Besides CJK ideographs, digits, letters and underscore, the class admits @ ! # $ & * + =
		// . | and -. Empty text fails because of the +.
		return s != null && Pattern.matches("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|-]+$", s);
	}

	public static boolean transformBoolean(String s) {
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}

	/** 相对地址的头像补全为完整地址 */
	public static String transformHeadUrl(String url) {
		// Values starting with http also cover https and stay as they are. A missing leading slash
		// is added, so img/a.png and /img/a.png both become GET_API + /img/a.png.
		if (isEmptyString(url) || url.startsWith("http"))
			return url;
		return net.obbelor.teacher.http.HttpConstants.GET_API + (url.startsWith("/") ? "" : "/") + url;
	}
}
