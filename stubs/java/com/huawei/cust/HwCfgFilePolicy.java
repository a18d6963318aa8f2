/*
 * Stand-in for the EMUI system API HwCfgFilePolicy: getCfgFile(name, type) finds a device config
 * file under the folder named by the system property "hw.cfg.root"; null when that is unset.
 */
package com.huawei.cust;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;

public class HwCfgFilePolicy {
    public static File getCfgFile(String fileName, int type) {
        String root = SystemProperties.get("hw.cfg.root", "");
        return TextUtils.isEmpty(root) ? null : new File(root, fileName);
    }
}
