/*
 * Downloads one APK through the system DownloadManager and takes it through install and launch,
 * with state shared by its receivers. startDownload registers DownloadReceiver, queues the request
 * and records downloadId and the start time. On success, DownloadReceiver reports the result,
 * registers UpdaterPackageAddedReceiver, opens the installer either now or on a later background
 * broadcast through BackgroundReceiver, and posts a notification that InstallReceiver handles.
 * UpdaterPackageAddedReceiver reports the install and launches the app. startDownload reads title,
 * so setAppInfo should be called first.
 */
package mobi.evnevik.android.fw3.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import mobi.evnevik.android.fw3.config.RidInfo;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppInfo;
import mobi.evnevik.android.fw3.device.util.Language;

public final class ApkUpdater {

    private String downloadUrl;

    /**
     * Obtained from the system service in the constructor; DownloadReceiver queries and removes
     * entries through it.
     */
    DownloadManager downloadManager;

    NotifyStrings strings;

    BroadcastReceiver completeReceiver;

    BroadcastReceiver installReceiver;

    BroadcastReceiver packageReceiver;

    BroadcastReceiver backgroundReceiver;

    /**
     * Id returned by enqueue; receivers compare broadcast ids against it, and it also serves as
     * the notification PendingIntent request code.
     */
    long downloadId;

    /**
     * elapsedRealtime at enqueue; report turns the gap into whole seconds.
     */
    private long downloadStart;

    /**
     * Set when the download succeeds; the install report measures from here.
     */
    long installStart;

    /**
     * Set only on a successful download; BackgroundReceiver ignores background broadcasts until it
     * is true.
     */
    boolean downloadDone;

    /**
     * Set whenever the installer is opened, so BackgroundReceiver does not open it a second time.
     */
    boolean installLaunched;

    Context context;

    /**
     * 下载栏图标
     */
    int iconRes;

    /**
     * 下载栏标题
     */
    String title;

    /**
     * 应用名称
     */
    String appLabel;

    /**
     * 应用包名
     */
    String packageName;

    /**
     * 应用ID
     */
    String appId;

    /**
     * Local file URI read from the DownloadManager row on success; openApk uses it.
     */
    String localUri;

    /**
     * 应用下载回调监听器
     */
    RidInfo ridInfo;

    /**
     * 标记是否是需要进行静默下载
     */
    boolean silent;

    /**
     * 广告实体对象
     */
    AdAction action;

    /**
     * 配置资源
     */
    Language language;

    /**
     * Main-looper handler used to post the delayed app launch.
     */
    Handler handler;

    public ApkUpdater(final Context ctx, String url, AdAction action, Language language) {
        context = ctx.getApplicationContext();
        downloadUrl = url;
        this.action = action;
        this.language = language;

        strings = NotifyStrings.create(language);

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Defaults kept when AppInfo.create returns null: icon -1 and an empty label.
        iconRes = -1;
        appLabel = "";
        AppInfo appInfo = AppInfo.create(context);
        if (appInfo != null) {
            iconRes = appInfo.icon;
            appLabel = appInfo.label;
        }

        completeReceiver = new DownloadReceiver(this);

        installReceiver = new InstallReceiver(this);

        packageReceiver = new UpdaterPackageAddedReceiver(this);

        handler = new Handler(Looper.getMainLooper());

        // Silent by default, so unless setRidInfo says otherwise, a finished download opens the
        // installer at once.
        silent = true;

        downloadDone = false;

        installLaunched = false;
    }

    /**
     * 下载进度报告以及不同情况下得处理事件
     * @param result
     * @param reason
     */
    void report(int result, int reason) {
        // Integer division drops the fraction: 125,400 ms since enqueue gives 125 seconds.
        long time = (SystemClock.elapsedRealtime() - downloadStart) / 1000L;
        DownloadStats.getInstance().report(action, appId, result, time, ridInfo, reason);
    }

    static void openApk(Context ctx, String localUri) {
        // A null context or an empty URI does nothing.
        if (ctx == null || TextUtils.isEmpty(localUri)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from an application context rather
        // than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        String type = "application/vnd.android.package-archive";
        Uri uri = Uri.parse(localUri);
        intent.setDataAndType(uri, type);
        ctx.getApplicationContext().startActivity(intent);
    }

    public final void startDownload() {
        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setTitle(title);
        request.setDescription(strings.detailsText);
        request.setMimeType("application/vnd.android.package-archive");
        // The file name is the current millisecond count plus ".apk", stored in the public
        // Downloads folder.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".apk";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // The receiver is registered before enqueue so the completion broadcast cannot be missed.
        context.registerReceiver(completeReceiver, filter);
        downloadId = downloadManager.enqueue(request);
        downloadStart = SystemClock.elapsedRealtime();
    }

    public final void setAppInfo(final String title, final String packageName, final String appId) {
        this.title = title;
        // Trimmed so it compares equal to the installed package name in
        // UpdaterPackageAddedReceiver; null is kept as is.
        if (packageName != null) {
            this.packageName = packageName.trim();
        } else {
            this.packageName = packageName;
        }
        this.appId = appId;
    }

    public final void setRidInfo(final RidInfo ridInfo, final boolean silent) {
        this.ridInfo = ridInfo;
        this.silent = silent;
    }
}
