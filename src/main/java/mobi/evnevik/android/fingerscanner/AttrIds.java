/*
 * Fixed list of two custom attribute ids: outer_color, then inner_color.
 */
package mobi.evnevik.android.fingerscanner;

public final class AttrIds {
    public static final int[] attrs = {
            R.attr.outer_color,
            R.attr.inner_color,
    };
}
