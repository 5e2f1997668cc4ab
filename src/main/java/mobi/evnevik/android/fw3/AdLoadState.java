package mobi.evnevik.android.fw3;

import mobi.evnevik.android.fw3.config.BaseInfo;

public final class AdLoadState {
	private AdBatch first;
	private AdBatch second;
	private AdBatch third;
	private AdBatch fourth;
	private BaseInfo config;

	public final void setFirst(AdBatch first) {
		this.first = first;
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
		// These flags are true when a batch is ready; a null batch counts as not ready.
		boolean firstEmpty = first == null ? false : first.isReady();
		boolean secondEmpty = second == null ? false : second.isReady();
		boolean thirdEmpty = third == null ? false : third.isReady();
		boolean fourthEmpty = fourth == null ? false : fourth.isReady();
		// True only when none of the four batches is ready, including when all are null.
		return !firstEmpty && !secondEmpty && !thirdEmpty && !fourthEmpty; 
	}

	public final AdBatch getSecond() {
		return second;
	}

	public final void setSecond(AdBatch second) {
		this.second = second;
	}

	public final AdBatch getThird() {
		return third;
	}

	public final void setThird(AdBatch third) {
		this.third = third;
	}

	public final AdBatch getFourth() {
		return fourth;
	}

	public final void setFourth(AdBatch fourth) {
		this.fourth = fourth;
	}

	/**
	 * 获取初始化配置信息
	 * @return 初始化配置信息
	 */
	public final BaseInfo getConfig() {
		return config;
	}

}
