/*
 * Base for activities with a see-through background; it replaces the default transition animation
 * both when the activity is created and when it gets a new intent.
 */
package com.huawei.tips.base.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 背景透明的activity，可根据业务需求重写相应接口
 *
 */
public abstract class BaseDlgActivity extends NoViewActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 替换默认的切换动画
        overridePendingTransition(34209801, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 替换默认的切换动画
        overridePendingTransition(34209801, 0);
    }
}
