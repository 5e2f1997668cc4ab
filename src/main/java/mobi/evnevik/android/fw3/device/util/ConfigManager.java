package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.ads.update.AdsUpdate;
import mobi.evnevik.android.fw3.ads.update.PromUpdate;
import mobi.evnevik.android.fw3.config.BaseInfo;
import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.filter.AdFilter;
import mobi.evnevik.android.fw3.download2.DnFinishListener;
import mobi.evnevik.android.fw3.download2.DnItem;
import mobi.evnevik.android.fw3.download2.DnManager;

/**
 * Handles the reply to the ad-update request: stores its ads in the local ad database under the
 * reply's version, downloads their icons into the ad directory, then reports the outcome on the
 * handler's thread.
 */
public final class ConfigManager implements DnFinishListener, Runnable {

	/**
	 * One instance serves both the update reply and the later download callback, so the fields set
	 * in handleConfig are the ones run reports.
	 */
	private static ConfigManager instance;

	/**
	 * Lazy creation without synchronization, like the other SDK singletons.
	 */
	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	private Context context;
	private Handler handler;
	private BaseInfo base;
	private String version;
	private List items;
	/**
	 * Written on the download thread in onFinished and read in run on the handler's thread;
	 * volatile makes the new value visible there.
	 */
	private volatile boolean succeed;

	private ConfigManager() {
	}

	public synchronized void setContext(Context context) {
		this.context = context;
	}

	public synchronized void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * A reply that PromUpdate cannot parse is reported as error -20 and nothing is stored. The
	 * icons go to the ad directory under the ad id, which is the name AdImageLoader looks for.
	 */
	public synchronized void handleConfig(String content, BaseInfo base) {
		PromUpdate update;
		try {
			update = PromUpdate.parse(content);
		} catch (Exception e) {
			Map map = new HashMap();
			map.put("hitType", StatUrlBuilder.adUpdateStat);
			ReportUtil.reportError(-20, e.getMessage(), StatUrlBuilder.buildUrl(context, map));
			return;
		}
		DebugConfig.debug(update.toString());
		String host = update.getBase().getHost();
		AdsUpdate ads = update.getAds();
		List list = ads.getItems();
		List items = new ArrayList();
		List<String> ids = new ArrayList<String>();
		List downloads = new ArrayList();
		AdFilter filter = new AdFilter(context);
		for (int i = 0; i < list.size(); i++) {
			mobi.evnevik.android.fw3.ads.update.AdItem data = (mobi.evnevik.android.fw3.ads.update.AdItem) list.get(i);
			// Must run before getIcon is copied into the download item, or the icon URL lacks the
			// reply's host.
			data.prefixIconHost(host);
			AdItem item = new AdItem();
			item.setAdId(data.getAdId());
			item.setAppName(data.getAppName());
			item.setSize(data.getSize());
			item.setRating(data.getStar());
			item.setIntro(data.getShortIntro());
			item.setPkg(data.getPkg());
			filter.saveAd(item);
			items.add(item);
			ids.add(data.getAdId());
			DnItem dnItem = new DnItem();
			dnItem.url = data.getIcon();
			dnItem.fileName = data.getAdId();
			downloads.add(dnItem);
		}
		// Each ad is saved one by one in the loop; only then is the whole id list recorded under
		// the reply's version.
		filter.updateAds(ids, ads.getVersion());
		filter.setAdCount(ads.getVersion(), ads.getCount());
		filter.close();

		// These are set before the downloads start because onFinished can fire soon after, and run
		// reads them.
		this.base = base;
		this.version = ads.getVersion();
		this.items = items;
		DnManager manager = DnManager.getInstance();
		manager.setContext(context);
		// The listener is set before startDownloads so a quick finish is not missed.
		manager.setListener(this);
		manager.startDownloads(downloads);
	}

	/**
	 * Called on the download thread once every icon has had its tries. Not synchronized: the
	 * download manager holds its own lock here, and handleConfig takes the two locks the other way.
	 */
	@Override
	public void onFinished(boolean aSucceed) {
		// The flag is stored before the post, so run sees this outcome.
		succeed = aSucceed;
		handler.post(this);
	}

	/**
	 * Reports the stored ads, the version and whether all icons came ("u_stat" 1, else 0).
	 */
	@Override
	public synchronized void run() {
		Map map = ReportUtil.buildAdidMap(items, base, 2);
		map.put("v", version);
		map.put("u_stat", succeed ? "1" : "0");
		AdManager.getInstance().reportAdUpdate(map);
	}

}
