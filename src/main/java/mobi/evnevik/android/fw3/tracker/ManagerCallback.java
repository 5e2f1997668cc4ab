/*
 * Handler callback for TrackerManager's main-looper handler; it consumes every message without
 * acting and returns true.
 */
package mobi.evnevik.android.fw3.tracker;

import android.os.Handler;
import android.os.Message;

final class ManagerCallback implements Handler.Callback {

	final TrackerManager manager;
	
	ManagerCallback(TrackerManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean handleMessage(Message message) {
		return true;
	}

}
