/*
 * Stand-in for the secure util library's zip helper: k(zipPath, destDir, replace) unpacks a zip
 * into destDir and refuses (SecurityCommonException) any entry whose path would leave destDir.
 * With replace false an existing file is kept; the result tells whether every entry was written.
 */
package com.huawei.secure.android.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class d {
    public static boolean k(String zipPath, String destDir, boolean replace) throws SecurityCommonException, IOException {
        File dest = new File(destDir).getCanonicalFile();
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName()).getCanonicalFile();
                if (!out.toPath().startsWith(dest.toPath())) {
                    throw new SecurityCommonException("zip entry leaves the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        return false;
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    return false;
                }
                if (out.exists() && !replace) {
                    continue;
                }
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return true;
    }
}
