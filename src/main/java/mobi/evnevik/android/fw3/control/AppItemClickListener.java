/*
 * Handles taps on rows of the app list shown by OwnDialog, advancing the ViewHolder state stored
 * as each row view's tag. A first tap on a STATE_IMAGE row only swaps in the icon resource. A tap
 * on a STATE_APP_ICON row opens the ad, through a WebView and progress dialog for promo links or
 * otherwise through AppJumper, then reports the click. A tap on a STATE_INSTALLED row launches
 * that app. Rows in STATE_DOWNLOAD match no branch and ignore taps.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import mobi.evnevik.android.fw3.device.DebugConfig;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.ActionParams;
import mobi.evnevik.android.fw3.device.util.AdAction;
import mobi.evnevik.android.fw3.device.util.AdImageLoader;
import mobi.evnevik.android.fw3.device.util.AppJumper;
import mobi.evnevik.android.fw3.device.util.PromoLinkHelper;

final class AppItemClickListener implements AdapterView.OnItemClickListener {

	private final int iconRes;
	final OwnDialog dialog;

	AppItemClickListener(OwnDialog dialog, int iconRes) {
		this.dialog = dialog;
		this.iconRes = iconRes;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		if (DebugConfig.isDebug()) {
			Toast.makeText(dialog.getContext(), "item " + pos + " clicked", Toast.LENGTH_SHORT).show();
		}
		// This relies on AppListAdapter.getView having set a ViewHolder tag on every row view.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder.state == ViewHolder.STATE_IMAGE) {
			holder.icon.setImageResource(iconRes);
			holder.state = ViewHolder.STATE_APP_ICON;
		} else if (holder.state == ViewHolder.STATE_APP_ICON) {
			// The tapped position indexes dialog.ads, which runs parallel to the adapter's
			// dialog.items.
			AdItem item = (AdItem) dialog.ads.get(pos);
			if (DebugConfig.isDebug()) {
				Toast.makeText(dialog.getContext(), item.toString(), Toast.LENGTH_LONG).show();
			}
			ActionParams params = new ActionParams(AdAction.OWN, item, dialog.baseInfo);
			if (PromoLinkHelper.isPromoLink(item)) {
				dialog.webView = PromoLinkHelper.createWebView(dialog.getContext(), item.getUri(), dialog.handler, params);
				dialog.progressDialog = PromoLinkHelper.createProgressDialog(dialog.getContext(), dialog.handler, params);
				dialog.progressDialog.show();
			} else {
				AppJumper.handleParams(dialog.getContext(), params);
			}
			AdImageLoader.loadAdImage(holder.icon, item.getAdId());
			if ("1".equals(item.getOpenMode())) {
				holder.title.setText("Downloading");
			}
			// Later taps on this row match no branch, so the ad is not opened twice.
			holder.state = ViewHolder.STATE_DOWNLOAD;
			dialog.reportItemClick(item.getAdId(), false, item.getUri());
		} else if (holder.state == ViewHolder.STATE_INSTALLED) {
			AdItem item = (AdItem) dialog.ads.get(pos);
			PackageManager pm = dialog.getContext().getPackageManager();
			Intent launchIntent = pm.getLaunchIntentForPackage(item.getPkg());
			// A package without a launcher activity gives no intent, and the click is still
			// reported.
			if(launchIntent != null){
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// Activity.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialog.getContext().startActivity(launchIntent);
			}
			dialog.reportItemClick(item.getAdId(), true, item.getUri());
		}
	}

}
