/*
 * Stand-in for the EMUI system API PackageManagerEx, the device's reinstall of preinstalled apps.
 * getScanInstallList() reads the comma-separated system property "hw.scan_install_list" (empty
 * list when unset); scanInstallApk(path) logs the request under the tag "PackageManagerEx" and
 * reports success when the path exists, so a run chooses the result by creating it or not.
 */
package com.huawei.android.app;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackageManagerEx {
    public static List<String> getScanInstallList() {
        String list = SystemProperties.get("hw.scan_install_list", "");
        return TextUtils.isEmpty(list) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(list.split(",")));
    }

    public static boolean scanInstallApk(String path) {
        boolean installed = path != null && new File(path).exists();
        Log.i("PackageManagerEx", "scanInstallApk " + path + ": " + installed);
        return installed;
    }
}
