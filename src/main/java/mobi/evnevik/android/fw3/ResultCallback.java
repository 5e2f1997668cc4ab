package mobi.evnevik.android.fw3;

/**
 * 广告拉取结果回调接口
 */
public interface ResultCallback {
	
	/**
	 * @param state 广告拉取结果
	 */
	void onResult(AdLoadState state);
}
