/*
 * Process-wide singleton that issues tracking requests on worker threads and acts on their
 * replies. init must run first to hold the application context and a main-looper Handler. report,
 * sendEvent and sendQuery each replace a worker slot, shutting down the previous worker if it is
 * still running, and queue one parameter map. Replies arrive through onTaskDone on the worker
 * thread and are dispatched by hit type. Slot replies become AdShowTask posts to the main thread,
 * ad-update replies go to ConfigManager, and notify replies show a notification.
 */
package mobi.evnevik.android.fw3.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.analytics.ChannelReporter;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.task.TaskCallback;
import mobi.evnevik.android.fw3.device.task.TaskResult;
import mobi.evnevik.android.fw3.device.task.TrackerWorker;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.ConfigManager;
import mobi.evnevik.android.fw3.device.util.NotificationHelper;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.config.CkuConfig;

public final class TrackerManager implements TaskCallback {

	/**
	 * getInstance creates this lazily without synchronization.
	 */
	private static TrackerManager instance;

	private TrackerWorker mainTask;
	private TrackerWorker secondaryTask;
	private TrackerWorker queryTask;
	private TrackerWorker eventTask;

	private Context context;
	private Activity activity;
	private Handler handler;

	/**
	 * Base info from the latest main-slot reply, passed to ConfigManager for ad-update replies;
	 * null until such a reply arrives.
	 */
	private BaseInfo ckuBean;
	private BaseInfo ckuBeanAlt;

	private TrackerManager() {
	}

