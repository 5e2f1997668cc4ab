/*
 * Top-level parser for the CKU configuration string. fromJson turns the text into a JSONObject,
 * looks up "base" and "d_ctrl", and parses them with BaseInfo.fromJson and then
 * ConfigSet.fromJson. It then checks which sections are set to show and reports certain
 * combinations through ReportUtil without rejecting the config. Each failure is rethrown as a new
 * exception whose message is built from the section name and the inner message.
 */
package mobi.evnevik.android.fw3.config;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import mobi.evnevik.android.fw3.device.util.ReportUtil;
import org.json.JSONObject;

/**
 * CKU配置文件数据结构。
 * <pre>
 *
 * {
 *   "base": {
 *     "host": "...",
 *     "rid_c": "...",
 *     "reqdt_c": "2013-06-28 15:53:22",
 *     "adupdate": "1"
 *   },
 *   "d_ctrl": {
 *     "update": { ... },
 *     "wechat": { ... },
 *     "cku": { ... },
 *     "gift": { ... },
 *     "exit": { ... },
 *     "list": { ... },
 *     "own": { ... }
 *   }
 * }
 *
 * </pre>
 */
public final class CkuConfig {

    private BaseInfo base;
    private ConfigSet dCtrl;

    public static CkuConfig fromJson(String jsonString) {
        try {
            JSONObject json = null;
            try {
                // Any JSON syntax failure is replaced by one fixed message, and the parser's own
                // message is dropped.
                json = new JSONObject(jsonString);
            } catch (Exception e) {
                throw new Exception("Whole structure format error!");
            }
            // These lookups sit outside the per-section try blocks below, so anything they throw
            // is not prefixed with a section name.
            JSONObject jsonBase = DeviceUtils.getJsonObject(json, "base");
            JSONObject jsonDCtrl = DeviceUtils.getJsonObject(json, "d_ctrl");

            CkuConfig config = new CkuConfig();

            // 解析base
            try {
                config.base = BaseInfo.fromJson(jsonBase);
            } catch (Exception e) {
                // The new exception keeps only the inner message; the original exception is not
                // attached as its cause.
                throw new Exception(DeviceUtils.formatErrorMessage("base", e.getMessage()));
            }

            // 解析d_ctrl
            try {
                config.dCtrl = ConfigSet.fromJson(jsonDCtrl);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("d_ctrl", e.getMessage()));
            }

            // inhibit使用检查
            boolean inhibitCKUShown = config.dCtrl.getCku().isShown();
            boolean inhibitListShown = config.dCtrl.getList().isShown();
            // Counts how many of cku, wechat and update are shown. list is checked only against
            // cku and is not part of the count.
            int inhibitShownCount = inhibitCKUShown ? 1 : 0;
            // cku shown while list is hidden is reported with code -2.
            if (inhibitCKUShown && !inhibitListShown) {
                ReportUtil.reportError(-2, null, ReportUtil.getEventType());
            }
            boolean inhibitWechatShown = config.dCtrl.getWechat().isShown();
            inhibitShownCount += (inhibitWechatShown ? 1 : 0);
            boolean inhibitUpdateShown = config.dCtrl.getUpdate().isShown();
            inhibitShownCount += (inhibitUpdateShown ? 1 : 0);
            // Two or more of the three shown is reported with code -3; for example cku "1", wechat
            // "0" and update "1" give a count of 2. Both codes can be reported in one call, and
            // the config is still returned afterwards.
            if (inhibitShownCount >= 2) {
                ReportUtil.reportError(-3, null, ReportUtil.getEventType());
            }

            return config;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final BaseInfo getBase() {
        return base;
    }

    public final ConfigSet getDCtrl() {
        return dCtrl;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("CKU\n");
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
