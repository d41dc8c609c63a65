/*
 * Re-encodes images as JPEG under a byte limit and writes bitmaps to files. compressToFile decodes
 * a path, lowers quality until the output fits and overwrites that same path. saveBitmap writes a
 * given bitmap at quality 100 to a file created through FileUtils.createFile. Either method can
 * recycle the bitmap afterwards, after which it must not be drawn or reused.
 */
package com.dalvatec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {


    /**
     * Quality drops by 10 from 100, so at most eleven encodes run. If even quality 0 exceeds
     * destSize, those bytes are still written. The original file is replaced. Returns the path on
     * success, and null for an empty path, a non-positive size, an undecodable file or a write
     * failure.
     */
    public static String compressToFile(String path, long destSize, boolean destroyBitmap) {
        if (TextUtils.isEmpty(path) || destSize <= 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length > destSize && quality > 0) {
            // Drops the previous attempt so that each size check measures a single encode.
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        if (quality < 0) {
            return null;
        }
        boolean written = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
        if (destroyBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return written ? path : null;
    }

    private static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /**
     * Returns false without writing for a null or zero-sized bitmap, or when dest cannot be
     * created as a file. The bitmap is recycled only if compress returned without an exception.
     */
    public static boolean saveBitmap(Bitmap bitmap, File dest, Bitmap.CompressFormat cf, boolean destroy) {
        boolean result = false;
        if (!isInvalid(bitmap) && FileUtils.createFile(dest)) {
            System.out.println(bitmap.getWidth() + ", " + bitmap.getHeight());
            BufferedOutputStream bos = null;
            try {
                bos = new BufferedOutputStream(new FileOutputStream(dest));
                result = bitmap.compress(cf, 100, bos);
                if (destroy && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(bos);
            }
        }
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String dest, Bitmap.CompressFormat cf) {
        return saveBitmap(bitmap, FileUtils.toFile(dest), cf, false);
    }
}
