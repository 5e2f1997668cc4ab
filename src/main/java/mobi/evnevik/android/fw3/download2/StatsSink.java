/*
 * Receives download hits through report and batch ends through flush; DnThread implements it,
 * queuing one task per call.
 */
package mobi.evnevik.android.fw3.download2;

import java.util.Map;

public interface StatsSink {
    public void flush();
    public void report(Map map);
}
