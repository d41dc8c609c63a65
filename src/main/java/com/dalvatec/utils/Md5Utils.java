/*
 * Computes a file's MD5 digest by streaming the file through a DigestInputStream. md5Hex formats
 * that digest with FormatUtils.bytesToHex.
 */
package com.dalvatec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String desTransformation = "DES/ECB/NoPadding";

    public static String tripleDesTransformation = "DESede/ECB/NoPadding";

    public static String aesTransformation = "AES/ECB/NoPadding";
    public static String md5Hex(File file){
        return FormatUtils.bytesToHex(md5Digest(file));
    }
    /**
     * Returns the 16-byte MD5, or null for a null file, a missing file or a read error. Reading in
     * 256 KB chunks updates the digest as the data passes through, which is why the loop body is
     * empty.
     */
    public static byte[] md5Digest(File file) {
        byte[] result = null;
        if (file != null) {
            FileInputStream fis = null;
            DigestInputStream dis;
            try {
                fis = new FileInputStream(file);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                dis = new DigestInputStream(fis, digest);
                int MAXBUF = 256 * 1024;// 262144bytes
                byte[] buffer = new byte[MAXBUF];
                while (dis.read(buffer) > 0) ;
                digest = dis.getMessageDigest();
                result = digest.digest();
            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(fis);
            }
        }
        return result;
    }
}
