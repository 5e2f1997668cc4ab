package mobi.evnevik.android.fingerscanner;

public final class R {
}
