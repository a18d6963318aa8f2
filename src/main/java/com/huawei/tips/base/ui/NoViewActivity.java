package com.huawei.tips.base.ui;

import android.app.AlertDialog;

/**
 * 无自身界面的activity，只承载子类弹出的对话框；透明主题由清单配置
 *
 */
public abstract class NoViewActivity extends BaseActivity {
    /**
     * Built and shown by the subclass; null until then.
     */
    protected AlertDialog dialog;

    /**
     * Dismisses the dialog while it shows. The field keeps the instance.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
