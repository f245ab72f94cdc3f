/*
 * Downloads the image named by an intent's "url" extra into the app's cache directory, under a
 * name made by the hash-code file name generator, so a later request for the same URL finds the
 * file and skips the network. As an IntentService, onHandleIntent runs on a worker thread and
 * takes queued intents one at a time. Bytes go first to a ".part" file, which is renamed to the
 * final name only when the byte count matches the reported length, or when no length was sent.
 * Nothing happens when NetWorkUtils reports no connection.
 */
package net.obbelor.teacher.utils;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.obbelor.teacher.R;

public class PicDownloadService extends IntentService {

    private File tempFile = null;
    private static int FILESIZE = 1024;
    private InputStream inputStream;
    private OutputStream outputstream;
    private String url;
    private boolean flag = true;
    private String fileName = "";

    public PicDownloadService() {
        super("PicDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashCodeFileNameGenerator fileNameGenerator = new HashCodeFileNameGenerator();
        url = intent.getStringExtra("url");
        // The same URL always gives the same name, and that is what makes the exists() check below
        // a cache hit.
        fileName = fileNameGenerator.generate(url);
        boolean bConnect = NetWorkUtils.isNetConnect(getApplicationContext());
        if (bConnect) {
            File cacheDir = StorageUtils.getIndividualCacheDirectory(getApplicationContext());
            long currentus = 0;
            long fileSize = 0;
            HttpURLConnection conn = null;
            boolean bClose = false;
            File partFile = null;
            try {
                tempFile = new File(cacheDir, fileName);
                // A file already in the cache ends the work without opening a connection.
                if (tempFile != null && tempFile.exists() && tempFile.isFile()) {
                    bClose = true;
                } else {
                    URL masterUrl = new URL(url);
                    conn = (HttpURLConnection) masterUrl.openConnection();
                    // Connecting gives up after 10 s and a stalled read after 60 s; both surface
                    // as exceptions, which the catch below handles.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(60000);
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length. Turning it into
                    // 0 lets it pass the space check below and turns off the length check after
                    // the copy.
                    fileSize = conn.getContentLength();
                    if (fileSize == -1) {
                        fileSize = 0;
                    }

                    if (fileSize < FileManager.getAvailableStore(cacheDir.getAbsolutePath())) {
                        inputStream = conn.getInputStream();
                        partFile = new File(cacheDir, fileName + ".part");
                        outputstream = new FileOutputStream(partFile);
                        final byte[] buffer = new byte[FILESIZE];
                        int readCount = 0;
                        currentus = 0;

                        while (flag) {
                            readCount = inputStream.read(buffer);
                            if (readCount <= 0) {
                                break;
                            }
                            currentus += readCount;
                            // write
                            outputstream.write(buffer, 0, readCount);

                        }
                        outputstream.close();
                        // Example: with a reported length of 2048, reading 2048 bytes renames the
                        // part file to the final name. Reading 2000 bytes deletes it without
                        // trying the rename, and a failed rename also deletes it.
                        if ((fileSize > 0 && currentus != fileSize) || !partFile.renameTo(tempFile)) {
                            partFile.delete();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.SD_card_storage_space,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                // The partial file is removed so that it is not left behind in the cache.
                e.printStackTrace();
                if (partFile != null) {
                    if (partFile.exists()) {
                        partFile.delete();
                    }
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (bClose) {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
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
    }

}
