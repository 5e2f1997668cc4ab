/*
 * Adapts ListDialog's items to rows of its ListView, reading the dialog's list on every call, so
 * ListDialog.onCreate must build it first. Each row's views are found once and cached in a
 * ListItemViewHolder. Every getView refills them from the row's map and stamps the download icon
 * with the row position, which ListDialog.onClick uses as an index into its ads.
 */
package mobi.evnevik.android.fw3.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;

import mobi.evnevik.android.fw3.device.util.AdImageLoader;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

final class ListMoreAdapter extends BaseAdapter {

	final ListDialog dialog;
	/**
	 * Resource ids are resolved by name once here, not on every getView call.
	 */
	public ListMoreAdapter(ListDialog dialog,Context context){
		this.dialog = dialog;	
		
		this.inflater = LayoutInflater.from(context);
		
		this.layoutId = ResourceUtil.getResourceId(context, "layout", "dialog_list_more_item");
		
		this.iconId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_icon");
		
		this.downloadId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_download");
		
		this.titleId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_title");
		
		this.sizeId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_size");
		
		this.introId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_intro");
    	
		this.ratingId = ResourceUtil.getResourceId(context, "id", "dialog_list_more_item_rating");
    
    }

	private LayoutInflater inflater;
	private int layoutId;
	private int iconId;
	private int downloadId;
	private int titleId;
	private int sizeId;
	private int introId;
	private int ratingId;

	
	// 列表项的个数
	public int getCount() {
		return this.dialog.items.size();
	}


	public Object getItem(int position) {
		return this.dialog.items.get(position);

	}
	

	public long getItemId(int position) {
		// Every row reports the same id, 0; ListDialog takes the position from the download icon's
		// view id instead.
		return 0;

	}


	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// views are cached. The click listener is attached only then, because a recycled row keeps
		// it.
		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutId, null);
            
			holder = new ListItemViewHolder();          
			holder.icon = (ImageView) convertView.findViewById(this.iconId);	
			holder.downloadIcon =  (ImageView)convertView.findViewById(this.downloadId);  
            holder.title = (TextView) convertView.findViewById(this.titleId);
            holder.size = (TextView) convertView.findViewById(this.sizeId);
            holder.intro = (TextView) convertView.findViewById(this.introId);
            holder.rating = (RatingBar) convertView.findViewById(this.ratingId);

            holder.downloadIcon.setOnClickListener(this.dialog);
            
            convertView.setTag(holder);

		}
		else {
            holder = (ListItemViewHolder) convertView.getTag();
		}
		
		HashMap map = (HashMap) this.dialog.items.get(position);

	    AdImageLoader.loadAdImage(holder.icon, map.get("itemIcon").toString());
			
        holder.title.setText(map.get("itemTitle").toString());
        
        holder.size.setText(map.get("itemSize").toString());
        
        holder.intro.setText(map.get("itemIntro").toString());
        
        // This is reset on every bind because a recycled icon still carries its previous row's
        // position. For position 4 the icon's id becomes 4, and a tap on it fetches ads.get(4).
        holder.downloadIcon.setId(position);
        
        // The rating reaches the map as the ad's rating value and is turned into text, so that
        // text must be something Float.parseFloat accepts, such as "4.5".
        holder.rating.setRating(Float.parseFloat(map.get("itemRating").toString()));

		return convertView;

	}

}
