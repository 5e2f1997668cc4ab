/*
 * Responds to taps on ActivityNotifyCKU's ad list by taking the ad at the tapped position and
 * opening it. Promo links open through a WebView and progress dialog that report to the activity's
 * handler; other ads open through AppJumper. The click is then reported.
 */
package mobi.evnevik.android.fw3.control;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;

final class NotifyItemClickListener implements AdapterView.OnItemClickListener{
	
	private final ActivityNotifyCKU activity;

	NotifyItemClickListener(ActivityNotifyCKU activity){
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, final View v, int position,
			long id) {

		// The position indexes iconList directly, so the list on screen must be in the same order
		// as iconList.
		final AdItem ad = (AdItem) activity.iconList.get(position);
		if (DebugConfig.isDebug()) {
			Toast.makeText(activity, ad.toString(), Toast.LENGTH_SHORT).show();
		}
		final ActionParams params = new ActionParams(AdAction.NOTIFYCKUICON,
				ad, activity.baseInfo);
		if (PromoLinkHelper.isPromoLink(ad)) {

			activity.webView = PromoLinkHelper.createWebView(activity, ad.getUri(),
					activity.handler, params);
			activity.progressDialog = PromoLinkHelper.createProgressDialog(activity,activity.handler,params);
			activity.progressDialog.show();
		} else {
			AppJumper.handleParams(activity, params);
		}

		// The click is reported on both paths, before any promo-link load has finished.
		activity.reportIconClick(ad.getAdId(), ad.getUri());

	}

}
