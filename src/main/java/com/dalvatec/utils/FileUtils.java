/*
 * File-system helpers that report success as a boolean instead of throwing. The String overloads
 * convert through toFile, so a null or empty path acts as a null File and fails the checks.
 * writeStream, mergeFiles and writeText call createFile first, which makes missing parent
 * directories through ensureDirectory. Copies stream through writeStream, and files are deleted
 * through safeDelete, which renames before deleting. downloadFile fetches a URL with OkHttp into a
 * path, and copyToCameraDir copies a file into the public DCIM/Camera folder.
 */
package com.dalvatec.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUtils {

    public static File toFile(String path) {
        return StringUtils.isEmpty(path) ? null : new File(path);
    }

    public static boolean exists(File file) {
        return file == null ? false : file.exists();
    }

    public static boolean copyFile(File src, File target) {
        return copyFileInternal(src, target, false);
    }

    /**
     * Refuses a missing or non-file source, and a target equal to the source. An existing target
     * file is deleted before copying, even if the copy then fails. With deleteSrc the result is
     * that of safeDelete, so a copy whose source cannot be removed reports false.
     */
    private static boolean copyFileInternal(File src, File target, boolean deleteSrc) {
        boolean flag = false;
        if (src != null && target != null && !src.equals(target)
                && src.exists() && src.isFile()) {
            if (target.exists() && target.isFile()) {
                target.delete();
            }
            if (target.getParentFile() == null || ensureDirectory(target.getParentFile())) {
                try {
                    // writeStream closes the FileInputStream in every case, so no close is needed
                    // here.
                    if (writeStream(target, new FileInputStream(src), false)) {
                        flag = true;
                        if (deleteSrc) {
                            flag = safeDelete(src);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Closes is in all cases unless target is null. With append false the file is overwritten.
     */
    public static boolean writeStream(File target, InputStream is, boolean append) {
        if (target == null || is == null) {
            return false;
        }
        if (!createFile(target)) {
            IoUtils.closeQuietly(is);
            return false;
        }
        boolean flag = false;
        OutputStream os = null;
        try {
            // Appending keeps the existing bytes; otherwise FileOutputStream truncates the file
            // that createFile made sure exists.
            os = new BufferedOutputStream(new FileOutputStream(target, append));
            int b;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1. A read error leaves a partial file and
            // returns false.
            while ((b = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, b);
            }
            flag = true;
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IoUtils.closeQuietly(is, os);
        }
        return flag;
    }

    /**
     * Concatenates the sources in list order into target, truncating it first; for example,
     * sources of 3 and 5 bytes give an 8-byte file. A missing or unreadable source stops the merge
     * with false and keeps the bytes written so far. A null or empty src returns false.
     */
    public static boolean mergeFiles(File target, List<String> src) {

        boolean flag = false;
        if (target != null && src != null && src.size() > 0) {
            if (createFile(target)) {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(target);
                    int bytesRead;
                    byte[] buffer = new byte[1024];

                    for (int i = 0; i < src.size(); ++i) {
                        // Each source stream is closed before the next one is opened, so only one
                        // input is held at a time.
                        FileInputStream inputStream = new FileInputStream(src.get(i));
                        try {
                            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            IoUtils.closeQuietly(inputStream);
                        }
                    }
                    flag = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Renames within the same parent directory. A name equal to the current one succeeds without
     * touching the disk. An existing file with the new name is never overwritten and gives false.
     */
    public static boolean renameFile(File target, String newName) {
        boolean flag = false;
        if (target != null && target.exists() && !StringUtils.isEmpty(newName)) {
            if (newName.equals(target.getName())) {
                flag = true;
            } else {
                File newFile = new File(target.getParent() + File.separator + newName);
                if (!newFile.exists()) {
                    flag = target.renameTo(newFile);
                }
            }
        }
        return flag;
    }

    /**
     * FileWriter uses the platform default charset; with append false the existing content is
     * replaced.
     */
    public static boolean writeText(File target, String text, boolean append) {

        boolean flag = false;
        if (target != null && text != null) {
            if (createFile(target)) {
                BufferedWriter writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(target, append));
                    writer.write(text);
                    flag = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(writer);
                }
            }
        }
        return flag;
    }

    public static boolean copyFile(String src, String target) {
        return copyFile(toFile(src), toFile(target));
    }

    public static boolean writeStream(String target, InputStream is, boolean append) {
        return writeStream(toFile(target), is, append);
    }

    public static boolean renameFile(String target, String newName) {
        return renameFile(toFile(target), newName);
    }

    public static boolean writeText(String target, String text, boolean append) {
        return writeText(toFile(target), text, append);
    }

    /**
     * Depth-first search that matches names case-insensitively and descends into every
     * subdirectory, so matching directories are returned as well as files. Returns null when root
     * is not an existing directory, otherwise a list that may be empty. The recursive call never
     * gets null because it is only made on directories. The order follows listFiles, which is
     * unspecified.
     */
    public static List<File> findFiles(File root, String filename) {
        List<File> result = null;
        if (root != null && isDirectory(root)) {
            result = new ArrayList<>();
            final File[] files = root.listFiles();
            if (files != null && files.length != 0) {
                for (File f : files) {
                    if (f.getName().equalsIgnoreCase(filename)) {
                        result.add(f);
                    }
                    if (f.isDirectory()) {
                        result.addAll(findFiles(f, filename));
                    }
                }
            }
        }
        return result;
    }

    public static boolean isDirectory(File file) {
        return exists(file) && file.isDirectory();
    }

    public static boolean isDirectoryPath(String path) {
        return exists(toFile(path));
    }

    /**
     * True if the directory already exists or mkdirs created it along with any missing parents. A
     * plain file at that path gives false.
     */
    public static boolean ensureDirectory(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.exists()) {
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    public static boolean createFile(String path) {
        return createFile(toFile(path));
    }

    public static List<File> findFiles(String path, String filename) {
        return findFiles(toFile(path), filename);
    }

    /**
     * Returns true for an already existing file as well, so callers cannot tell a new file from a
     * reused one. A target with no parent skips directory creation.
     */
    public static boolean createFile(File target) {
        boolean result = false;
        if (target != null) {
            if (target.exists()) {
                // target存在，判断是否为文件，避免target存在且为文件夹的情况
                result = target.isFile();
            } else if (target.getParentFile() == null || ensureDirectory(target.getParentFile())) {
                try {
                    result = target.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static boolean deleteRecursively(String target) {
        return deleteRecursively(toFile(target));
    }

    /**
     * 文件下载
     *
     * @param url      下载地址
     * @param filePath 文件路径
     * @return 是否下载成功
     */
    public static boolean downloadFile(String url, String filePath) {

        boolean status = false;
        if (TextUtils.isEmpty(url)) {
            return status;
        }
        // A new client is built on every call, so downloads share no connection pool.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        InputStream is = null;
        FileOutputStream fos = null;
        Response response = null;
        try {
            // execute is synchronous and blocks the calling thread until the response headers
            // arrive.
            response = client.newCall(request).execute();

            byte[] fileReader = new byte[8192];

            ResponseBody body = response.body();
            // Returning here still runs the finally block, which closes the response.
            if (!response.isSuccessful() || body == null) {
                return false;
            }

            is = body.byteStream();
            fos = new FileOutputStream(filePath);

            // 线程被中断时停止写入
            Thread thread = Thread.currentThread();
            // The interrupt flag is checked after each read of up to 8 KB. An interrupt ends the
            // loop and makes the result false, while the bytes already written stay in the file.
            while (true) {
                int read = is.read(fileReader);
                if (read == -1 || thread.isInterrupted()) {
                    break;
                }
                fos.write(fileReader, 0, read);
            }

            fos.flush();

            status = !thread.isInterrupted();
        } catch (IOException e) {
            // 下载失败，返回false
        } finally {
            IoUtils.closeQuietly(response);
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);
        }
        return status;
    }

    /**
     * Deletes children before the directory itself: files through safeDelete, subdirectories
     * recursively. A missing target counts as deleted. The first child that fails stops the walk
     * with false, and anything already removed stays gone.
     */
    public static boolean deleteRecursively(File target) {
        boolean flag = false;
        if (target != null) {
            if (!target.exists()) {
                flag = true;
            } else if (target.isDirectory()) {
                File[] list = target.listFiles();
                if (list != null && list.length != 0) {
                    for (File f : list) {
                        if (f.isFile()) {
                            if (!safeDelete(f)) {
                                return flag;
                            }
                        } else if (f.isDirectory()) {
                            if (!deleteRecursively(f)) {
                                return flag;
                            }
                        }
                    }
                }
                flag = target.delete();
            }
        }
        return flag;
    }

    public static boolean deleteFile(String path) {
        return safeDelete(toFile(path));
    }

    /**
     * Returns the text after the last separator; for example, "/a/b.jpg" gives "b.jpg". A path
     * without a separator, null or empty is returned as it is.
     */
    public static String getFileName(String path) {
        String fileName = path;
        if (!StringUtils.isEmpty(path)) {
            int pos = path.lastIndexOf(File.separator);
            if (pos != -1) {
                fileName = path.substring(pos + 1);
            }
        }
        return fileName;
    }

    /**
     * Renames the file to its absolute path followed by the current millisecond count, then
     * deletes that name. If the rename fails, the temporary name does not exist and false is
     * returned. A null file gives false, and a file that does not exist gives true.
     */
    public static boolean safeDelete(File file) {
        boolean delete = true;
        if (file != null && file.exists()) {
            File tempFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            //重命名文件
            file.renameTo(tempFile);
            //删除重命名后的文件
            delete = tempFile.delete();
        } else {
            delete = file != null && !file.exists();
        }
        return delete;
    }
    /**
     * Copies into DCIM/Camera with a fixed prefix on the file name; returns whether the copy worked.
     */
    public static  boolean copyToCameraDir(String  path){
        File cameraDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String dir = cameraDir + "/Camera/";
        // On devices that DeviceUtils picks out, when the DCIM folder does not exist, the /sdcard/
        // segment of its path is swapped for /sdcard-ext/.
        if (DeviceUtils.isZteDevice() && !cameraDir.exists()) {
            dir = cameraDir.getPath().replace("/sdcard/","/sdcard-ext/") + "/Camera/";
        }
        // The source file name is kept after the prefix; for example, /x/IMG_1.jpg is copied into
        // the Camera folder as the prefix followed by IMG_1.jpg. copyFile creates the folder if
        // needed and replaces an existing file of that name.
        String destPath = dir + "dalvatec_" + new File(path).getName();
        return FileUtils.copyFile(path, destPath);
    }
}
