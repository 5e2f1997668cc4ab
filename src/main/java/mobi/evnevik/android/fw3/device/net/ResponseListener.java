package mobi.evnevik.android.fw3.device.net;

import java.util.Map;

/**
 * Told of a request that failed.
 */
public interface ResponseListener {

	/**
	 * @param rcode the response code, or -1 when no response came
	 * @param errmsg the response message or the error
	 * @param endpoint the URL asked
	 * @param reqParams the request's params
	 */
	void onResponse(int rcode, String errmsg, String endpoint, Map reqParams);
}
