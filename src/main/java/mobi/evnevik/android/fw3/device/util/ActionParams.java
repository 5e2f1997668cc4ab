package mobi.evnevik.android.fw3.device.util;

import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.config.RidInfo;

public final class ActionParams {
    public AdInfo info;
    public RidInfo callback;
    public AdAction target;

    public ActionParams(AdAction target, AdInfo info, RidInfo callback){
        this.target = target;
        this.info = info;
        this.callback = callback;
    }
}
