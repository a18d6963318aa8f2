/*
 * Looks up system services by class as Optional values and builds two task checks on
 * ActivityManager. excludeTaskFromRecents walks this app's own tasks and hides the one whose id
 * matches. isHomeTopActivity compares the package of the foreground task's top activity with the
 * launcher package from PackageUtils.getHomePackageName. Null inputs and caught exceptions are
 * logged and end in a no-op, an empty Optional or false.
 */
package com.huawei.tips.common.utils;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;

import java.util.List;
import java.util.Optional;

/**
 * 系统服务工具类
 */
public class ServiceUtils {
    /**
     * 将任务从最近任务列表中排除
     *
     * @param context android上下文
     * @param task    任务id
     */
    public static void excludeTaskFromRecents(Context context, int task) {
        // A value of -1 is treated as no task, so nothing is searched. Otherwise each of this
        // app's tasks whose id equals task is excluded from recents, and the others are left
        // alone.
        LogUtils.info("excludeTaskFromRecent");
        if (context == null) {
            LogUtils.warn("excludeTaskFromRecent: context is null");
            return;
        }
        if (task == -1) {
            LogUtils.warn("task is not running");
            return;
        }

        try {
            ServiceUtils.getActivityManager(context).map(ActivityManager::getAppTasks).ifPresent(
                    appTaskList -> appTaskList.forEach(appTask -> {
                        if (appTask == null) {
                            return;
                        }
                        ActivityManager.RecentTaskInfo recentTaskInfo = appTask.getTaskInfo();
                        if (recentTaskInfo == null) {
                            return;
                        }
                        // Which field holds the id depends on DeviceUtils.isEmuiSdkAtLeast21:
                        // taskId when it is true, id otherwise.
                        int taskId = DeviceUtils.isEmuiSdkAtLeast21() ? recentTaskInfo.taskId : recentTaskInfo.id;
                        if (task == taskId) {
                            appTask.setExcludeFromRecents(true);
                        }
                    }));
        } catch (SecurityException se) {
            LogUtils.error("excludeTaskFromRecent: SecurityException");
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * 获取ActivityManager
     *
     * @param context android上下文
     * @return ActivityManager
     */
    public static Optional<ActivityManager> getActivityManager(Context context) {
        return getSystemService(context, ActivityManager.class);
    }

    /**
     * 获取ConnectivityManager
     *
     * @param context android上下文
     * @return ConnectivityManager
     */
    public static Optional<ConnectivityManager> getConnectivityManager(Context context) {
        return getSystemService(context, ConnectivityManager.class);
    }

    /**
     * 获取NotificationManager
     *
     * @param context android上下文
     * @return NotificationManager
     */
    public static Optional<NotificationManager> getNotificationManager(Context context) {
        return getSystemService(context, NotificationManager.class);
    }

    /**
     * 按照class获取系统Service
     *
     * @param context   android上下文
     * @param clzName   service name
     * @param <SrvType> service type 必须是系统服务的一种
     * @return Optional<SrvType>
     */
    public static <SrvType> Optional<SrvType> getSystemService(Context context, Class<SrvType> serviceClass) {
        // A null from Context.getSystemService, as for a class that is not a system service,
        // becomes an empty Optional.
        if ((context == null) || (serviceClass == null)) {
            LogUtils.warn("getSysService context or clzName is null!");
            return Optional.empty();
        }

        return Optional.ofNullable(context.getSystemService(serviceClass));
    }

    public static boolean isHomeTopActivity(Context context) {
        if (context == null) {
            LogUtils.warn("isHome: context is null");
            return false;
        }

        String homePkgName = PackageUtils.getHomePackageName(context);
        if (TextUtils2.isEmpty(homePkgName)) {
            LogUtils.warn("home is null");
            return false;
        }

        // getRunningTasks(1) asks for the single most recent task. When it throws, the lambda
        // returns null and Optional.map turns that into empty, so the filter never sees null. An
        // empty list or a null topActivity also ends in false.
        return ServiceUtils.getActivityManager(context)
                .map(activityManager -> {
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
                    try {
                        runningTaskInfos = activityManager.getRunningTasks(1);
                    } catch (SecurityException se) {
                        LogUtils.logThrowable(se);
                    } catch (Exception e) {
                        LogUtils.logThrowable(e);
                    }
                    return runningTaskInfos;
                })
                .filter(taskInfoList -> !taskInfoList.isEmpty())
                .map(taskInfoList -> taskInfoList.get(0))
                .map(taskInfo -> taskInfo.topActivity)
                .map(ComponentName::getPackageName)
                .map(topPkgName -> topPkgName.equals(homePkgName))
                .orElse(false);

    }
}
