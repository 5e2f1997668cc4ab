/*
 * Turns a parsed configuration into UI on the thread that runs it. It bumps counters and reports
 * an update event, then shows up to three dialogs (update, promotion, WeChat), reporting each
 * display as request type "2". If the activity implements ResultCallback, it also hands over the
 * filtered ad lists. The same instance listens for the dialogs closing and reports type "3" with
 * the time since the last display.
 */
package mobi.evnevik.android.fw3.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdBatch;
import mobi.evnevik.android.fw3.AdLoadState;
import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.ResultCallback;
import mobi.evnevik.android.fw3.control.AdCloseListener;
import mobi.evnevik.android.fw3.control.CkuDialog;
import mobi.evnevik.android.fw3.control.UpdateDialog;
import mobi.evnevik.android.fw3.control.WxDialog;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.android.fw3.device.util.ClientAdvUtil;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;
import mobi.evnevik.android.fw3.config.AdOrderList;
import mobi.evnevik.android.fw3.config.AppAd;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.config.CkuConfig;
import mobi.evnevik.android.fw3.config.ConfigSet;
import mobi.evnevik.android.fw3.config.DataGroup;
import mobi.evnevik.android.fw3.config.UpdateConfig;
import mobi.evnevik.android.fw3.config.WechatConfig;

public final class AdShowTask implements Runnable, AdCloseListener {

	private BaseInfo bean;
	private CkuConfig adData;
	private Activity activity;
	private boolean isMain;
	/**
	 * Request time taken from the tracker result; sent as "t" in every show report.
	 */
	private long latency = -1;
	/**
	 * elapsedRealtime of the most recent dialog shown; when several dialogs appear in one run it
	 * holds the last one, and onClose measures from it.
	 */
	private long lastShownAt = -1;

	public AdShowTask(Activity activity, CkuConfig adData, long latency,
			boolean isMainAd) {
		this.activity = activity;
		this.adData = adData;
		this.isMain = isMainAd;
		this.latency = latency;
	}

