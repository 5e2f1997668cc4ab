/*
 * Builds a report map for a download event and sends it to the AdManager report method that
 * matches the ad action. A result of 100 (install complete) leaves out the d_complete and rcode
 * fields and takes the higher reqtype of each pair. Every other result includes both fields and
 * takes the lower reqtype. Actions outside the listed cases send nothing.
 */
package mobi.evnevik.android.fw3.download;

import java.util.Map;

import mobi.evnevik.android.fw3.AdManager;
import mobi.evnevik.android.fw3.config.RidInfo;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

public final class DownloadStats {

	private static DownloadStats instance = null;

	private DownloadStats() {}

	public static DownloadStats getInstance() {
		if(null == instance) {
			instance = new DownloadStats();
		}
		return instance;
	}

	public static void report(AdAction action, String adId, int result, long time, RidInfo ridInfo, int errCode) {

		// Example: a LIST download that completes calls with result 1, so d_complete is "1", rcode
		// "0" and reqtype "4"; the later install report with 100 sends reqtype "5" and neither
		// field.
		boolean finished = (result != 100);

		Map<String, String> request = ReportUtil.buildRequestMap("-1", ridInfo);

		// Callers pass the time in whole seconds: DownloadTask measures from the start of the
		// download, PackageAddedReceiver from its completion.
		request.put("t", String.valueOf(time));
		request.put("adid", adId);

		if(finished) {
			request.put("d_complete", String.valueOf(result));
			request.put("rcode", String.valueOf(errCode));
		}

		switch(action) {
		case LIST: {
				if(finished) { request.put("reqtype", "4"); }
				else		 { request.put("reqtype", "5"); }
				AdManager.getInstance().reportList(request);
			}
			break;
		case OWN: {
				if(finished) { request.put("reqtype", "5"); }
				else		 { request.put("reqtype", "6"); }
				AdManager.getInstance().reportOwn(request);
			}
			break;
		case CKU:
		case UPDATE:
		case WECHAT: {
				if(finished) { request.put("reqtype", "4"); }
				else		 { request.put("reqtype", "5"); }
				AdManager.getInstance().reportCku(request);
			}
			break;
		case EXIT: {
				if(finished) { request.put("reqtype", "4"); }
				else		 { request.put("reqtype", "5"); }
				AdManager.getInstance().reportExit(request);
			}
			break;	
		case GIFT: {
				if(finished) { request.put("reqtype", "5"); }
				else		 { request.put("reqtype", "6"); }
				AdManager.getInstance().reportGift(request);
			}
			break;
		case NOTIFYCKU: {
				if(finished) { request.put("reqtype", "6"); }
				else		 { request.put("reqtype", "7"); }
				AdManager.getInstance().reportNotifyCku(request);
			}
			break;		
		case NOTIFYCKUICON: {
				if(finished) { request.put("reqtype", "3"); }
				else		 { request.put("reqtype", "4"); }
				AdManager.getInstance().reportNotifyCkuIcon(request);
			}
			break;
		default: {
				break;
			}
		}
	}
}
