/*
 * Represents one APK download and install. The constructor builds a Handler, a downloader and the
 * receivers, and start launches the download and registers for notification actions. Progress and
 * result messages go to TaskMessageHandler, which updates the notification and triggers the
 * install. ActionReceiver, PackageAddedReceiver and BackgroundToastReceiver feed user and system
 * events back through the same Handler. The receivers and the handler read and write this object's
 * package-private fields directly. setAppInfo must run before an install completes, because
 * PackageAddedReceiver compares against packageName.
 */
package mobi.evnevik.android.fw3.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import java.security.SecureRandom;

import mobi.evnevik.android.fw3.config.RidInfo;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppInfo;
import mobi.evnevik.android.fw3.device.util.Language;

public final class DownloadTask {

	Context					context;
	/**
	 * Random non-negative id that also serves as the notification id, the PendingIntent request
	 * code and the APK file name.
	 */
	int						taskId;
	String					url;
	RidInfo					ridInfo;
	int						icon;
	String					label;

	NotificationManager		notificationManager;
	Notification			notification;
	NotifyStrings			strings;

	DownloadState state;
	/**
	 * finished turns true when progress reaches 100; exited turns true once the install has been
	 * requested, so the background receiver does not request it again.
	 */
	boolean finished;
	boolean exited;

	FileDownloader			downloadThread;
	String					packageName;
	AdAction			action;
	String					adId;
	String					appName;
	Language language;

	Handler	handler;
	private ActionReceiver			actionReceiver;
	private PackageAddedReceiver	packageReceiver;
	BroadcastReceiver backgroundReceiver;
	/**
	 * When true, the install starts right after the download completes; when false, it waits for
	 * the background broadcast if the app is in the foreground at that moment.
	 */
	boolean foregroundOnly;
	/**
	 * These flags stop a receiver from being registered twice, and stop an unregister call on a
	 * receiver that is not registered, which Android rejects with IllegalArgumentException.
	 */
	private boolean					actionReceiverRegistered;
	private boolean					packageReceiverRegistered;

	private long					startTime;
	long finishTime;

	public DownloadTask(Context context, String url, AdAction action, Language language) {
		// The application context is kept so that receivers and notifications are not tied to the
		// caller's activity.
		this.context = context.getApplicationContext();
		this.url = url; this.action = action; this.language = language;
		this.strings = NotifyStrings.create(this.language);

		SecureRandom rand = new SecureRandom();
		// The result lies in 0..2147483646, so it never equals -1, the value the receivers use
		// when the extra is missing.
		taskId = rand.nextInt(Integer.MAX_VALUE);		// 生成一个id

		icon = -1;
		label = "";
		AppInfo appInfo = AppInfo.create(this.context);
		if(null != appInfo) { icon = appInfo.icon; label = appInfo.label; }

		// Handler(Callback) binds to the constructing thread's Looper, so the task must be created
		// on a thread that has one.
		handler = new Handler(new TaskMessageHandler(this));
		// The file name comes from the id, e.g. "123456.apk".
		downloadThread = new FileDownloader(this.context, handler, this.url, apkFileName());

		state = DownloadState.DOWNLOAD_TASK_STATE_NOT_START;
		actionReceiver = new ActionReceiver(this);
		packageReceiver = new PackageAddedReceiver(this);

		this.foregroundOnly = true;
		this.finished = false;
		this.exited = false;
	}

	static PendingIntent createPendingIntent(Context context, String action, int taskId, boolean updateSame) {
		if(context == null) { return null; }
		Intent intent = new Intent();
		// !注意这里设置action唯一性
		intent.setAction(action);
		// setPackage limits delivery to this app. The request code taskId keeps each task's
		// PendingIntents apart, and FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		intent.setPackage(context.getPackageName());
		intent.putExtra("dn_task_id", taskId);
		int flags = (updateSame ? PendingIntent.FLAG_UPDATE_CURRENT : 0);
		return PendingIntent.getBroadcast(context.getApplicationContext(), taskId, intent, flags);
	}

	final void report(int result) {
		// Elapsed seconds with integer division, e.g. 7400 ms gives 7.
		long time = (SystemClock.elapsedRealtime() - startTime) / 1000;
		DownloadStats.getInstance().report(action, adId, result, time, ridInfo, 0);
	}

	final String apkFileName() { return this.taskId + ".apk"; }

	private synchronized void registerActionReceiver() {
		if(!actionReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL_REQ");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_CANCEL");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_INSTALL");
			filter.addAction("mobi.evnevik.android.fw.DOWNLOAD_RETRY");
			this.context.getApplicationContext().registerReceiver(actionReceiver, filter);
			actionReceiverRegistered = !actionReceiverRegistered;
		}
	}

	final synchronized void registerPackageReceiver() {
		if(!packageReceiverRegistered) {
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addDataScheme("package");
			this.context.getApplicationContext().registerReceiver(packageReceiver, packageFilter);
			packageReceiverRegistered = !packageReceiverRegistered;
		}
	}

	final synchronized void unregisterActionReceiver() {
		if(actionReceiverRegistered) {
			this.context.getApplicationContext().unregisterReceiver(actionReceiver);
			actionReceiverRegistered = !actionReceiverRegistered;
		}
	}

	final synchronized void unregisterPackageReceiver() {
		if(packageReceiverRegistered) {
			this.context.getApplicationContext().unregisterReceiver(packageReceiver);
			packageReceiverRegistered = !packageReceiverRegistered;
		}
	}

	public final void start() {
		if(null != this.downloadThread && !this.downloadThread.isAlive()) {
			this.downloadThread.start();
			// 记录开始时间戳
			startTime = SystemClock.elapsedRealtime();
			state = DownloadState.DOWNLOAD_TASK_STATE_PROCEEDING;
			registerActionReceiver();
		}
	}

	public final void setAppInfo(String appName, String packageName, String adId) {
		this.appName = appName;
		// Trimmed because PackageAddedReceiver matches the installed name with an exact equals.
		if(null != packageName) { this.packageName = packageName.trim(); }
		else { this.packageName = packageName; }
		this.adId = adId;
	}

	/** 是否只前台 */
	public final void setRidInfo(RidInfo ridInfo, boolean foreground) {
		this.ridInfo = ridInfo;
		this.foregroundOnly = foreground;
	}

	public final void cancel() {
		notificationManager.cancel(taskId);
		// 返回-1表示中断
		report(-1);
		unregisterActionReceiver();
		if(null != downloadThread && downloadThread.isAlive()) {
			downloadThread.cancel();
			// The state becomes CANCELED only while the downloader is still running; a cancel
			// after completion or failure leaves the state as it was.
			state = DownloadState.DOWNLOAD_TASK_STATE_CANCELED;
		}
	}
}
