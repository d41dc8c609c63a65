package com.dalvatec.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs one shell command and collects its exit code and standard output.
 */
public class ShellUtils {

    public static class ShellResult {
        /** -1 when the shell could not be started or was interrupted. */
        public int exitCode = -1;
        /** The output lines joined by '\n', or null when there was none. */
        public String output;
    }

    /**
     * Runs cmd through "su" when root is set, else through "sh".
     */
    public static ShellResult execute(String cmd, boolean root) {
        ShellResult result = new ShellResult();
        Process process = null;
        DataOutputStream input = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(root ? "su" : "sh");
            // Standard error is read and dropped on its own thread, so a full pipe never blocks
            // the shell.
            final InputStream error = process.getErrorStream();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[1024];
                    try {
                        while (error.read(buffer) != -1) {
                        }
                    } catch (IOException ignored) {
                    }
                }
            }).start();
            input = new DataOutputStream(process.getOutputStream());
            input.write(cmd.getBytes());
            input.writeBytes("\nexit\n");
            input.flush();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (output.length() > 0) {
                    output.append('\n');
                }
                output.append(line);
            }
            result.exitCode = process.waitFor();
            result.output = output.length() > 0 ? output.toString() : null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(input, reader);
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
