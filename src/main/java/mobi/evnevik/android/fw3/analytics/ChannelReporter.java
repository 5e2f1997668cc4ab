/*
 * Singleton that turns app events into parameter maps tagged with a "hitType" value from
 * StatUrlBuilder, and hands them to the Tracker it gets during init, which queues them for a
 * background thread. init must run first. It stores the application context, installs a
 * CrashHandler that receives this reporter and the previous default uncaught-exception handler,
 * sends a one-time install report, may trigger a dispatch, and starts a main-looper heartbeat that
 * calls dispatch every heartbeatInterval seconds through HeartbeatCallback. Every report method is
 * synchronized and does nothing unless ClientAdvUtil.checkContext accepts the stored context.
 * Caller maps are copied into a fresh map before the fixed keys are put, so a caller's own hitType
 * or rcode key is overwritten.
 */
package mobi.evnevik.android.fw3.analytics;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.crash.CrashHandler;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.StatUrlBuilder;

/**
 * 渠道报告
 */
public final class ChannelReporter {

    /**
     * Application context stored by the first successful init; while it is non-null, later init
     * calls skip all setup.
     */
    private Context context;

    /**
     * Token carried in heartbeat messages; HeartbeatCallback acts only on messages whose obj
     * equals this object and whose what is 1000.
     */
    static final Object lock = new Object();

    /**
     * Created on the main looper in init; HeartbeatCallback uses it to post the next heartbeat.
     */
    Handler handler;

    /**
     * 心跳周期默认为1800S
     */
    int heartbeatInterval = 1800;

    /**
     * The TrackerThread singleton, null before init; dispatch() tests it directly, while the
     * report methods rely on checkContext instead.
     */
    private Tracker dispatcher;

    private static ChannelReporter instance;

    /**
     * True by default, so init dispatches pending data at once; dispatch() called before init sets
     * it again.
     */
    private boolean dispatchOnStart = true;

    private ChannelReporter() {
    }

    /**
     * Creates the single instance on the first call; all callers then share its context,
     * dispatcher and handler.
     */
    public static ChannelReporter getInstance() {
        if (instance == null) {
            instance = new ChannelReporter();
        }
        return instance;
    }

    /**
     * @api 用来发送激活包
     */
    private synchronized void reportAppInstall() {
        // Called only from init, after dispatcher has been assigned, so track has a target.
        if (ClientAdvUtil.checkContext(context)) {
            Map paramMap = new HashMap();
            paramMap.put("hitType", StatUrlBuilder.appInstallStat);
            dispatcher.track(paramMap);
        }
    }

    /**
     * @resp 用来发送错误包
     * @param rcode 错误码
     * @param errmsg 错误信息
     * @param endpoint 错误端点
     * @param reqParams 错误请求参数集合
     */
    final synchronized void reportRequestFailure(int rcode, String errmsg, String endpoint, Map reqParams) {
        // 检查SDK的环境是否被初始化
        if (ClientAdvUtil.checkContext(context)) {
            Map paramMap = new HashMap();

            // Null or empty request parameters are skipped, which leaves only the four fixed keys;
            // putAll runs first, so the fixed keys win on a clash.
            if (!(reqParams == null || reqParams.isEmpty())) {
                paramMap.putAll(reqParams);
            }

            paramMap.put("hitType", StatUrlBuilder.failStat);
            // The code is sent as text, so an rcode of 404 becomes "404".
            paramMap.put("rcode", String.valueOf(rcode));
            paramMap.put("errmsg", errmsg);
            paramMap.put("esource", endpoint);
            dispatcher.track(paramMap);
        }
    }

    public final synchronized void init(Context initContext) {
        // A null context is only logged; no handler, tracker or heartbeat is set up.
        if (initContext == null) {
            DebugConfig.logError("Context cannot be null");
            return;
        }

        if (context == null) {
            // The application context is kept because it outlives any activity that might be
            // passed in.
            this.context = initContext.getApplicationContext();

            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.context, this,
                            Thread.getDefaultUncaughtExceptionHandler()));

            // The first call creates and starts the worker thread, so reports can be queued from
            // here on.
            dispatcher = TrackerThread.getInstance(this.context);

