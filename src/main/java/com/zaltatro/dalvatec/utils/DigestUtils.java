/*
 * Computes MD5 digests of strings, byte arrays and files, returned as raw bytes or uppercase hex.
 * Every byte path ends in digest or digestFile. The hex methods pass the result through
 * ConvertUtils.bytesToHex, so a failed digest (null) comes back as "" rather than null.
 */
package com.zaltatro.dalvatec.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    public static String desTransformation = "DES/ECB/NoPadding";

    public static String desedeTransformation = "DESede/ECB/NoPadding";

    public static String aesTransformation = "AES/ECB/NoPadding";

    /**
     * 获取文件md5
     */
    public static String md5File(File file) {
        return ConvertUtils.bytesToHex(digestFile(file));
    }

    /**
     * 执行md5算法
     *
     * @param str     原文
     * @return 摘要
     */
    public static String md5String(String str) {
        // getBytes() uses the platform default charset, so how non-ASCII text hashes depends on
        // that setting.
        return md5Hex(str.getBytes());
    }


    /**
     * 执行md5算法
     *
     * @param str     原文
     * @param pepper  盐
     * @return 摘要
     */
    public static String md5Concat(String str, String pepper) {
        // The pepper is appended before hashing: str "a" with pepper "b" gives the MD5 of "ab".
        return ConvertUtils.bytesToHex(md5Bytes((str + pepper).getBytes()));
    }

    /**
     * md5摘要
     *
     * @param data 输入数据
     */
    public static String md5Hex(byte[] data) {
        return ConvertUtils.bytesToHex(md5Bytes(data));
    }
    /**
     * Returns null for null data or an unavailable algorithm; the whole array is fed in one
     * update.
     */
    private static byte[] digest(byte[] data, String algorithm) {
        byte[] result = null;
        if (data != null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
                messageDigest.update(data);
                result = messageDigest.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 执行md5算法
     *
     * @param file     文件
     *
     * @return 摘要
     */
    public static byte[] digestFile(File file) {
        byte[] digestInBytes = null;

        if (file != null) {
            FileInputStream fis = null;
            try {
                MessageDigest msgDigest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                // The DigestInputStream updates the digest as bytes are read, so the loop only has
                // to drain the file in 256 KB reads. A missing or unreadable file yields null, and
                // the stream is closed in finally.
                DigestInputStream dis = new DigestInputStream(fis, msgDigest);
                byte[] buffer = new byte[256 * 1024];
                while (dis.read(buffer) > 0) ;
                digestInBytes = dis.getMessageDigest().digest();

            } catch (NoSuchAlgorithmException | IOException e) {
                e.printStackTrace();
            } finally {
                CloseUtils.close(fis);
            }
        }

        return digestInBytes;
    }

    /**
     * md5摘要
     *
     * @param data 输入数据
     */
    public static byte[] md5Bytes(byte[] data) {
        return digest(data, "MD5");
    }
}
