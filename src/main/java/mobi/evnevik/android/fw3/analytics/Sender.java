package mobi.evnevik.android.fw3.analytics;

import java.util.Map;

/**
 * Holds the hits given to send and makes their requests on dispatch.
 */
interface Sender
{
	/**
	 * Only stores the hit; no request is made until dispatch.
	 */
	void send(Map params, long time, String url);

	void dispatch();
}