	@Override
	public void run() {
		if (activity == null) {
			return;
		}
		// The counters are updated before the isFinishing check, so they advance even when nothing
		// is shown.
		ClientAdvUtil.countAction(activity.getApplicationContext(), true, isMain);
		ClientAdvUtil.countDaction(activity.getApplicationContext(), true, isMain);
		if (activity.isFinishing()) {
			return;
		}
		bean = adData.getBase();
		ConfigSet group = adData.getDCtrl();
		String msg = null;
		String host = bean.getHost();
		// The update event is sent with "reqtype" removed through TrackerManager.sendEvent, whose
		// reply is handled as the ad-update hit.
		if (bean.isAdUpdate()) {
			Map map = ReportUtil.buildRequestMap("1", bean);
			map.remove("reqtype");
			TrackerManager.getInstance().sendEvent(map);
			msg = "update ad avil, main: " + isMain;
		} else {
			msg = "ad lastest , main: " + isMain;
		}
		if (DebugConfig.isDebug()) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
		// The style is looked up by name at runtime and shared by all three dialogs.
		int styleId = ResourceUtil.getResourceId(activity, "style", "DialogCKU");
		// 先构建confirm中的列表数据
		AdOrderList orderList = group.getList();
		// The confirm list is built first because it is passed into the promotion dialog and also
		// into the callback result.
		AdBatch confirmAdList = buildAdList(activity, orderList, host, true);
		// 启动升级框
		UpdateConfig updateConfig = group.getUpdate();
		if (updateConfig.isShown()) {
			updateConfig.getData().prependHost(host);
			UpdateDialog updateDialog = new UpdateDialog(activity, styleId,
					updateConfig.getData(), bean);
			updateDialog.setCanceledOnTouchOutside(false);
			updateDialog.setListener(this);
			updateDialog.show();
			lastShownAt = SystemClock.elapsedRealtime();
			String id = updateConfig.getData().getAdId();
			reportShow(bean, id, latency);
		}
		// 启动推广窗口
		DataGroup ckuGroup = group.getCku();
		if (ckuGroup.isShown()) {
			// Only the first available entry is shown; if none is available, no dialog opens and
			// no show is reported.
			AppAd data = ckuGroup.findFirstAvailable(activity);
			if (data != null) {
				data.prependHost(host);
				CkuDialog dialog = new CkuDialog(activity, styleId, data,
						bean, confirmAdList);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setListener(this);
				dialog.show();
				lastShownAt = SystemClock.elapsedRealtime();
				String id = data.getAdId();
				reportShow(bean, id, latency);
			}
		}
		// 启动微信分享
		WechatConfig wechatConfig = group.getWechat();
		if (wechatConfig.isShown()) {
			WxDialog dialog = new WxDialog(activity, styleId, wechatConfig.getData(), bean);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setListener(this);
			dialog.show();
			lastShownAt = SystemClock.elapsedRealtime();
			String id = wechatConfig.getData().getAdId();
			reportShow(bean, id, latency);
		}
		// 分发广告数据
		if (activity instanceof ResultCallback) {
			// 结果回调
			AdOrderList giftResults = group.getGift();
			AdBatch giftItems = buildAdList(activity, giftResults, host, true);
			AdOrderList gameResults = group.getOwn();
			// The own list is built with ok false, so it skips the second filterAds pass the other
			// lists get.
			AdBatch gameItems = buildAdList(activity, gameResults, host, false);
			AdOrderList exitResults = group.getExit();
			AdBatch exitItems = buildAdList(activity, exitResults, host, true);

			AdLoadState data = new AdLoadState();
			data.setGift(giftItems);
			data.setOwn(gameItems);
			data.setExit(exitItems);
			data.setList(confirmAdList);
			data.setConfig(bean);
			ResultCallback callback = (ResultCallback) activity;
			callback.onResult(data);
		}
	}

	// ok 为 true 时对列表再做一次过滤
	private static AdBatch buildAdList(Context c, AdOrderList container, 
			String host, boolean ok) {
		// With the container hidden, the batch is not ready and holds a null list. Otherwise the
		// batch holds the same list object that filterAds receives, and it is ready only if that
		// list is non-empty after filtering. Example: three items all dropped by AdFilter give
		// ready false with an empty list.
		boolean ready = false;
		List list = null;
		AdBatch batch = new AdBatch();
		ready = container.isShown();
		if (ready) {
			List items = container.getItems();
			ClientAdvUtil.applyHost(items, host);
			items = AdFilter.filter(c, items);
			list = items;
			ready = !items.isEmpty();
			if (ready) {
				ClientAdvUtil.prepareAds(c, items);
				if (ok) {
					ClientAdvUtil.filterAds(c, items);
					ready = !items.isEmpty();
				}
			}
		}
		batch.setReady(ready);
		batch.setAds(list);
		return batch;
	}

	private static void reportShow(BaseInfo info, String adId, long time) {
		// Show report: request type "2" with the ad id and the request latency.
		Map map = ReportUtil.buildRequestMap("2", info);
		map.put("adid", adId);
		map.put("t", String.valueOf(time));
		AdManager.getInstance().reportCku(map);
	}

	@Override
	public void onClose(int exitType, String adId, String url) {
		// If no dialog was shown, lastShownAt is still -1, so the time becomes now + 1. The close
		// type goes out as "u_stat" and the URL as "adurl".
		long now = SystemClock.elapsedRealtime();
		long time = now - lastShownAt;
		String code = String.valueOf(exitType);
		Map map = ReportUtil.buildRequestMap("3", bean);
		map.put("adid", adId);
		map.put("t", String.valueOf(time));
		map.put("u_stat", code);
		map.put("adurl", url);
		AdManager.getInstance().reportCku(map);
	}

}
