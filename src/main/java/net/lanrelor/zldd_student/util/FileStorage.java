/*
 * Writes strings as UTF-8 bytes and reads them back whole, with no state shared between calls.
 * saveFile replaces an existing file, and its parent directory must already exist.
 */
package net.lanrelor.zldd_student.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text files under the app's files directory. Every path is relative to getFilesDir().
 */
public class FileStorage {

    public static void saveFile(Context context, String path, String content) throws IOException {
        // Opening the stream truncates an existing file. try-with-resources closes it even if
        // write throws.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), path))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static String loadFile(Context context, String path) throws IOException {
        File file = new File(context.getFilesDir(), path);
        // The buffer is sized from the file length up front. A missing file gives length 0, and
        // then FileInputStream throws FileNotFoundException.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so the loop goes on until the buffer is
            // full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The names in the directory; an empty list when it is missing.
     */
    public static List<String> listFile(Context context, String dir) {
        String[] names = new File(context.getFilesDir(), dir).list();
        // When the directory exists, the names come back as a fixed-size list backed by the array,
        // in the order File.list gives, which has no guaranteed order.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }
}
