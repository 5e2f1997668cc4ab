/*
 * Immutable holder of three channel ids, built by PackageDbHelper.load from the current channel
 * resource and the stored client_id row.
 */
package mobi.evnevik.android.fw3.device;

/**
 * 渠道编号：当前渠道、首次安装时的渠道和最近一次更新时的渠道。
 */
public final class ClientIdProvider {

	private final String cid;
	/**
	 * On the first run this equals cid, since load stores the current channel as the first one.
	 */
	private final String firstCid;
	private final String lastUpdateCid;

	public ClientIdProvider(String cid, String firstCid, String lastUpdateCid) {
		this.cid = cid;
		this.firstCid = firstCid;
		this.lastUpdateCid = lastUpdateCid;
	}

	public final String getCid() {
		return cid;
	}

	public final String getFirstCid() {
		return firstCid;
	}

	public final String getLastUpdateCid() {
		return lastUpdateCid;
	}

}
