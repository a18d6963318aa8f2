/*
 * Adds a private window flag to an activity's window through reflection, packaged as a
 * PrivilegedAction. run() returns TRUE only when the flag call went through. A collected activity
 * or a missing window yields FALSE, and so does any exception, which is also logged.
 */
package com.huawei.tips.common.ui;

import android.app.Activity;
import android.view.Window;

import com.huawei.tips.base.util.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PrivilegedAction;
import java.util.Objects;

public final class PrivateFlagAction implements PrivilegedAction<Boolean> {
    /**
     * Weak, so a pending action does not keep a finished activity in memory.
     */
    private WeakReference<Activity> activityRef;

    public PrivateFlagAction(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public Boolean run() {
        Activity activity = activityRef.get();
        if (Objects.isNull(activity)) {
            return Boolean.FALSE;
        }
        try {
            Window window = activity.getWindow();

            if (Objects.isNull(window)) {
                return Boolean.FALSE;
            }
            Class<?> windowClass = Class.forName("android.view.Window");
            Method addPrivateFlags = windowClass.getDeclaredMethod("addPrivateFlags", int.class);
            /*
             * The `addPrivateFlags` method of `android.view.Window` is not publicly accessible,
             * so it has to be made accessible before it is invoked.
             */
            addPrivateFlags.setAccessible(true);
            addPrivateFlags.invoke(window, 524288);
            return Boolean.TRUE;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
            | IllegalAccessException exe) {
            // Only the exception's class name is logged for the expected reflection failures; any
            // other exception is logged in full below.
            LogUtils.error("dismiss float window: " + exe.getClass().getName());
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
        return Boolean.FALSE;
    }
}
