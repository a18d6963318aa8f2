/*
 * Posts a notification for one tip: content is queried by the parser's feature or resource id and
 * type, rendered in the tip's locale, and opens JumpActivity when tapped. The singleton's
 * constructor registers the "tips" channel before any notification is built on it. Every
 * notification joins one group, and whether a post becomes the group summary or a child depends on
 * whether this app already shows a notification. Tap and button intents carry the parser's action,
 * feature id and category plus a recommend type, "2" for the body and "1" for the turn-on button.
 */
package com.huawei.tips.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.huawei.android.app.NotificationManagerEx;
import com.huawei.tips.R;
import com.huawei.tips.base.BaseApp;
import com.huawei.tips.base.util.LogUtils;
import com.huawei.tips.base.util.TextUtils2;
import com.huawei.tips.common.ui.JumpActivity;
import com.huawei.tips.common.utils.DeviceUtils;
import com.huawei.tips.common.utils.PackageUtils;
import com.huawei.tips.common.utils.ServiceUtils;
import com.huawei.tips.intent.IntentParser;
import com.huawei.tips.res.TipsResManager;
import com.huawei.tips.res.json.TipsBean;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class TipsNotifier {
    public static TipsNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TipsNotifier() {
        // The channel name is resolved from the application context at construction, in whatever
        // locale is current then.
        final Context context = BaseApp.getApplication();
        final NotificationChannel notificationChannel = new NotificationChannel("tips",
            context.getResources().getString(R.string.smartsugge_notifications_banners), NotificationManager.IMPORTANCE_HIGH);
        // High importance allows notifications on this channel to appear as heads-up banners.
        ServiceUtils.getNotificationManager(context).ifPresent(nm -> nm.createNotificationChannel(notificationChannel));
    }

    private static PendingIntent createContentIntent(final Context context, final IntentParser parser, final String recommendType) {
        // recommendType tells a tap on the body ("2") apart from the turn-on button ("1").
        final Intent toJump = new Intent(context, JumpActivity.class)
            .putExtra("recommendType", recommendType)
            .putExtra("action", parser.getAction())
            .putExtra("featureID", parser.getFeatureId())
            .putExtra("bizCategory", parser.getBizCategory())
            .putExtra("jump_source", "notify");
        // Extension parameters are attached only when the parser has them.
        Optional.ofNullable(parser.getExtParams()).ifPresent(ep -> toJump.putExtra("recommendExtParams", ep));
        return PendingIntent
            .getActivity(context, (parser.getFeatureId() + recommendType).hashCode(), toJump, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean hasTipsNotification(final NotificationManager notificationManager) {
        if (Objects.isNull(notificationManager)) {
            return false;
        }
        // Only notifications posted by this app are returned; their package name is compared with
        // the fixed package literal, ignoring case.
        final StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        if (notifications.length == 0) {
            return false;
        }
        return Arrays.stream(notifications)
            .anyMatch(m -> TextUtils2.equalsIgnoreCase("com.huawei.tips", m.getPackageName()));
    }

    private void notifyWithGroup(final Notification.Builder notificationBuilder, final int notifyId, final NotificationManager notificationManager) {
        if (!hasTipsNotification(notificationManager)) {
            LogUtils.info("There is no notification, send group notification");
            // With nothing shown yet, the post becomes the group summary under id 0; later posts
            // use the feature-id hash as child ids, so a tip with the same feature id replaces its
            // earlier child.
            notificationBuilder.setGroupSummary(true);
            notificationManager.notify(0, notificationBuilder.build());
        } else {
            notificationBuilder.setGroupSummary(false);
            notificationManager.notify(notifyId, notificationBuilder.build());
        }
    }

    private void notifyInManager(final Context context, final Notification.Builder notificationBuilder, final int notifyId) {
        ServiceUtils.getNotificationManager(context)
            .ifPresent(nm -> notifyWithGroup(notificationBuilder, notifyId, nm));
    }

    private void addTurnOnAction(final Context context, final Notification.Builder notificationBuilder, final IntentParser parser) {
        // The button is added only when the parser's action resolves, so other tips show just the
        // body.
        if (parser.isActionResolvable()) {
            LogUtils.info("add action to notification: " + parser.getAction());
            // 立即开启
            final PendingIntent turnOnIntent = createContentIntent(context, parser, "1");
            notificationBuilder.addAction(new Notification.Action.Builder(
                null, context.getString(R.string.turn_on_now), turnOnIntent).build());
        }
    }

    public boolean showTipsNotification(final Context context, final IntentParser parser) {
        // Returns false on null input or missing tip content; otherwise true once the notification
        // is handed on, and if ServiceUtils yields no manager nothing is posted.
        if (Objects.isNull(context) || Objects.isNull(parser)) {
            LogUtils.warn("param is null");
            return false;
        }
        // 获取内容
        final Optional<TipsBean> tipsOp = TipsResManager.getInstance().queryTips(parser.getFeatureOrResId(), parser.getType());
        if (!tipsOp.isPresent()) {
            return false;
        }
        final TipsBean tips = tipsOp.get();
        // Builder, strings and action label all use this context so they match the tip's locale;
        // the original context is used if localization yields nothing.
        final Context localizedContext = DeviceUtils.createLocalizedContext(context, tips.getLocale()).orElse(context);
        final PendingIntent contentIntent = createContentIntent(localizedContext, parser, "2");
        final Notification.Builder notificationBuilder =
            new Notification.Builder(localizedContext, "tips")
                .setContentTitle(tips.getTitle())
                .setContentText(tips.getSummary())
                .setContentIntent(contentIntent)
                .setAutoCancel(true) // 点击后自动消失(取消)
                .setStyle(new Notification.BigTextStyle().bigText(tips.getSummary())) // 提供更长的文本
                .setSmallIcon(R.drawable.privacy_icon) // 设置状态栏显示图标
                .setGroup("com.huawei.tips"); // 归入同一分组
        addTurnOnAction(localizedContext, notificationBuilder, parser);
        NotificationManagerEx.setAppName(notificationBuilder, localizedContext.getString(R.string.app_name));
        // 存在已安装的tips包时，使用tips的图标和名字
        if (PackageUtils.findInstalledTipsPackage(BaseApp.getApplication()).isPresent()) {
            notificationBuilder.setSmallIcon(R.drawable.tips_noti); // 设置状态栏显示图标
            NotificationManagerEx.setAppName(notificationBuilder, localizedContext.getString(R.string.tips));
        }
        notifyInManager(localizedContext, notificationBuilder, parser.getFeatureId().hashCode());
        return true;
    }

    /**
     * The Class InstanceHolder.
     */
    private static class InstanceHolder {
        /** The singleton. */
        private static final TipsNotifier INSTANCE = new TipsNotifier();
    }
}
