/*
 * Parses the notification "d_ctrl" block into two sections, "notifycku" and "notifyopen", which
 * are handed to NotifyCkuSection.parse and CkuShowConfig.parse. Both sub-objects are fetched first
 * and then parsed in that order. The first failure is rethrown with the section name in its
 * message, and the remaining section is not parsed.
 */
package mobi.evnevik.android.fw3.config;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * 配置节点D_CTRL结构。
 * <pre>
 * 广告结构参考：
 * "d_ctrl":{
    "notifycku":{ ... },
    "notifyopen":{ ... }
  }
 * </pre>
 */
public final class NotifyConfig {

	private NotifyCkuSection notifyCku;
	private CkuShowConfig notifyOpen;

	public static NotifyConfig fromJson(JSONObject jsonObject) {
		try {
			JSONObject jsonNotifyCku = DeviceUtils.getJsonObject(jsonObject, "notifycku");
			JSONObject jsonNotifyOpen = DeviceUtils.getJsonObject(jsonObject, "notifyopen");

			NotifyConfig config = new NotifyConfig();

			try {
				// These section parsers are called through parse rather than fromJson, the name
				// used by the other models in this package.
				config.notifyCku = NotifyCkuSection.parse(jsonNotifyCku);
			} catch (Exception e) {
				// Only the inner message survives; the original exception is not chained as the
				// cause.
				throw new Exception(DeviceUtils.formatErrorMessage("notifycku", e.getMessage()));
			}
			try {
				config.notifyOpen = CkuShowConfig.parse(jsonNotifyOpen);
			} catch (Exception e) {
				throw new Exception(DeviceUtils.formatErrorMessage("notifyopen", e.getMessage()));
			}
			return config;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public final NotifyCkuSection getNotifyCku() {
		return notifyCku;
	}

	public final CkuShowConfig getNotifyOpen() {
		return notifyOpen;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("{\n");
		buf.append("notifycku=\n").append(notifyCku).append("\n");
		buf.append("notifyopen=\n").append(notifyOpen).append("\n");
		buf.append("}");
		return buf.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
