package com.dalvatec.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the album or the camera for a fragment and turns the result into a file path.
 */
public class ImagePicker {

    /**
     * Where the camera writes the photo taken by takePhoto.
     */
    public static final String cameraImagePath = new File(Environment.getExternalStorageDirectory(),
            "dalvatec/.cache/image/camera.jpg").getPath();

    private static final int REQUEST_ALBUM = 0x2201;
    private static final int REQUEST_CAMERA = 0x2202;

    private final Fragment fragment;

    /**
     * A picker bound to one page: showPicker starts the album for it, handleResult reads the answer.
     */
    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public void showPicker() {
        pickFromAlbum(fragment, REQUEST_ALBUM);
    }

    /**
     * The picked image's path, or null when the result is not this picker's or was cancelled.
     */
    public String handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (requestCode == REQUEST_ALBUM) {
            return getPathFromIntent(fragment.getActivity(), data);
        }
        return requestCode == REQUEST_CAMERA ? cameraImagePath : null;
    }

    public static void pickFromAlbum(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The result comes back with no data; the photo is then at cameraImagePath.
     */
    public static void takePhoto(Fragment fragment, int requestCode) {
        File file = new File(cameraImagePath);
        file.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of the image picked from the album, or null when the result has none. A
     * content URI without a file path is copied into the app's cache first.
     */
    public static String getPathFromIntent(Activity activity, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            input = activity.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
            output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(input, output);
        }
    }
}
