/*
 * Static helpers the SDK shares. They check context and network, keep counters and flags in the
 * default SharedPreferences, arm a repeating alarm for EventReceiver, prepare ad lists (host
 * prefix, icon check, removal of installed apps) and start the app or ActivityNotifyCKU. Counters
 * write with commit, so each change is on disk before the call returns. The daily counters compare
 * a stored date with today's and start over when they differ.
 */
package mobi.evnevik.android.fw3.device.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import mobi.evnevik.android.fw3.EventReceiver;
import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.config.AdTarget;
import mobi.evnevik.android.fw3.control.ActivityNotifyCKU;
import mobi.evnevik.android.fw3.device.filter.AdFilter;

/**
 * SDK 的公共工具：环境检查、请求计数、广告列表处理、通知栏点击处理及文件目录。
 */
public final class ClientAdvUtil {

    /**
     * 下载的安装包所在目录，与 ApkUpdater 使用的外部存储公共下载目录一致
     */
    public static final String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * 下载的广告图标所在目录，文件名为广告ID，与 assets 的 tcu3_en/ims/ 对应
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/tcu3_en/ims";

    /**
     * AdImageLoader 读取广告图标的目录，即图标的下载目录
     */
    public static final String adDirectory = CACHE_DIR;

    /**
     * Every counter and flag here uses the app's default preferences under keys starting "tcu3_".
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SDK 已初始化（有 context）时为 true
     */
    public static boolean isEnabled(Context context) {
        // Only a null test; isEnabled and checkContext always give the same answer.
        return context != null;
    }

    /**
     * 检查SDK的环境是否被初始化
     */
    public static boolean checkContext(Context context) {
        return context != null;
    }

    /**
     * 已初始化且有网络连接时才发送请求
     */
    public static boolean canReport(Context context) {
        // The && short-circuits, so NetworkMonitor is never asked with a null context.
        return checkContext(context) && NetworkMonitor.isNetworkConnected(context);
    }

    /**
     * 启动周期性的 EventReceiver：立即一次，之后每个 Wi-Fi 上报周期一次（是否上报由 PeriodUtil.isDue 决定）；
     * 重复调用只替换同一个闹钟。
     */
    public static void refresh(Context context) {
        Intent intent = new Intent(context, EventReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on each call, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is the current elapsed time, so the receiver fires at once and then
        // every Wi-Fi period; ELAPSED_REALTIME does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
                PeriodUtil.getWifiPeriod(), operation);
    }

    /**
     * 激活包是否已发送
     */
    public static boolean isInstallReported(Context context) {
        return prefs(context).getBoolean("tcu3_app_installed", false);
    }

    public static void markInstallReported(Context context) {
        // commit writes synchronously, so isInstallReported sees true right after.
        prefs(context).edit().putBoolean("tcu3_app_installed", true).commit();
    }

    /**
     * 请求计数的键：当天的日期
     */
    public static String getId(Context context) {
        // Used as the id of countRequest and the day of countDaction, so both start over when this
        // value changes.
        return PeriodUtil.getDate();
    }

    /**
     * 对键 id 下的请求计一次数并返回（上报为 e4）；键变化时从 1 重新开始。
     */
    public static int countRequest(Context context, String id) {
        SharedPreferences pref = prefs(context);
        int count = 1;
        // A null id never matches, so the count restarts at 1. For example, stored id "A" with
        // count 4 and id "A" gives 5, while id "B" gives 1.
        if (id != null && id.equals(pref.getString("tcu3_action_id", null))) {
            count = pref.getInt("tcu3_action_count", 0) + 1;
        }
        // Id and count are written together so the next call compares against this id.
        pref.edit().putString("tcu3_action_id", id).putInt("tcu3_action_count", count).commit();
        return count;
    }

    /**
     * 已显示的响应总数（上报为 action），主请求与次请求分开计数
     * @param add 为 true 时先加一
     */
    public static int countAction(Context context, boolean add, boolean main) {
        SharedPreferences pref = prefs(context);
        String key = main ? "tcu3_action_main" : "tcu3_action_sec";
        // A missing key reads as 0, so the first add returns 1; without add nothing is written.
        int count = pref.getInt(key, 0);
        if (add) {
            count++;
            pref.edit().putInt(key, count).commit();
        }
        return count;
    }

