/*
 * Downloads one URL over HttpURLConnection into a file under the app's private files directory,
 * then unzips it, all on its own thread once start() is called. The constructor splits
 * saveLocation into a directory and a file name. run() opens the connection, creates the
 * directory, copies the body in 1024-byte chunks and closes both streams before unzipping.
 * cancel() may be called from another thread and is checked between chunks. Every callback call is
 * made on this worker thread, so a receiver that touches views has to post to the UI thread
 * itself.
 */
package net.lanrelor.zldd_student.thread;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lanrelor.zldd_student.base.CommonCallback;
import net.lanrelor.zldd_student.util.FileStorage;
import net.lanrelor.zldd_student.util.Unzip;

/**
 * Downloads fileUrl into the app's files directory at saveLocation, unzips it, then calls
 * callback.onSuccess(null). Every failure before that calls callback.onFail and returns early.
 */
public class FileDownloadThread extends Thread {
    private static final String TAG = FileDownloadThread.class.getSimpleName();
    private String fileUrl;
    private String saveLocation;
    private String saveDir;
    private String saveFileName;
    private Context context;
    /**
     * Written by cancel() from another thread and read in the copy loop; volatile makes that write
     * visible to the loop without locking.
     */
    private volatile boolean _cancelled = false;
    private CommonCallback callback;

    public FileDownloadThread(Context context, String saveLocation, String fileUrl, CommonCallback callback) {
        this.context = context;
        this.saveLocation = saveLocation;
        this.fileUrl = fileUrl;
        // saveLocation must contain a '/': with none, i is -1 and substring(0, -1) throws. For
        // "lessons/a/pack.zip", saveDir is "lessons/a" and saveFileName is "pack.zip".
        int i = saveLocation.lastIndexOf("/");
        saveDir = saveLocation.substring(0, i);
        saveFileName = saveLocation.substring(i + 1);
        this.callback = callback;
        Log.i(TAG, "FileDownloadThread: 存储目录：" + saveDir + ", 存储文件名：" + saveFileName);
    }

    public void cancel() {
        _cancelled = true;
    }

    @Override
    public void run() {
        URL url;
        try {
            url = new URL(fileUrl);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(-1, e.toString());
            return;
        }

        HttpURLConnection conn;

        InputStream inputStream;
        int totalLength;
        int writtenLength = 0;
        FileOutputStream outputStream;
        byte[] data = new byte[1024];
        int len;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            // This is -1 when the server sends no length; the value is only logged.
            totalLength = conn.getContentLength();
            Log.i(TAG, "run: 长度：" + totalLength);
            inputStream = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(-1, e.toString());
            return;
        }

        try {
            // saveDir is resolved against getFilesDir(), not used as an absolute path.
            File saveDirFile = new File(context.getFilesDir(), saveDir);
            // The boolean result is ignored; if the directory is still missing, FileOutputStream
            // fails with FileNotFoundException below.
            saveDirFile.mkdirs();
            File saveFile = new File(saveDirFile, saveFileName);
            outputStream = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            conn.disconnect();
            callback.onFail(-1, e.toString());
            return;
        }

        while (true) {
            try {
                // read returns -1 at end of stream, which reaches the else branch and ends the
                // loop.
                len = inputStream.read(data);
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                conn.disconnect();
                callback.onFail(-1, e.toString());
                return;
            }
            writtenLength += len;
            Log.i(TAG, "run: " + writtenLength + " bytes written.");
            if (len > 0) {
                try {
                    outputStream.write(data, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                    conn.disconnect();
                    callback.onFail(-1, e.toString());
                    return;
                }
            } else {
                break;
            }
            // A cancel takes effect only after the current chunk is written; leaving here still
            // runs the close, unzip and onSuccess steps below.
            if (_cancelled) {
                break;
            }
        }

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(-1, e.toString());
            return;
        }

        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFail(-1, e.toString());
            return;
        }

        Log.i(TAG, "run: 下载完毕，开始解压");
        // Runs only after the output stream is closed, so the archive on disk is complete.
        Unzip.unzip(context, saveLocation);
        Log.i(TAG, "run: 解压完成");

        Log.i(TAG, "run: 文件列表：" + FileStorage.listFile(context, saveDir).toString());

        callback.onSuccess(null);
    }
}
