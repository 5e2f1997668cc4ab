package mobi.evnevik.android.fw3;

import java.util.List;

/**
 * 广告列表及其就绪状态标识。
 * */
public final class AdBatch {
	/**
	 * A raw List; the element type is not fixed here.
	 */
	private List ads;
	private boolean ready;

	/**
	 * 设置广告列表
	 * @param ads 广告列表
	 */
	public final void setAds(List ads) {
		this.ads = ads;
	}

	/**
	 * 设置就绪状态标识
	 * @param ready 就绪状态标识
	 */
	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * 获取就绪状态标识
	 * @return 就绪状态标识
	 */
	public final boolean isReady() {
		return ready;
	}

	/**
	 * 获取广告列表
	 * @return 广告列表
	 */
	public final List getAds() {
		return ads;
	}

}