            // The flag is stored through ClientAdvUtil, so the install report is queued once and
            // not on later starts; the flag is set right after queuing, not after delivery.
            if (!ClientAdvUtil.isInstallReported(this.context)) {
                reportAppInstall();
                ClientAdvUtil.markInstallReported(this.context);
            }

            if (dispatchOnStart) {
                dispatcher.dispatch();
            }

            handler = new Handler(this.context.getMainLooper(), new HeartbeatCallback(this));

            // The interval is in seconds: 1800 × 1000 gives 1,800,000 ms, so the first heartbeat
            // fires 30 minutes after init; zero or less posts no heartbeat.
            if (heartbeatInterval > 0) {
                handler.sendMessageDelayed(handler.obtainMessage(1000, lock), heartbeatInterval * 1000);
            }
        }
    }

    /**
     * Sends a crash report with only the hitType and errmsg keys.
     */
    public final synchronized void reportCrash(String errmsg) {
        if (ClientAdvUtil.checkContext(context)) {
            Map paramMap = new HashMap();
            paramMap.put("hitType", StatUrlBuilder.fcStat);
            paramMap.put("errmsg", errmsg);
            dispatcher.track(paramMap);
        }
    }

    /**
     * This and the map-taking report methods below all share one pattern: copy the caller's map,
     * set one hitType, and queue it.
     */
    public final synchronized void reportNotifyCku(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map passMap = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                passMap.putAll(paramsMap);
            }
            passMap.put("hitType", StatUrlBuilder.statNotifyCku);
            dispatcher.track(passMap);
        }
    }

    public final synchronized void reportCkuFailure(boolean primary, int code, String msg) {
        if (ClientAdvUtil.checkContext(context)) {
            // Unlike the other methods, hitType here holds a String array taken from
            // StatUrlBuilder.
            String hitType[] = null;

            // primary true selects updateEndpoint; false selects backupUpdateEndpoint.
            if (primary) {
                hitType = StatUrlBuilder.updateEndpoint;
            } else {
                hitType = StatUrlBuilder.backupUpdateEndpoint;
            }

            Map paramMap = new HashMap();
            paramMap.put("hitType", hitType);
            paramMap.put("rcode", String.valueOf(code));
            paramMap.put("errmsg", msg);
            dispatcher.track(paramMap);
        }
    }

    /**
     * Session report with no parameters beyond the hitType.
     */
    public final synchronized void reportSession() {
        if (ClientAdvUtil.checkContext(context)) {
            Map paramMap = new HashMap();
            paramMap.put("hitType", StatUrlBuilder.eventStat);
            dispatcher.track(paramMap);
        }
    }

    public final synchronized void reportNotifyCkuIcon(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.statNotifyCkuIcon);
            dispatcher.track(map);
        }
    }

    /**
     * Before init, the request is only remembered through dispatchOnStart, which init acts on;
     * after init, a DispatchTask is queued at once.
     */
    public final synchronized void dispatch() {
        if (dispatcher == null) {
            DebugConfig.logInfo("dispatch call queued.  Need to call TCUManager.getInstance().setContext().");
            dispatchOnStart = true;
        } else {
            dispatcher.dispatch();
        }
    }

    public final synchronized void reportCku(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.updateSlotThree);
            dispatcher.track(map);
        }
    }

    public final synchronized void reportAdUpdate(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.statAdUpdate);
            dispatcher.track(map);
        }
    }

    public final synchronized void reportGift(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.iaaGiftStat);
            dispatcher.track(map);
        }
    }

    public final synchronized void reportList(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.iaaListStat);
            dispatcher.track(map);
        }
    }

    /**
     * Tagged with exitSlot, a different hitType from reportExit's iaaExitStat.
     */
    public final synchronized void reportOwn(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.exitSlot);
            dispatcher.track(map);
        }
    }

    public final synchronized void reportExit(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.iaaExitStat);
            dispatcher.track(map);
        }
    }

    public final synchronized void reportFailure(Map paramsMap) {
        if (ClientAdvUtil.checkContext(context)) {
            Map map = new HashMap();
            if (!(paramsMap == null || paramsMap.isEmpty())) {
                map.putAll(paramsMap);
            }
            map.put("hitType", StatUrlBuilder.expStat);
            dispatcher.track(map);
        }
    }
}
