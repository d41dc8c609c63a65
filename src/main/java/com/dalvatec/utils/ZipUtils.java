/*
 * Extracts a zip archive into a directory, optionally keeping only entries whose name contains a
 * given text. Each entry's target path is checked against the canonical output directory before
 * anything is written, and the archive is closed on every path.
 */
package com.dalvatec.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * the unzip jobs, and could filter the files those want to be processed.
 */
public class ZipUtils {

    /**
     * @param zipFile      null returns null
     * @param outDirectory null returns null
     * @param extra        only unzip the file whose name contains [extra]
     */
    public static List<File> unzipFiltered(File zipFile, File outDirectory, String extra) throws IOException {
        if (zipFile == null || outDirectory == null) {
            return null;
        }

        // Collects the target File of every kept entry, directories included, in archive order. A
        // failure to create a file or directory returns null and leaves entries already written on
        // disk.
        List<File> files = new ArrayList<>();
        String outDirectoryPath = outDirectory.getCanonicalPath();
        ZipFile zip = new ZipFile((zipFile));
        try {
        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // An empty or null extra keeps every entry; otherwise the test is a case-insensitive
            // substring match on FileUtils.getFileName of the entry name.
            if (!StringUtils.isEmpty(extra) && !FileUtils.getFileName(name).toLowerCase().contains(extra.toLowerCase())) {
                continue;
            }
            String outputPathName = outDirectory + File.separator + name;
            File targetFile = new File(outputPathName);
            // A name such as ../x resolves outside the output directory, so extraction stops with
            // an IOException.
            if (!isInsideDirectory(targetFile, outDirectoryPath)) {
                throw new IOException("Zip entry is outside of the target directory: " + name);
            }
            files.add(targetFile);
            if (!entry.isDirectory()) {  // if that entry is not a directory, then it's a file.
                if (!FileUtils.createFile(targetFile)) { // if create the specify file fails
                    return null;
                }
                BufferedInputStream input = null;
                BufferedOutputStream output = null;
                try {
                    input = new BufferedInputStream(zip.getInputStream(entry));
                    output = new BufferedOutputStream(new FileOutputStream(targetFile));
                    int readBytes;
                    // Copies in 1 KB chunks; both streams are closed even when a read or write
                    // fails.
                    byte[] buffer = new byte[1024];
                    while (-1 != (readBytes = input.read(buffer))) {
                        output.write(buffer, 0, readBytes);
                    }
                } finally {
                    IoUtils.closeQuietly(input, output);
                }
            } else {
                if (!FileUtils.ensureDirectory(targetFile)) {
                    return null;
                }
            }
        }

        return files;
        } finally {
            zip.close();
        }
    }

    private static boolean isInsideDirectory(File file, String directoryPath) throws IOException {
        String filePath = file.getCanonicalPath();
        // The separator suffix keeps a sibling such as /out2 from matching /out; the directory
        // itself also counts as inside.
        String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
        return filePath.equals(directoryPath) || filePath.startsWith(prefix);
    }

    /**
     * True unless unzipFiltered returned null, so null arguments also give false.
     */
    public static boolean unzip(File zipFile, File outDirectory) throws IOException {
        return unzipFiltered(zipFile, outDirectory, null) != null;
    }
}
