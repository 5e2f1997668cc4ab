package mobi.evnevik.android.fw3.device.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public final class ImageListAdapter extends SimpleAdapter {
	
	public ImageListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public final void setViewImage(ImageView v, String value) {
		AdImageLoader.loadAdImage(v, value);
	}	
}
