/*
 * Lists the four outcomes of resolving a promo link.
 */
package mobi.evnevik.android.fw3.device.util;

public enum ParseResult {
    PARSE_RESULT_SUCCEED_GP,
    PARSE_RESULT_SUCCEED_APK,
    PARSE_RESULT_CANCEL,
    PARSE_RESULT_FAIL;
    /**
     * Ordinal plus one, so SUCCEED_GP is 1 and FAIL is 4; reordering the constants changes the
     * reported codes.
     */
    public int getCode() {
        return ordinal() + 1;
    }
}
