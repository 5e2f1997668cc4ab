package mobi.evnevik.android.fw3.device.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.HolderService;
import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.config.AdOrderList;
import mobi.evnevik.android.fw3.config.CkuBarInfo;
import mobi.evnevik.android.fw3.config.CkuShowConfig;
import mobi.evnevik.android.fw3.config.NotifyBase;
import mobi.evnevik.android.fw3.config.NotifyCkuConfig;
import mobi.evnevik.android.fw3.config.NotifyCkuSection;
import mobi.evnevik.android.fw3.config.NotifyCkuData;
import mobi.evnevik.android.fw3.config.NotifyCkuUpdate;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.filter.AdFilter;

final public class NotificationHelper {

    public static void showNotification(Context context, String notifyConfig) {

        DebugConfig.log(notifyConfig);
        NotifyCkuConfig notifyCkuConfig = null;
        try {
            notifyCkuConfig = NotifyCkuConfig.fromJson(notifyConfig);
        } catch (Exception e) {
            ReportUtil.reportError(-11, e.getMessage(), ReportUtil.getNotifyCkuUrl());
            return;
        }

        DebugConfig.log(notifyCkuConfig.toString());

        final NotifyCkuSection cku = notifyCkuConfig.getDCtrl().getNotifyCku();
        final NotifyCkuUpdate update = cku.getUpdate();
        final AdOrderList icon = cku.getIcon();
        final NotifyCkuData data = update.getData();

        if (update.isShown()) {
            String host = notifyCkuConfig.getBase().getHost();
            data.prependHost(host);
            ClientAdvUtil.applyHost(icon.getItems(), host);

            List iaaIcon = null;
            if (icon.isShown()) {
                iaaIcon = icon.getItems();
            }
            NotificationHelper.showCkuNotification(context, notifyCkuConfig.getBase(), data, iaaIcon);
        }

        CkuShowConfig ckuBar = notifyCkuConfig.getDCtrl().getNotifyOpen();
        if (ckuBar.isShown()) {
            NotificationHelper.showOpenNotification(context, notifyCkuConfig.getBase(), ckuBar.getData());
        }
    }

    public static synchronized boolean saveNotifyState(Context context, int state) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("tcu3_notifycku_state", state);
        editor.putString("tcu3_notifycku_dt", PeriodUtil.getDate());
        return editor.commit();
    }

    private static PendingIntent createNotifyIntent(Context context, boolean up, int icon, Bundle data) {
        int code = icon;
        if (!up) {
            code += 100;
        }
        String action = "tcu3.notifycku.intent.action.CLEAR";
        if (up) {
            action = "tcu3.notifycku.intent.action.CLICK";
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setClass(context, HolderService.class);
        intent.putExtras(data);

        return PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showCkuNotification(Context context, NotifyBase base, NotifyCkuData data,
            List<AdInfo> iaaicon) {
        String report = "2";
        String ciconid = data.getAdId();
        String name = data.getTitle();
        String desc = data.getBar();

        int icon_id = -1;
        AppInfo appInfo = AppInfo.create(context);
        if (appInfo != null) {
            icon_id = appInfo.icon;
        }
        AdFilter filter = new AdFilter(context);
        iaaicon = filter.filter(iaaicon);
        filter.release();
        ClientAdvUtil.prepareAds(context, iaaicon);

        Bundle bundle = new Bundle();
        bundle.putSerializable("notifycku", data);
        bundle.putSerializable("notifyckuicon", (Serializable) iaaicon);
        bundle.putSerializable("base", base);
        bundle.putString("adid", ciconid);

        PendingIntent contentIntent = createNotifyIntent(context, true, icon_id, bundle);
        PendingIntent deleteIntent = createNotifyIntent(context, false, icon_id, bundle);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon_id, name, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.deleteIntent = deleteIntent;
        Notification.Builder.recoverBuilder(context, notification).setContentTitle(name).setContentText(desc).setContentIntent(contentIntent).build();
        notificationManager.notify(icon_id, notification);

        Map<String, String> map = ReportUtil.buildRequestMap(report, base);
        map.put("adid", ciconid);
        AdManager.getInstance().reportNotifyCku(map);
    }

    private static PendingIntent createOpenIntent(Context context, boolean up, int icon, Bundle data) {
        int code = icon;
        if (!up) {
            code += 100;
        }
        String action = "tcu3.notifyopen.intent.action.CLEAR";
        if (up) {
            action = "tcu3.notifyopen.intent.action.CLICK";
        }

        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(context.getPackageName());
        intent.setClass(context, HolderService.class);
        intent.putExtras(data);

        return PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showOpenNotification(Context context, NotifyBase base, CkuBarInfo ckuBar) {
        String report = "2";
        String name = ckuBar.getTitle();
        String desc = ckuBar.getBar();

        int icon_id = -1;
        AppInfo appInfo = AppInfo.create(context);
        if (appInfo != null) {
            icon_id = appInfo.icon;
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("base", base);
        PendingIntent contentIntent = createOpenIntent(context, true, icon_id, bundle);
        PendingIntent deleteIntent = createOpenIntent(context, false, icon_id, bundle);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon_id, name, System.currentTimeMillis());
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.deleteIntent = deleteIntent;
        Notification.Builder.recoverBuilder(context, notification).setContentTitle(name).setContentText(desc).setContentIntent(contentIntent).build();
        // Tagged, so it does not replace the update notification, which has the same id.
        notificationManager.notify("tcu3.notifyopen", icon_id, notification);

        Map<String, String> map = ReportUtil.buildRequestMap(report, base);
        AdManager.getInstance().reportNotifyCku(map);
    }

}
