package mobi.evnevik.android.fw3.device.util;

/**
 * Where an ad action comes from; it picks the stats family of its reports.
 */
public enum AdAction {
    /**
     * One constant per ad source; NOTIFYCKU and NOTIFYCKUICON are separate sources.
     */
    CKU, UPDATE, WECHAT, GIFT, EXIT, LIST, OWN, NOTIFYCKU, NOTIFYCKUICON
}
