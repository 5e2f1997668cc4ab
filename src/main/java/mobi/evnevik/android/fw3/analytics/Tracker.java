package mobi.evnevik.android.fw3.analytics;

import java.util.Map;

/**
 * Takes stats hits and sends what it holds on dispatch.
 */
interface Tracker
{
	/**
	 * Takes one hit's params; nothing goes out before dispatch.
	 */
	void track(Map params);

	void dispatch();
}
