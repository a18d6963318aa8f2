package com.huawei.tips.download.net;

/**
 * Decides on and performs a resource update, letting the given filter veto a downloaded file.
 */
public interface UpdateStrategy {
    boolean shouldUpdate(FileFilter allower);
}
