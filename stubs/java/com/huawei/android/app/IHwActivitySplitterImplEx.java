/*
 * Stand-in for the EMUI system API IHwActivitySplitterImplEx: isSplitMode() answers from
 * Android's Activity.isInMultiWindowMode().
 */
package com.huawei.android.app;

import android.app.Activity;

public class IHwActivitySplitterImplEx {
    private final Activity activity;

    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
        this.activity = activity;
    }

    public boolean isSplitMode() {
        return activity != null && activity.isInMultiWindowMode();
    }
}
