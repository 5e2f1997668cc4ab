/*
 * Holds the results of one ad fetch: up to four ad batches (gift, own, exit, list) and the init
 * configuration. isEmpty tells a callback whether any batch can be shown.
 */
package mobi.evnevik.android.fw3;

import mobi.evnevik.android.fw3.config.BaseInfo;

public final class AdLoadState {
	private AdBatch gift;
	private AdBatch own;
	private AdBatch exit;
	private AdBatch list;
	private BaseInfo config;

	public final void setGift(AdBatch gift) {
		this.gift = gift;
	}

	public final void setConfig(BaseInfo config) {
		this.config = config;
	}

	/**
	 * 获取拉取结果状态标识。没有任何一批广告处于就绪状态时返回{@code true}，否则返回{@code false}。
	 * 
	 * @return 拉取结果状态标识
	 */
	public final boolean isEmpty() {
		// A batch that was never set counts as not ready, so a state with all four batches unset
		// is empty. For example, with only exit set and its ready flag true, exitReady is true and
		// isEmpty returns false.
		boolean giftReady = gift == null ? false : gift.isReady();
		boolean ownReady = own == null ? false : own.isReady();
		boolean exitReady = exit == null ? false : exit.isReady();
		boolean listReady = list == null ? false : list.isReady();
		return !giftReady && !ownReady && !exitReady && !listReady; 
	}

	public final AdBatch getOwn() {
		return own;
	}

	public final void setOwn(AdBatch own) {
		this.own = own;
	}

	public final AdBatch getExit() {
		return exit;
	}

	public final void setExit(AdBatch exit) {
		this.exit = exit;
	}

	public final AdBatch getList() {
		return list;
	}

	public final void setList(AdBatch list) {
		this.list = list;
	}

	/**
	 * 获取初始化配置信息
	 * @return 初始化配置信息
	 */
	public final BaseInfo getConfig() {
		return config;
	}

}
