package mobi.evnevik.android.fw3.device.util;

/**
 * Language of the texts the SDK shows (download notifications, toasts).
 */
public enum Language {
    /**
     * Only two languages; their ordinals are ENGLISH 0 and CHINESE 1.
     */
    ENGLISH, CHINESE
}
