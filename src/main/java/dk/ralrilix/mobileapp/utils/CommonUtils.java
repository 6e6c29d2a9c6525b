/*
 * Static helpers that copy an application asset or a file into a target file. Both open the two
 * streams and hand them to one shared copy loop, closing them in finally blocks even when the copy
 * throws.
 */
package dk.ralrilix.mobileapp.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {

    public static void copyAssetToFile(Context cnt, String assetName, File file) throws IOException {
        AssetManager mngr = cnt.getAssets();
        InputStream src = null;
        OutputStream dest = null;
        try {
            src = mngr.open(assetName);
            // FileOutputStream truncates an existing file, so the target is overwritten.
            dest = new FileOutputStream(file);
            copyStream(src, dest);
        } finally {
            if (src != null) {
                src.close();
            }
            if (dest != null) {
                dest.flush();
                dest.close();
            }
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // A missing source is a silent no-op, not an error.
        if (!from.exists()){
            return;
        }
        to.createNewFile();
        InputStream src = null;
        OutputStream dest = null;
        try {
            src = new FileInputStream(from);
            dest = new FileOutputStream(to);
            copyStream(src, dest);
        } finally {
            if (src != null) {
                src.close();
            }
            if (dest != null) {
                dest.flush();
                dest.close();
            }
        }
    }

    private static void copyStream(InputStream src, OutputStream dest) throws IOException {
        // Reads up to 8 KiB at a time and writes exactly the count read, so a final chunk of 300
        // bytes writes only those 300; -1 marks end of stream.
        byte[] buffer = new byte[8 * 1024];
        int bytesActuallyRead = 0;
        while (bytesActuallyRead != -1) {
            bytesActuallyRead = src.read(buffer);
            if (bytesActuallyRead != -1) {
                dest.write(buffer, 0, bytesActuallyRead);
            }
        }
    }
}
