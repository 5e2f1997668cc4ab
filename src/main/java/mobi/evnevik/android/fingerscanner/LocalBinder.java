/*
 * Binder returned by SleepService.onBind; its field gives same-process clients the running
 * service.
 */
package mobi.evnevik.android.fingerscanner;

import android.os.Binder;

public final class LocalBinder extends Binder {
    final SleepService service;

    public LocalBinder(SleepService service) {
        super();
        this.service = service;
    }
}
