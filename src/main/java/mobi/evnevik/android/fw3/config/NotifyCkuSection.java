/*
 * Parses the top-popup config {update, icon}: update goes through NotifyCkuUpdate.parse and icon
 * through AdOrderList.fromJson. Each runs in its own try, so a failure is rethrown with a
 * DeviceUtils.formatErrorMessage text naming the section. After both succeed, an icon list flagged
 * as shown but holding no items is reported through ReportUtil with code -12, and the section is
 * still returned. toString prints the two parts under the names notifycku and notifyckuicon.
 */
package mobi.evnevik.android.fw3.config;

import mobi.evnevik.android.fw3.device.util.DeviceUtils;
import mobi.evnevik.android.fw3.device.util.ReportUtil;

import org.json.JSONObject;

/**
 * 顶部弹窗
 * <pre>
 * 接口的配置包括目前应用的升级信息以及推广信息。
 * 格式： {update:{show:,data:}, icon:{...}}
 * 1. update表示应用目前版本升级提示信息。
 * 2. icon表示推广信息。
 * 3. 若icon需要显示但没有推广项，则上报错误。
 * </pre>
 */
public final class NotifyCkuSection {

    /** 版本升级信息 */
    private NotifyCkuUpdate update;

    /** 推广信息 */
    private AdOrderList icon;

    /**
     * 初始化通知栏推广设置对象，解析出错时抛出异常
     * 
     * @param jsonObject
     *            接口返回的json格式的配置信息
     * @return 最终的设置结果对象
     */
    public static NotifyCkuSection parse(JSONObject jsonObject) {
        try {
            // Both sub-objects are fetched before either is parsed; what happens for a missing key
            // is decided by DeviceUtils.getJsonObject.
            JSONObject updateJson = DeviceUtils.getJsonObject(jsonObject, "update");
            JSONObject iconJson = DeviceUtils.getJsonObject(jsonObject, "icon");
            NotifyCkuSection result = new NotifyCkuSection();
            try {
                result.update = NotifyCkuUpdate.parse(updateJson);
            } catch (Exception e) {
                // The new Exception keeps only the inner message, not the inner exception as its
                // cause, so the outer catch rethrows a trace that starts here.
                throw new Exception(DeviceUtils.formatErrorMessage("update", e.getMessage()));
            }
            try {
                result.icon = AdOrderList.fromJson(iconJson);
            } catch (Exception e) {
                throw new Exception(DeviceUtils.formatErrorMessage("icon", e.getMessage()));
            }
            // Reached only when both parts parsed. A shown list with zero items is not an error
            // for the caller, only a report sent to the notify-popup URL.
            boolean shown = result.icon.isShown();
            int size = result.icon.getItems().size();
            if (shown && size == 0) {
                ReportUtil.reportError(-12, null, ReportUtil.getNotifyCkuUrl());
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * @return the update
     */
    public final NotifyCkuUpdate getUpdate() {
        return update;
    }

    /**
     * @return the icon
     */
    public final AdOrderList getIcon() {
        return icon;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{\n").append("notifycku=\n").append(update).append("\n").append("notifyckuicon=\n").append(icon).append("\n}");
        return buf.toString();
    }

    /**
     * 抛出异常而不需要声明受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
