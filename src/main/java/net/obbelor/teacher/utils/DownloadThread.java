/*
 * Downloads one voice attachment over a given HttpURLConnection into the voice cache folder. Data
 * goes to a ".temp" file first and is renamed to the final name only when the read loop ends with
 * flag still true, so a partial download never takes the final name. On both the finished and
 * stopped paths the callback then receives the final local path, and the finally block closes the
 * connection and streams on every path.
 */
package net.obbelor.teacher.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import net.obbelor.teacher.entities.DownloadAttachment;

public class DownloadThread extends Thread {

	/**
	 * 下载完成回调接口
	 */
	public interface HandlerInterface {
		public void getMiediaPlayerLocalPath(String path);
	}

	HandlerInterface interfaceHandler;
	private Handler handler;
	private String attachment;// 文件请求路径
	private HttpURLConnection conn;
	private InputStream inputStream;
	private OutputStream outputstream;
	private File temp = null;
	/**
	 * The read loop continues while this is true; a false value ends it and counts as a failed
	 * download.
	 */
	private boolean flag = true;
	/**
	 * Bytes read per loop pass.
	 */
	private static int FILESIZE = 1024;// 缓冲区大小
	String amrName;

	public DownloadThread(String attachment, HttpURLConnection conn,
			HandlerInterface interfaceHandler, String amrName) {
		this.attachment = attachment;
		this.interfaceHandler = interfaceHandler;
		this.conn = conn;
		this.amrName = amrName;
	}

	@SuppressWarnings("unused")
	public void run() {
		try {
			FileManager filemanager = null;
			try {
				// Creates the cache folder when missing; when a file named amrName already exists
				// there, nothing is downloaded, no message is sent and the callback is not called.
				filemanager = new FileManager();
				// 缓存目录不存在则创建
				if (!filemanager
						.isFileExist(FileManager.SDPATH_TEMP_VOICE)) {
					filemanager.createVoiceSDDir();
				}
				// 已经缓存了，不再下载
				if (filemanager.isFileExist(
						FileManager.SDPATH_TEMP_VOICE, amrName)) {
				} else {
					conn.setReadTimeout(20 * 1000);// 数据读取超时
					// After connecting, an unknown content length (-1) is treated as 0, so the
					// space check below passes.
					conn.connect();
					// 读取大小
					long fileSize = conn.getContentLength();
					// 大小未知时按0处理
					if (fileSize == -1)
						fileSize = 0;
					// 如果文件小于SD卡可用空间
					if (fileSize < FileManager.getAvailableStore(
							FileManager.SDPATH)) {
						inputStream = conn.getInputStream();
						String filePath = FileManager.SDPATH_TEMP_VOICE
								+ amrName;

						temp = new File(filePath + ".temp");
						outputstream = new FileOutputStream(temp);
						byte buffer[] = new byte[FILESIZE];
						long downLoadFileSize = 0;
						int length;
						// 读取大小
						while (flag
								&& (length = inputStream.read(buffer)) > 0) {
							downLoadFileSize += length;
							// 写入输出流
							outputstream.write(buffer, 0, length);
							// Pauses 100 ms after each chunk of at most 1024 bytes, which holds
							// the rate to roughly 10 KB per second.
							sleep(100);
						}
						// 未下载完成就退出了,下载失败
						if (!flag) {
							sendMessage(3, downLoadFileSize, fileSize,
									filePath);
							// 删除临时文件
							if (temp != null && temp.exists()) {
								temp.delete();
							}
							// interrupted() only reads and clears this thread's interrupt status.
							interrupted();
						} else {
							File copyFile = new File(filePath);
							// The temp file gets the final name only here, after the whole stream
							// was read.
							temp.renameTo(copyFile);
							sendMessage(4, downLoadFileSize, fileSize,
									filePath);
						}
						if(interfaceHandler!=null){
							interfaceHandler
							.getMiediaPlayerLocalPath(FileManager.SDPATH_TEMP_VOICE
									+ amrName);
						}
						return;
					} else {
						// Code 5 reports that the file does not fit in the available storage.
						sendMessage(5, 0, 0, "");
						return;
					}
				}
			} catch (Exception e) {
				Log.d("", "", e);
				if (temp != null && temp.exists()) {
					temp.delete();
				}
				// Any exception deletes a partial temp file and reports code -4.
				sendMessage(-4, 0, 0, "");
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// 关闭数据流
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
			if (outputstream != null) {
				try {
					outputstream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 发送信息到回调接口
	 * 
	 * @param i
	 *            返回码 3:下载失败,4:下载成功,5:存储空间不足,-4:异常
	 * @param current
	 *            当前下载字节数
	 * @param size
	 *            所需文件字节数大小
	 * @param path
	 *            本地路径
	 */
	public void sendMessage(int i, long current, long size, String path) {
		// Nothing is sent while handler is null; obj carries a DownloadAttachment with the byte
		// counts and path.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = i;
			DownloadAttachment downAttach = new DownloadAttachment();
			downAttach.setCurrent(current);
			downAttach.setSize(size);
			downAttach.setPath(path);
			message.obj = downAttach;
			handler.sendMessage(message);
		}

	}
}
