/*
 * Keeps a static handle to the running Application so that code without a Context, such as
 * DecisionReporter's service binding, can reach it.
 */
package com.huawei.tips.base;

import android.app.Application;
import android.content.Context;

/**
 * BaseApplication
 *
 */
public abstract class BaseApp extends Application {
    private static Application application;

    private static void setApplication(Application application) {
        BaseApp.application = application;
    }

    /**
     * Returns null until attachBaseContext has run with a non-null base.
     */
    public static Application getApplication() {
        return application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (base == null) {
            return;
        }
        super.attachBaseContext(base);
        setApplication(this);
    }
}
