package mobi.evnevik.android.fingerscanner;

/**
 * Generated style ids.
 */
public final class R$style {
        public static final int DialogCKU=0x7f090002;
        public static final int DialogGIFT=0x7f090003;
        public static final int TCURatingBar=0x7f090004;
}
