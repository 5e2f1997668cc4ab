package mobi.evnevik.android.fw3.device.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import mobi.evnevik.android.fw3.device.ClientIdProvider;
import mobi.evnevik.android.fw3.device.util.ResourceUtil;

/**
 * Opens an ad database under the app's database folder: the local one by default, or the copy of
 * the packaged one by name. The packaged database ships with the tables below at user_version 1,
 * so it opens as it is.
 */
public final class PackageDbHelper extends SQLiteOpenHelper {

	/**
	 * 本地广告数据库，包内数据库合并到此库
	 */
	private static final String LOCAL_DB = "tcu_prom_v300_en.db";

	private final Context context;

	public PackageDbHelper(Context context) {
		this(context, LOCAL_DB);
	}

	public PackageDbHelper(Context context, String dbName) {
		// Version 1 with an empty onUpgrade means existing files keep their tables as they are.
		super(context, dbName, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 广告应用信息，version 为广告所属的版本
		db.execSQL("CREATE TABLE ad (adid TEXT PRIMARY KEY, appname TEXT, size TEXT, star TEXT, "
				+ "intro TEXT, pkg TEXT, version TEXT)");
		// 每个版本的广告总数
		db.execSQL("CREATE TABLE ad_count (version TEXT PRIMARY KEY, num INTEGER)");
		// 首次安装和最近一次更新时的渠道
		db.execSQL("CREATE TABLE client_id (firstcid TEXT, lastupdatecid TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Reads the channel (string resource EVNEVIK_CHANNEL). The first channel is kept from the
	 * first run; the channel recorded at the last update changes when the app comes back with
	 * another channel.
	 */
	public ClientIdProvider load() {
		String cid = ResourceUtil.getResourceString(context, "EVNEVIK_CHANNEL");
		SQLiteDatabase db = getWritableDatabase();
		String firstCid = cid;
		String lastUpdateCid = cid;
		Cursor c = db.rawQuery("SELECT firstcid, lastupdatecid FROM client_id", null);
		// Only the first row of client_id is read; this method inserts a row only when none
		// exists.
		boolean found = c.moveToFirst();
		if ( found ) {
			firstCid = c.getString(0);
			lastUpdateCid = c.getString(1);
		}
		c.close();
		ContentValues values = new ContentValues();
		values.put("lastupdatecid", cid);
		// firstcid is written only on this first insert and never updated later.
		if ( !found ) {
			values.put("firstcid", cid);
			db.insert("client_id", null, values);
		} else if ( !TextUtils.equals(cid, lastUpdateCid) ) {
			// With no where clause this rewrites every row; this method only ever adds the one.
			db.update("client_id", values, null, null);
			lastUpdateCid = cid;
		}
		return new ClientIdProvider(cid, firstCid, lastUpdateCid);
	}

}
