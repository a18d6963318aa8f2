/*
 * Makes a file available to another package. grantFileUriPermission makes sure the file is
 * readable (and writable when asked), builds a Uri through getFileUri, grants the matching URI
 * permission to the package and returns the Uri as a string. getFileUri uses a file Uri below
 * Android 7.0 and FileProvider with the given authority from 7.0 on. Failures end in an empty
 * Optional rather than an exception.
 */
package com.huawei.tips.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.huawei.tips.base.util.LogUtils;

import java.io.File;
import java.util.Optional;

/**
 * file uri util
 */
public final class FileUriUtils {
    /**
     * FileProvider throws IllegalArgumentException when the file lies outside the paths configured
     * for the authority; that, like any other exception, yields an empty result.
     */
    private static Optional<Uri> getFileUri(Context context, File file, String authority) {
        if ((context == null) || (file == null)) {
            LogUtils.warn("Parameter exception");
            return Optional.empty();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // 7.0以下使用原始的方法
            return Optional.ofNullable(Uri.fromFile(file));
        } else {
            try {
                // 使用FileProvider
                return Optional.ofNullable(FileProvider.getUriForFile(context, authority, file));
            } catch (IllegalArgumentException ile) {
                LogUtils.error("Could not get uri for file!");
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
        }
        return Optional.empty();
    }

    /**
     * 赋予对应包名的文件读取权限
     *
     * @param context     上下文
     * @param packageName 包名
     * @param file        待授权文件
     * @param authority   FileProvider authority
     * @param writable    true 可写权限, false 只读权限
     * @return 文件URI
     */
    public static Optional<String> grantFileUriPermission(Context context, String packageName, File file,
                                                          String authority, boolean writable) {
        if ((context == null) || (packageName == null) || (file == null)) {
            LogUtils.warn("Parameter exception");
            return Optional.empty();
        }

        // A file that cannot be read is made readable first, and nothing is granted only if that
        // also fails. The write check below works the same way and runs only when writable is
        // true.
        if (!file.canRead() && !file.setReadable(true)) {
            return Optional.empty();
        }

        if (writable && !file.canWrite() && !file.setWritable(true)) {
            return Optional.empty();
        }

        // For example, writable=true grants read and write, and writable=false grants read only.
        final int flag = writable
                ? Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                : Intent.FLAG_GRANT_READ_URI_PERMISSION;

        // The permission is granted only when a Uri was obtained, so an empty Optional means no
        // grant took place.
        return getFileUri(context, file, authority).map(uri -> {
            context.grantUriPermission(packageName, uri, flag);
            return uri.toString();
        });
    }
}
