package mobi.evnevik.android.fw3.device.util;

public final class LongParser {

    /**
     * A number or its text as a long; null or anything that does not parse gives 0.
     */
    public static long parse(Object value) {
        long l = 0;
        if (value instanceof Number) {
            // Fractions truncate toward zero: 1.9 gives 1.
            l = ((Number) value).longValue();
        } else if (value != null) {
            try {
                // trim lets " 42 " parse as 42; "1.5" or "" throws and leaves 0.
                l = Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
            }
        }
        return l;
    }
}