    /**
     * 当天已显示的响应数（上报为 daction），主请求与次请求分开计数
     * @param add 为 true 时先加一
     */
    public static int countDaction(Context context, boolean add, boolean main) {
        SharedPreferences pref = prefs(context);
        String key = main ? "tcu3_daction_main" : "tcu3_daction_sec";
        String day = getId(context);
        int count = 0;
        // A stored date other than today's leaves count at 0; for example yesterday's 7 reads as 0
        // and an add writes 1 with today's date.
        if (day != null && day.equals(pref.getString(key + "_dt", null))) {
            count = pref.getInt(key, 0);
        }
        if (add) {
            count++;
            // The date is saved with the count so that a later day sees the mismatch and resets.
            pref.edit().putString(key + "_dt", day).putInt(key, count).commit();
        }
        return count;
    }

    /**
     * 今天的通知查询已保存的状态（上报为 e4），与 EventReceiver 的读法相同；没有时为 -1
     */
    public static int getQueryState(Context context) {
        SharedPreferences pref = prefs(context);
        // State saved on any other day counts as absent and gives -1.
        if (!PeriodUtil.getDateKey().equals(pref.getString("tcu3_notifycku_dt", ""))) {
            return -1;
        }
        return pref.getInt("tcu3_notifycku_state", -1);
    }

    /**
     * 本地广告库的版本
     */
    public static String getClientAdv(Context context) {
        // Opens and closes the local database on each call; the result is the numerically highest
        // version, or null when ad_count is empty.
        AdFilter filter = new AdFilter(context);
        String version = filter.queryVersion();
        filter.close();
        return version;
    }

    /**
     * 为列表中每个广告的 uri 加上主机地址前缀
     */
    public static void applyHost(List<AdTarget> items, String host) {
        for (AdTarget item : items) {
            // Changes each item in place; a null list throws.
            item.prependHost(host);
        }
    }

    /**
     * 检查列表中广告的图标，assets 和广告目录中都没有的上报错误 -21（显示时用默认图标）；列表可为 null。
     */
    public static void prepareAds(Context context, List items) {
        if (items == null) {
            return;
        }
        for (Object item : items) {
            String id = ((AdInfo) item).getAdId();
            // A missing icon does not drop the ad; only the error is reported, with the ad id as
            // its message.
            if (!AdImageLoader.hasAdImage(context, id)) {
                ReportUtil.reportError(-21, id, null);
            }
        }
    }

    /**
     * 第二次过滤：在原列表中去掉已安装的应用
     */
    public static void filterAds(Context context, List items) {
        // Removes through the iterator, so the caller's list itself shrinks and must support
        // removal.
        Iterator it = items.iterator();
        while (it.hasNext()) {
            if (DeviceUtils.isPackageInstalled(context, ((AdInfo) it.next()).getPkg())) {
                it.remove();
            }
        }
    }

    /**
     * 每条介绍语用 dialog_common_oneline_intro 布局生成一行，加入 layout
     * @param singleLine 为 true 时每条只显示一行
     */
    public static void showIntros(Context context, ViewGroup layout, String[] slogans, boolean singleLine) {
        if (slogans == null) {
            return;
        }
        int lineLayout = ResourceUtil.getResourceId(context, "layout", "dialog_common_oneline_intro");
        int textId = ResourceUtil.getResourceId(context, "id", "dialog_common_oneline_intro_text");
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String slogan : slogans) {
            // Inflating with attachToRoot false still takes layout params from the parent; addView
            // then appends lines in slogan order.
            View line = inflater.inflate(lineLayout, layout, false);
            TextView text = (TextView) line.findViewById(textId);
            text.setText(slogan);
            // With false, long slogans wrap over several lines.
            text.setSingleLine(singleLine);
            layout.addView(line);
        }
    }

    /**
     * 顶部弹窗“升级”界面关闭后，以该来源打开应用
     */
    public static void onSourceClosed(Context context, String sourceId) {
        // The source id becomes the "from" extra of the launch intent.
        handleOpen(context, sourceId);
    }

    /**
     * 通知栏“升级”通知的点击：带着通知的参数打开 ActivityNotifyCKU
     */
    public static void handleClick(Context context, Intent intent) {
        Intent activity = new Intent(context, ActivityNotifyCKU.class);
        // Copies every extra of the notification's intent into the activity intent.
        activity.putExtras(intent);
        // Needed because context may not be an Activity, as with a receiver's context.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(activity);
    }

    /**
     * 打开应用的启动界面，"from" 参数为来源（tcu3.notifycku 或 tcu3.notifyopen）
     */
    public static void handleOpen(Context context, String from) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the package has no launch intent, nothing is started.
        if (launch != null) {
            launch.putExtra("from", from);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
