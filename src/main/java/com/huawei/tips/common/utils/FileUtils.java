/*
 * Copies streams into files, reads asset text and properties, and prepares app storage
 * directories, logging failures and returning an empty or false result instead of throwing. The
 * directory helpers differ in whether they create anything: getResFilesDir and isDirValid create
 * missing directories, while isDirPathValid only checks. getResFilesDir builds a per-version path
 * under the app files directory, and getLastSuccessNotifyFile builds on it, so asking for that
 * file also creates its directory.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.stream.Stream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * 文件与资源目录相关的工具类
 */
public class FileUtils {
    public static void copyStreamToFile(InputStream src, File dest) {
        if (src == null || dest == null) {
            LogUtils.warn("copyInputStreamToFile params null");
            return;
        }
        // A dest with no parent path returns here before anything is created.
        File parentDest = dest.getParentFile();
        if (parentDest == null) {
            LogUtils.warn("copyInputStreamToFile destination parent dir null");
            return;
        }
        try {
            // The parent directories and then the destination file are created before copying; if
            // either creation fails, nothing is written.
            if (!parentDest.exists() && !parentDest.mkdirs()) {
                LogUtils.warn("create dir failed!");
                return;
            }
            if (!dest.exists() && !dest.createNewFile()) {
                LogUtils.warn("destination file create failed!");
                return;
            }
        } catch (IOException e) {
            LogUtils.error("copyInputStreamToFile IOException");
            return;
        } catch (Exception e) {
            // Any other exception from the creation step is only logged, and the copy is still
            // attempted.
            LogUtils.logThrowable(e);
        }
        // try-with-resources closes both the sink and the source, and closing the source also
        // closes src. The sink writes dest from the start, replacing any existing content.
        try (Source source = Okio.buffer(Okio.source(src)); BufferedSink sink = Okio.buffer(
                Okio.sink(dest))) {
            sink.writeAll(source);
            sink.flush();
        } catch (IOException e) {
            LogUtils.error("copyInputStreamToFile IOException");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    public static Properties loadProperties(String path) {
        Properties properties = new Properties();
        if (TextUtils2.isEmpty(path)) {
            return properties;
        }
        Context context = BaseApp.getApplication();
        // The path is relative to the application's assets. On an empty path, a missing asset or a
        // parse error, whatever was loaded is returned, possibly nothing.
        try (InputStream istream = context.getAssets().open(path)) {
            properties.load(istream);
        } catch (IOException e) {
            LogUtils.error("getProperties fail");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return properties;
    }

    public static File getResCacheDir() {
        // Only builds the path; this method does not create the directory.
        return new File(BaseApp.getApplication().getCacheDir(), "res");
    }

    public static File getResFilesDir() {
        File dest = new File(BaseApp.getApplication().getFilesDir(),
                "res" + File.separator + DeviceUtils.getEmuiVersion());

        try {
            // The directory is returned even when creating it fails, so callers cannot assume it
            // exists.
            if (!dest.exists() && !dest.mkdirs()) {
                LogUtils.error("create res file dir failed!");
            }
        } catch (SecurityException e) {
            LogUtils.error("SecurityException could not mkdir res file dir");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return dest;
    }

    public static File getLastSuccessNotifyFile() {
        return new File(getResFilesDir(), "lastSuccessNotifyResUpdate.json");
    }

    public static boolean hasAssetFile(AssetManager assetManager, String dir, String fileName) {
        if (assetManager == null || TextUtils2.isEmpty(dir)) {
            return false;
        }
        try {
            // With an empty fileName the result is true as soon as list succeeds. Otherwise the
            // name must equal one of the listed entries exactly.
            String[] files = assetManager.list(dir);
            // 有dir，没有filename
            if (TextUtils2.isEmpty(fileName)) {
                return true;
            }
            if (files == null || files.length == 0) {
                return false;
            }
            return Stream.of(files).anyMatch(file -> TextUtils2.equals(file, fileName));
        } catch (IOException e) {
            LogUtils.error("isAssetDirValid IOException issue");
            return false;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    public static boolean isDirValid(File dir) {
        // A null dir, or a path that exists but is not a directory, is rejected before any
        // creation is tried.
        if (dir == null || (dir.exists() && !dir.isDirectory())) {
            LogUtils.warn("Dir is not valid");
            return false;
        }
        try {
            if (!dir.exists()) {
                // mkdir creates only the last path element, so a missing parent makes this return
                // false.
                if (!dir.mkdir()) {
                    LogUtils.warn("network cache dir not exist, created failed!");
                    return false;
                }
            }
        } catch (SecurityException e) {
            LogUtils.error("isDirValid security issue, access dir or create dir failed!");
            return false;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return false;
        }
        return true;
    }

    public static boolean isDirPathValid(String dirPath) {
        if (TextUtils2.isEmpty(dirPath)) {
            LogUtils.warn("dir path is empty");
            return false;
        }
        try {
            File dir = new File(dirPath);
            // Nothing is created here: a missing path and a regular file both return false.
            if (!dir.exists() || !dir.isDirectory()) {
                LogUtils.warn("Dir is not exists or not directory");
                return false;
            }
        } catch (SecurityException e) {
            LogUtils.error("isDirValid security issue, access dir failed!");
            return false;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            return false;
        }
        return true;
    }

    public static boolean isFileReadable(File f) {
        if (f == null) {
            return false;
        }
        try {
            // A SecurityException or any other failure while checking is reported as unreadable.
            return f.canRead();
        } catch (SecurityException e) {
            LogUtils.error("isFileReadable:" + e.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }

    public static String readAssetFile(AssetManager assetManager, String path) {
        if (assetManager == null || TextUtils2.isEmpty(path)) {
            return TextUtils2.empty();
        }
        try (InputStream stream = assetManager.open(path); BufferedSource source = Okio.buffer(
                Okio.source(stream))) {
            // Reads the whole asset into memory as UTF-8. An empty result can mean an empty file
            // or a failure.
            return source.readUtf8();
        } catch (IOException e) {
            LogUtils.error("readAssetFile failed");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return TextUtils2.empty();
    }

    public static boolean renameFile(File fromFile, File toFile) {
        if (fromFile == null || toFile == null) {
            return false;
        }
        try {
            // renameTo signals failure by returning false rather than throwing, for example across
            // file systems; that result is logged and returned.
            boolean result = fromFile.renameTo(toFile);
            LogUtils.info("rename success: " + result);
            return result;
        } catch (SecurityException e) {
            LogUtils.error("rename file failed with secure issue");
            return false;
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return false;
    }
}
