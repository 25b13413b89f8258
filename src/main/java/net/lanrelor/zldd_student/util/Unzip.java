/*
 * Expands a zip kept under the app's files directory into the folder beside it, streaming one
 * entry at a time through a shared 8 KB buffer. Files with the same name are overwritten, and the
 * archive itself stays on disk.
 */
package net.lanrelor.zldd_student.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip {

    private static final String TAG = "Unzip";

    /**
     * Extracts the zip at zipPath (relative to getFilesDir()) into the zip's own directory. A
     * failure is logged, not thrown.
     */
    public static void unzip(Context context, String zipPath) {
        File zipFile = new File(context.getFilesDir(), zipPath);
        File targetDir = zipFile.getParentFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent directories are made for each file, because an archive need not list its
                // directory entries first, or at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, so this copies just that
                    // entry before getNextEntry moves on.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // An error stops extraction, and entries written before it stay on disk.
            Log.e(TAG, "unzip: " + zipPath, e);
        }
    }
}
