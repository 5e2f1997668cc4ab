/*
 * Parses the "d_ctrl" block into seven sections: update, wechat, cku, and four ad lists named
 * gift, exit, list and own. fromJson first fetches all seven sub-objects, then parses them one at
 * a time in that order, each with its own parser, and wraps any failure in a new exception whose
 * message names the section. The first failing section stops the whole parse, so later sections
 * are never read. CkuConfig reads cku, list, wechat and update through the getters to decide what
 * to report.
 */
package mobi.evnevik.android.fw3.config;

import org.json.JSONObject;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;

/**
 * 配置节点D_CTRL结构。
 * <pre>
 * 广告结构参考：
 * "d_ctrl": {
 *   "update": { ... },
 *   "wechat": { ... },
 *   "cku": { ... },
 *   "gift": { ... },
 *   "exit": { ... },
 *   "list": { ... },
 *   "own": { ... }
 * }
 * </pre>
 */
public final class ConfigSet {

    /**
     * Parsed by UpdateConfig.fromJson; its data is set only when show is "1".
     */
    private UpdateConfig update;
    private WechatConfig wechat;
    /**
     * Unlike the four lists below, cku uses DataGroup: its array key is "data" and each item is a
     * full AppAd entry.
     */
    private DataGroup cku;
    /**
     * gift, exit, list and own share one format and all go through AdOrderList.fromJson.
     */
    private AdOrderList gift;
    /**
     * The field names exitAd, listAd and ownAd differ from the JSON keys "exit", "list" and "own"
     * and from the getters getExit, getList and getOwn.
     */
    private AdOrderList exitAd;
    private AdOrderList listAd;
    private AdOrderList ownAd;

    public static ConfigSet fromJson(JSONObject jsonObject) {
        try {
            // All seven lookups run before any section is parsed and outside the per-section try
            // blocks, so anything they throw carries no section name and stops the call before
            // update is read.
            JSONObject jsonUpdate = DeviceUtils.getJsonObject(jsonObject, "update");
            JSONObject jsonWechat = DeviceUtils.getJsonObject(jsonObject, "wechat");
            JSONObject jsonCku = DeviceUtils.getJsonObject(jsonObject, "cku");
            JSONObject jsonGift = DeviceUtils.getJsonObject(jsonObject, "gift");
            JSONObject jsonExit = DeviceUtils.getJsonObject(jsonObject, "exit");
            JSONObject jsonList = DeviceUtils.getJsonObject(jsonObject, "list");
            JSONObject jsonOwn = DeviceUtils.getJsonObject(jsonObject, "own");

            ConfigSet set = new ConfigSet();

            try {
                set.update = UpdateConfig.fromJson(jsonUpdate);
            } catch (Exception e) {
                // Only the message is kept; the original exception is not chained as the cause, so
                // its stack trace ends here.
                throw new Exception(DeviceUtils.formatErrorMessage("update", e.getMessage()));
            }
            try {
                set.wechat = WechatConfig.fromJson(jsonWechat);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("wechat", e.getMessage()));
            }
            try {
                set.cku = DataGroup.fromJson(jsonCku);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("cku", e.getMessage()));
            }
            try {
                set.gift = AdOrderList.fromJson(jsonGift);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("gift", e.getMessage()));
            }
            try {
                set.exitAd = AdOrderList.fromJson(jsonExit);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("exit", e.getMessage()));
            }
            try {
                set.listAd = AdOrderList.fromJson(jsonList);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("list", e.getMessage()));
            }
            try {
                set.ownAd = AdOrderList.fromJson(jsonOwn);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("own", e.getMessage()));
            }

            // Reaching this line means every section parsed; each fromJson above returns an object
            // or throws, so no field is null.
            return set;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public final UpdateConfig getUpdate() {
        return update;
    }

    public final WechatConfig getWechat() {
        return wechat;
    }

    public final DataGroup getCku() {
        return cku;
    }

    public final AdOrderList getGift() {
        return gift;
    }

    public final AdOrderList getExit() {
        return exitAd;
    }

    public final AdOrderList getList() {
        return listAd;
    }

    public final AdOrderList getOwn() {
        return ownAd;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n");
        buf.append("update=\n").append(update).append("\n");
        buf.append("wechat=\n").append(wechat).append("\n");
        buf.append("cku=\n").append(cku).append("\n");
        buf.append("gift=\n").append(gift).append("\n");
        buf.append("exit=\n").append(exitAd).append("\n");
        buf.append("list=\n").append(listAd).append("\n");
        buf.append("own=\n").append(ownAd).append("\n");
        buf.append("}");
        return buf.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
