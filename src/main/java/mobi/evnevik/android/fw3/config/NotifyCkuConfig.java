/*
 * Top-level parser for the notification config string. It works like CkuConfig but uses NotifyBase
 * and NotifyConfig for the two blocks and does no show-flag reporting afterwards. fromJson parses
 * the text, fetches "base" and "d_ctrl", and parses base before d_ctrl, so a bad base stops the
 * call before d_ctrl is read. Each failure is rethrown with a message built from the block name
 * and the inner message.
 */
package mobi.evnevik.android.fw3.config;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import org.json.JSONObject;

/**
 * NotifyCKU配置模型。
 * <pre>
 * 格式参考：
{
  "base":{
    "host":"...",
    "rid":"...",
    "reqdt":"2014-08-26 14:22:00"
  },
  "d_ctrl":{
    "notifycku":{ ... },
    "notifyopen":{ ... }
  }
}

 * </pre>
 */
public final class NotifyCkuConfig {

	private NotifyBase base;
	private NotifyConfig dCtrl;

	public static NotifyCkuConfig fromJson(String jsonString) {
		try {
			JSONObject json = null;
			try {
				// Any JSON syntax error is replaced by one fixed message, and the parser's own
				// detail is not kept.
				json = new JSONObject(jsonString);
			} catch (Exception e) {
				throw new Exception("Whole structure format error!");
			}
			// Both lookups run outside the per-block try blocks, so anything they throw is not
			// tagged with a block name.
			JSONObject jsonBase = DeviceUtils.getJsonObject(json, "base");
			JSONObject jsonDCtrl = DeviceUtils.getJsonObject(json, "d_ctrl");
			NotifyCkuConfig config = new NotifyCkuConfig();
			// 解析base
			try {
				config.base = NotifyBase.fromJson(jsonBase);
			} catch (Exception e) {
				throw new Exception(DeviceUtils.formatErrorMessage("base", e.getMessage()));
			}
			// 解析d_ctrl
			try {
				config.dCtrl = NotifyConfig.fromJson(jsonDCtrl);
			} catch (Exception e) {
				throw new Exception(DeviceUtils.formatErrorMessage("d_ctrl", e.getMessage()));
			}
			return config;
		} catch (Exception e) {
			throw sneakyThrow(e);
		}
	}

	public final NotifyBase getBase() {
		return base;
	}

	public final NotifyConfig getDCtrl() {
		return dCtrl;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("NotifyCKU\n");
		buf.append("base=\n");
		buf.append(base.toString()).append('\n');
		buf.append("d_ctrl=\n");
		buf.append(dCtrl.toString());
		return buf.toString();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
