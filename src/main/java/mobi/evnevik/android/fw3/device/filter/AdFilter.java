package mobi.evnevik.android.fw3.device.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobi.evnevik.android.fw3.config.AdTarget;
import mobi.evnevik.android.fw3.device.data.AdItem;
import mobi.evnevik.android.fw3.device.db.PackageDbHelper;

/**
 * Reads and writes an ad database (tables of PackageDbHelper), and turns the server's ad targets
 * into ad items with the app data of that database.
 */
public final class AdFilter {

	private PackageDbHelper helper;
	private SQLiteDatabase db;

	/**
	 * Opens the local ad database.
	 */
	public AdFilter(Context context) {
		this.helper = new PackageDbHelper(context);
		// The database is opened here and stays open until close or release.
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Opens the ad database of this name in the app's database folder.
	 */
	public AdFilter(Context context, String dbName) {
		this.helper = new PackageDbHelper(context, dbName);
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Keeps the targets whose ad the database knows, installed or not, in their order, each with
	 * the target's open mode and uri.
	 */
	public List filter(List targets) {
		List result = new ArrayList();
		if ( targets != null ) {
			for ( int i = 0 ; i < targets.size() ; ++i ) {
				AdTarget target = (AdTarget) targets.get(i);
				// An id the database lacks drops its target. Duplicate targets give duplicate
				// items.
				AdItem item = queryAd(target.getAdId());
				if ( item == null ) {
					continue;
				}
				// Each item is a new object from queryAd, so setting the target's values here
				// touches no other list.
				item.setOpenMode(target.getOpenMode());
				item.setUri(target.getUri());
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Same as filter(List) on the local ad database.
	 */
	public static List filter(Context context, List targets) {
		AdFilter filter = new AdFilter(context);
		List result = filter.filter(targets);
		filter.close();
		return result;
	}

	/**
	 * 当前广告版本，即数值最大的版本；没有时为 null
	 */
	public String queryVersion() {
		String version = null;
		// version is TEXT, so the cast sorts it as a number: "10" ranks above "9", which a text
		// sort would not do. A non-numeric version casts to 0.
		Cursor c = db.rawQuery("SELECT version FROM ad_count ORDER BY CAST(version AS INTEGER) DESC LIMIT 1", null);
		if ( c.moveToFirst() ) {
			version = c.getString(0);
		}
		c.close();
		return version;
	}

	/**
	 * 某版本的广告编号
	 */
	public List<String> queryAds(String version) {
		List<String> ids = new ArrayList<String>();
		// A null version gives an empty list without a query.
		if ( version == null ) {
			return ids;
		}
		Cursor c = db.rawQuery("SELECT adid FROM ad WHERE version = ?", new String[] { version });
		while ( c.moveToNext() ) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/**
	 * The items of these ids that the database holds, in the ids' order.
	 */
	public List<AdItem> filterAds(List<String> ids) {
		List<AdItem> items = new ArrayList<AdItem>();
		for ( String id : ids ) {
			AdItem item = queryAd(id);
			if ( item != null ) {
				items.add(item);
			}
		}
		return items;
	}

	private AdItem queryAd(String adId) {
		AdItem item = null;
		Cursor c = db.rawQuery("SELECT appname, size, star, intro, pkg FROM ad WHERE adid = ?",
				new String[] { adId });
		if ( c.moveToFirst() ) {
			item = new AdItem();
			item.setAdId(adId);
			item.setAppName(c.getString(0));
			item.setSize(c.getString(1));
			item.setRating(c.getString(2));
			item.setIntro(c.getString(3));
			item.setPkg(c.getString(4));
		}
		c.close();
		return item;
	}

	/**
	 * Adds the ad or replaces the one of the same id; its version is set by updateAds.
	 */
	public void saveAd(AdItem item) {
		ContentValues values = new ContentValues();
		values.put("adid", item.getAdId());
		values.put("appname", item.getAppName());
		values.put("size", item.getSize());
		values.put("star", item.getRating());
		values.put("intro", item.getIntro());
		values.put("pkg", item.getPkg());
		// Replace deletes the old row and inserts a new one, so a replaced ad's version is null
		// until updateAds tags it again.
		db.replace("ad", null, values);
	}

	/**
	 * Tags these ads with the version.
	 */
	public void updateAds(List<String> ids, String version) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		for ( String id : ids ) {
			// Ids with no row match nothing and are passed over.
			db.update("ad", values, "adid = ?", new String[] { id });
		}
	}

	public void setAdCount(String version, int count) {
		ContentValues values = new ContentValues();
		values.put("version", version);
		values.put("num", count);
		// Replacing on the version key keeps one count per version.
		db.replace("ad_count", null, values);
	}

	public void close() {
		helper.close();
	}

	/**
	 * Closes the database.
	 */
	public void release() {
		close();
	}

}
