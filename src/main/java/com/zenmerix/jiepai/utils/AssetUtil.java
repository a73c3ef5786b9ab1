/*
 * Reads a whole asset file into a string by copying it in 4096-byte chunks into an in-memory
 * buffer.
 */
package com.zenmerix.jiepai.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

    /**
     * The whole asset as UTF-8 text, or "" when it can't be read.
     */
    public static String getString(String fileName, Context context) {
        // Try-with-resources closes the asset stream on both the return path and the exception
        // path.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // To a caller, a missing or unreadable asset looks the same as an empty one.
            return "";
        }
    }
}