	/**
	 * Returns null after reporting error code -1 when parsing throws; callers skip null results.
	 */
	private static CkuConfig parseBean(String content) {
		DebugConfig.debug("CKUBean Parse");
		DebugConfig.debug(content);
		CkuConfig result = null;
		try {
			result = CkuConfig.fromJson(content);
			DebugConfig.debug("CKUBean");
			DebugConfig.debug(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
			ReportUtil.reportError(-1, e.getMessage(), ReportUtil.getEventType());
		}
		return result;
	}

	public static TrackerManager getInstance() {
		if (instance == null) {
			instance = new TrackerManager();
		}
		return instance;
	}

	/**
	 * Only a worker that is neither stopped nor finished is shut down; null is accepted.
	 */
	private static void closeTask(TrackerWorker task) {
		DebugConfig.debug("enter close thread");
		if (task != null) {
			if (!task.isStopped() && !task.isFinished()) {
				task.shutdown();
				DebugConfig.debug("execute close operation");
			}
		}
	}

	/**
	 * Only TrackerThread workers get the listener; results from any other TrackerWorker are not
	 * delivered here.
	 */
	private static void bindCallback(TrackerWorker task, TaskCallback callback) {
		if (task instanceof TrackerThread) {
			((TrackerThread) task).setListener(callback);
		}
	}

	/**
	 * Nothing is sent unless canReport allows it. The activity is kept so later replies can show
	 * dialogs on it, and "e4" carries the request count for this id.
	 */
	private synchronized void sendReport(Activity act, Map parameters) {
		if (ClientAdvUtil.canReport(context)) {
			activity = act;
			String id = ClientAdvUtil.getId(context);
			int action = ClientAdvUtil.countRequest(context, id);
			Map map = new HashMap();
			if (parameters != null && !parameters.isEmpty()) {
				map.putAll(parameters);
			}
			map.put("hitType", StatUrlBuilder.updateSlotOne);
			map.put("action", String.valueOf(ClientAdvUtil.countAction(context, false,
					true)));
			map.put("daction", String.valueOf(ClientAdvUtil.countDaction(context, false,
					true)));
			map.put("e4", String.valueOf(action));
			// Replacing the slot shuts down an unfinished earlier request, so its reply is
			// dropped.
			closeTask(mainTask);
			mainTask = null;
			mainTask = new TrackerThread(context);
			bindCallback(mainTask, this);
			mainTask.addTask(map);

			// The secondary hit carries the secondary counts.
			Map map2 = new HashMap(map);
			map2.put("hitType", StatUrlBuilder.updateSlotTwo);
			map2.put("action", String.valueOf(ClientAdvUtil.countAction(context, false,
					false)));
			map2.put("daction", String.valueOf(ClientAdvUtil.countDaction(context, false,
					false)));
			closeTask(secondaryTask);
			secondaryTask = null;
			secondaryTask = new TrackerThread(context);
			bindCallback(secondaryTask, this);
			secondaryTask.addTask(map2);
		}
	}

	public synchronized void report(Activity a, Map parameters) {
		sendReport(a, parameters);
	}

	/**
	 * Only the first non-null context is kept. The handler runs on the main looper, which is why
	 * posted AdShowTasks can show dialogs.
	 */
	public synchronized void init(Context c) {
		if (c == null) {
			DebugConfig.info("Context cannot be null");
			return;
		} 
		if (context == null) {
			context = c.getApplicationContext();
			handler = new Handler(context.getMainLooper(),
					new ManagerCallback(this));
		}
	}

	public synchronized void sendEvent(Map parameters) {
		if (ClientAdvUtil.canReport(context)) {
			Map map = new HashMap();
			// hitType is put before putAll, so a "hitType" entry in parameters replaces it.
			map.put("hitType", StatUrlBuilder.adUpdateStat);
			if (parameters != null && !parameters.isEmpty()) {
				map.putAll(parameters);
			}
			closeTask(eventTask);
			eventTask = null;
			eventTask = new TrackerThread(context);
			bindCallback(eventTask, this);
			eventTask.addTask(map);
		}
	}

	@Override
	public void onTaskDone(TaskResult result, String hitType) {
		if (result != null && result.isSuccess()) {
			if (StatUrlBuilder.updateSlotOne[0].equals(hitType)) {
				CkuConfig bean = parseBean(result.getContent());
				if (bean != null) {
					ckuBean = bean.getBase();
					long time = result.getTime();
					handler.post(new AdShowTask(activity, bean, time, true));
				}
			} else if (StatUrlBuilder.updateSlotTwo[0].equals(hitType)) {
				CkuConfig bean = parseBean(result.getContent());
				if (bean != null) {
					ckuBeanAlt = bean.getBase();
					long time = result.getTime();
					handler.post(new AdShowTask(activity, bean, time, false));
				}
			} else if (StatUrlBuilder.adUpdateStat[0].equals(hitType)) {
				final String content = result.getContent();
				DebugConfig.verbose(content);
				ConfigManager.getInstance().setContext(context);
				ConfigManager.getInstance().setHandler(handler);
				ConfigManager.getInstance().handleConfig(content, ckuBean);
			} else if (StatUrlBuilder.notifyCku[0].equals(hitType)) {
				String msg = result.getContent();
				NotificationHelper.showNotification(context, msg);
				NotificationHelper.saveNotifyState(context, 6);
			}
		} else if (result != null && !result.isSuccess()) {
			if (StatUrlBuilder.updateSlotOne[0].equals(hitType)) {
				ChannelReporter.getInstance().reportCkuFailure(true, result.getCode(), result.getMessage());
			} else if (StatUrlBuilder.updateSlotTwo[0].equals(hitType)) {
				ChannelReporter.getInstance().reportCkuFailure(false, result.getCode(), result.getMessage());
			} else if (StatUrlBuilder.notifyCku[0].equals(hitType)) {
				NotificationHelper.saveNotifyState(context, 4);
			}
		} else {
			if (StatUrlBuilder.updateSlotOne[0].equals(hitType)) {
				ChannelReporter.getInstance().reportCkuFailure(true, -2, null);
			} else if (StatUrlBuilder.updateSlotTwo[0].equals(hitType)) {
				ChannelReporter.getInstance().reportCkuFailure(false, -2, null);
			} else if (StatUrlBuilder.notifyCku[0].equals(hitType)) {
				NotificationHelper.saveNotifyState(context, 4);
			}
		}
	}

	public synchronized void sendQuery() {
		if (ClientAdvUtil.canReport(context)) {
			Map map = new HashMap();
			map.put("hitType", StatUrlBuilder.notifyCku);
			// "e4" carries the current query state.
			map.put("e4", String.valueOf(ClientAdvUtil.getQueryState(context)));
			closeTask(queryTask);
			queryTask = null;
			queryTask = new TrackerThread(context);
			bindCallback(queryTask, this);
			queryTask.addTask(map);
		}
	}

}
