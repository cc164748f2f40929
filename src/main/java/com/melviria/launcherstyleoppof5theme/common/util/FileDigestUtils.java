package com.melviria.launcherstyleoppof5theme.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileDigestUtils {

    private FileDigestUtils() {
    }

    /** The MD5 of the file's bytes as 32 lower-case hex digits, or null when it cannot be read. */
    public static String computeMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md5.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.error(FileDigestUtils.class, "computeMd5", String.valueOf(file), e);
            return null;
        }
    }
}
