/*
 * File helpers for reading text and bytes, creating, copying, deleting and sizing files and
 * directories, and downloading a URL to disk. The string-path variants go through toFile, which
 * maps an empty path to null, so they return null, false or "" without touching the disk. Failures
 * are printed or swallowed and reported as null or false returns rather than exceptions. The
 * reading and writing methods close their streams themselves, including streams passed in by the
 * caller.
 */
package com.zaltatro.dalvatec.utils;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUtils {

    public static File toFile(String uri) {
        return (StringUtils.isEmpty(uri) ? null : new File(uri));
    }

    public static String readFileText(File file, String encoding) {
        String result = null;
        if (file == null) return result;

        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // An empty encoding falls back to the platform default charset.
            if (StringUtils.isEmpty(encoding)) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            } else {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            }

            String s;
            // Lines are rejoined with "\r\n" and the final separator is removed, so a file
            // "a\nb\n" gives "a\r\nb". An empty file gives "", while an IOException, including a
            // missing file, gives null.
            while ((s = reader.readLine()) != null) {
                sb.append(s).append("\r\n");
            }
            if (sb.length() > 0) {
                result = sb.delete(sb.length() - 2, sb.length()).toString();
            } else {
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(reader);
        }

        return result;
    }

    public static String readText(InputStream is) {
        String result = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb = new StringBuilder();
            // Joins lines the same way as readFileText, always with the default charset; closing
            // the reader also closes is.
            reader = new BufferedReader(new InputStreamReader(is));

            String s;
            while ((s = reader.readLine()) != null) {
                sb.append(s).append("\r\n");
            }
            if (sb.length() > 0) {
                result = sb.delete(sb.length() - 2, sb.length()).toString();
            } else {
                result = sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.close(reader);
        }

        return result;
    }

    public static boolean exists(File path) {
        return (path != null && path.exists());
    }

    public static boolean isDirectory(File path) {
        return (exists(path) && path.isDirectory());
    }

    public static boolean mkdirs(File path) {
        if (path == null) return false;
        // An existing path counts as success only if it is a directory, so an existing regular
        // file makes this false.
        return (path.exists() ? path.isDirectory() : path.mkdirs());
    }

    public static boolean createFile(File path) {
        boolean result = false;
        if (path == null) return result;

        // An existing path is accepted only when it is a regular file. Otherwise the parent
        // directories are created first; a path with no parent, such as a bare relative name,
        // skips that step.
        if (path.exists()) {
            result = path.isFile();
        } else {
            if (path.getParentFile() == null || mkdirs(path.getParentFile())) {
                try {
                    result = path.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static boolean deleteFile(File file) {
        boolean result;
        // A missing file counts as already deleted and returns true; only null returns false here.
        if (file == null || !file.exists()) {
            result = (file != null && !file.exists());
            return result;
        }
        // The file is renamed to its absolute path plus the current milliseconds, and the renamed
        // file is deleted. The renameTo result is not checked, so if the rename fails the delete
        // targets a name that does not exist and returns false.
        File tmp = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(tmp);
        result = tmp.delete();
        return result;
    }

    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        // dir doesn't exist then return true
        if (!dir.exists()) return true;
        // dir isn't a directory then return false
        if (!dir.isDirectory()) return false;

        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            // Children are removed depth first, and the walk stops at the first failure, leaving
            // later entries in place.
            for (File file : files) {
                if (file.isFile()) {
                    if (!deleteFile(file)) return false;
                } else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        // The directory itself can only be removed once it is empty.
        return dir.delete();
    }

    public static boolean downloadFile(String urlAddress, String path) {
        boolean result = false;
        if (TextUtils.isEmpty(urlAddress)) return result;

        // execute() is synchronous and blocks the calling thread, and Android rejects network
        // calls on the main thread, so this has to run on a worker thread. A new client is built
        // on each call.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().get().url(urlAddress).build();
        Response response = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            response = client.newCall(request).execute();
            byte[] buffer = new byte[8192];
            int len;
            Thread thisThread = Thread.currentThread();
            ResponseBody responseBody = response.body();
            if (response.isSuccessful() && responseBody != null) {
                is = responseBody.byteStream();
                os = new FileOutputStream(path);
                while ((len = is.read(buffer)) != -1) {
                    // Interruption is checked between chunks. Breaking out here leaves a partial
                    // file, and the method still returns true.
                    if (thisThread.isInterrupted()) {
                        break;
                    }
                    os.write(buffer, 0, len);
                }
                os.flush();
            }
            // an unsuccessful response also counts as finished
            result = true;
        } catch (IOException e) {
            // download failed, result stays false
        } finally {
            CloseUtils.close(response);
            CloseUtils.close(is);
            CloseUtils.close(os);
        }

        return result;
    }

    /**
     * The input stream is closed here whenever file is not null; with append false, existing
     * content is replaced.
     */
    public static boolean writeStream(File file, InputStream in, boolean append) {
        boolean result = false;
        if (file == null || in == null) return result;

        // createFile makes any missing parent directories. If the path exists as a directory it
        // fails, and the input stream is still closed.
        if (createFile(file)) {
            OutputStream os = null;
            try {
                os = new BufferedOutputStream(new FileOutputStream(file, append));
                byte[] cache = new byte[1024];
                int num;
                while ((num = in.read(cache, 0, cache.length)) != -1) {
                    os.write(cache, 0, num);
                }
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(in, os);
            }
        } else {
            CloseUtils.close(in);
        }

        return result;
    }

    public static byte[] readFileBytesByPath(String filePath) {
        return readFileBytes(toFile(filePath));
    }

    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        if (file == null) return bytes;

        try {
            // readBytes closes the FileInputStream; a missing file is caught here and gives null.
            bytes = ConvertUtils.readBytes(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bytes;
    }

    public static String readFileText(String filePath, String encoding) {
        return readFileText(toFile(filePath), encoding);
    }

    public static String getFormattedDirSizeByPath(String dirpath) {
        return getFormattedDirSize(toFile(dirpath));
    }

    public static String getFormattedDirSize(File file) {
        String result = "";
        long dirSize = getDirSize(file);
        // A result of -1 from getDirSize marks a null, missing or non-directory path and maps to
        // an empty string.
        if (dirSize == -1L) return result;
        result = ConvertUtils.formatFileSize(dirSize);
        return result;
    }

    /**
     * Recursively sums file lengths; directory entries themselves add nothing. A directory holding
     * files of 1000 and 536 bytes totals 1536, which getFormattedDirSize formats as "1.5KB".
     */
    public static long getDirSize(File file) {
        long size = -1L;
        if (!isDirectory(file)) return size;
        size = 0L;

        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File f : files) {
                if (f.isDirectory()) {
                    size += getDirSize(f);
                } else {
                    size += f.length();
                }
            }
        }
        return size;
    }

    public static boolean deleteDirByPath(String path) {
        return deleteDir(toFile(path));
    }

    public static boolean createFileByPath(String filePath) {
        return createFile(toFile(filePath));
    }

    public static boolean copyFileByPath(String source, String target) {
        return copyFile(toFile(source), toFile(target));
    }

    public static boolean copyFile(File source, File target) {
        // delete false makes this a plain copy that keeps the source.
        return copyFileInternal(source, target, false);
    }

    private static boolean copyFileInternal(File source, File target, boolean delete) {
        // Refusing a source equal to the target keeps the copy from truncating the file it is
        // reading.
        boolean result = false;
        // 检查source和target是否有效
        if (source == null || target == null || source.equals(target)
                || !source.exists() || !source.isFile()) return result;
        // 检查target是否存在并且为文件, 存在则删除
        if (target.exists() && target.isFile()) {
            // The delete result is ignored, because writeStream opens the target with append false
            // and replaces its content anyway.
            target.delete();
        }
        // 检查target的父级文件夹是否存在, 不存在则创建
        if (target.getParentFile() != null && !mkdirs(target.getParentFile())) return result;

        try {
            // writeStream closes the source stream. With delete true, the copy only reports
            // success once the source has also been removed.
            if (writeStream(target, new FileInputStream(source), false)) {
                if (delete) {
                    if (!deleteFile(source)) return result;
                }
                result = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
}
