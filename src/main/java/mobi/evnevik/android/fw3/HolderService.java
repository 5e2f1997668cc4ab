/*
 * Started service that handles taps and dismissals on notifications. It reads the NotifyBase and
 * ad id extras, reports a click (1) or a dismissal (-1) through AdManager.reportNotifyCku, runs
 * ClientAdvUtil's click or open handling for click actions, and stops itself. It cannot be bound.
 */
package mobi.evnevik.android.fw3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Map;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.config.NotifyBase;

public class HolderService extends Service {

	/**
	 * 上报用户行为信息（点击、忽略）
	 * @param baseInfo 当前广告公共信息
	 * @param reportState 用户行为标志：{@code 1}为点击，{@code -1}为忽略
	 * @param adId 广告操作对应的的广告ID
	 */
	private static void reportUserAction(NotifyBase baseInfo, int reportState, String adId) {
		// The params map from buildRequestMap is extended with the ad id and the user action
		// before it is reported.
		Map<String, String> params = ReportUtil.buildRequestMap("3", baseInfo);
		params.put("adid", adId);
		params.put("u_stat", String.valueOf(reportState));
		AdManager.getInstance().reportNotifyCku(params);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (DebugConfig.isDebug()) {
			Toast.makeText(getApplicationContext(), "HolderService onCreate",
					Toast.LENGTH_SHORT).show();
		}
		DebugConfig.logMessage("HolderService onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (DebugConfig.isDebug()) {
			Toast.makeText(getApplicationContext(), "HolderService onDestory",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugConfig.logMessage("HolderService onStartCommand");
		// The intent is read without a null check. START_NOT_STICKY keeps the system from
		// restarting the service with a null intent after it is killed.
		String action = intent.getAction();

		NotifyBase baseInfo = (NotifyBase) intent.getSerializableExtra("base");
		String adId = intent.getStringExtra("adid");
		// Equals is called on the constant, so a null action matches no branch and does not throw.
		if ("tcu3.notifycku.intent.action.CLICK".equals(action)) {
			reportUserAction(baseInfo, 1, adId);
			ClientAdvUtil.handleClick(this, intent);
			stopSelf();
		} else if ("tcu3.notifycku.intent.action.CLEAR".equals(action)
				|| "tcu3.notifyopen.intent.action.CLEAR".equals(action)) {
			reportUserAction(baseInfo, -1, adId);
			stopSelf();
		} else if ("tcu3.notifyopen.intent.action.CLICK".equals(action)) {
			reportUserAction(baseInfo, 1, adId);
			ClientAdvUtil.handleOpen(this, "tcu3.notifyopen");
			stopSelf();
		}

		// Actions not listed above report nothing and do not call stopSelf.
		if (DebugConfig.isDebug()) {
			Toast.makeText(getApplicationContext(),
					"HolderService onStartCommand", Toast.LENGTH_SHORT).show();
		}
		return START_NOT_STICKY;
	}

}
