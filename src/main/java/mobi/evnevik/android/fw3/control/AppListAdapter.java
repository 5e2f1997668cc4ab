/*
 * Supplies rows for OwnDialog's app list, reading titles and icon ad ids from dialog.items and
 * package data from dialog.ads at the same position. Layout and view ids are looked up by name
 * once, in the constructor. Each row keeps its ViewHolder as the view tag so AppItemClickListener
 * can read and change its state. getView marks rows whose package is installed and records in
 * dialog.shownAdIds the ad id of each uninstalled row it shows.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.util.AdImageLoader;
import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class AppListAdapter extends BaseAdapter {
	final OwnDialog dialog;
	private LayoutInflater inflater;
	private int itemLayout;
	private int iconId;
	private int installedFlagId;
	private int titleId;

	public AppListAdapter(OwnDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		inflater = LayoutInflater.from(context);

		// These ids are resolved by name through ResourceUtil, so the layout and views must exist
		// under exactly these names.
		itemLayout = ResourceUtil.getResourceId(context, "layout", "dialog_own_more_item");
		iconId = ResourceUtil.getResourceId(context, "id", "dialog_own_more_item_icon");
		installedFlagId = ResourceUtil.getResourceId(context, "id", "dialog_own_more_item_installed_flag");
		titleId = ResourceUtil.getResourceId(context, "id", "dialog_own_more_item_title");
	}

	@Override
	public int getCount() {
		return dialog.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return dialog.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Row ids carry no meaning; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemLayout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(iconId);
			holder.installedFlag = (ImageView) convertView.findViewById(installedFlagId);
			holder.title = (TextView) convertView.findViewById(titleId);
			// Newly inflated rows start at STATE_IMAGE; recycled rows keep their tap state unless
			// the previous item was installed.
			holder.state = ViewHolder.STATE_IMAGE;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = (Map<String, Object>) dialog.items.get(pos);
		// The itemIcon value is an ad id passed to AdImageLoader, not an image resource.
		String adId = item.get("itemIcon").toString();
		AdImageLoader.loadAdImage(holder.icon, adId);
		holder.title.setText(item.get("itemTitle").toString());

		String packageName = ((AdItem) dialog.ads.get(pos)).getPkg();
		// Installation is checked on every bind, so a row switches to STATE_INSTALLED as soon as
		// its package appears.
		if (DeviceUtils.isPackageInstalled(dialog.getContext(), packageName)) {
			holder.installedFlag.setVisibility(View.VISIBLE);
			holder.state = ViewHolder.STATE_INSTALLED;
		} else {
			// A recycled row that showed an installed app starts over as a fresh row.
			holder.installedFlag.setVisibility(View.INVISIBLE);
			if (holder.state == ViewHolder.STATE_INSTALLED) {
				holder.state = ViewHolder.STATE_IMAGE;
			}
			String itemId = ((AdItem) dialog.ads.get(pos)).getAdId();
			// getView runs again for the same position while scrolling; the contains check keeps
			// each ad id in the list only once.
			if (!dialog.shownAdIds.contains(itemId)) {
				dialog.shownAdIds.add(itemId);
			}
		}
		return convertView;
	}

}
