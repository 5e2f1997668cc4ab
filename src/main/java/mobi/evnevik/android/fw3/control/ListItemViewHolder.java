/*
 * Holds the six views of one inflated list row, so ListMoreAdapter looks each one up once and then
 * reuses them through the row's tag when the row is recycled.
 */
package mobi.evnevik.android.fw3.control;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * Bean对象用来保存View组件以及其它的View对象
 * 我们为自己定义的布局里面的控件都有一个对应的属性，以后要对View里面的元素操作，就是通过这些属性
 */

public final class ListItemViewHolder {
	public ImageView icon;
	public ImageView downloadIcon;
	public TextView title;
	public TextView size;
	public TextView intro;
	public RatingBar rating;
}
