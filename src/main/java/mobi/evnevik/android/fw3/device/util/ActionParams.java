package mobi.evnevik.android.fw3.device.util;

import mobi.evnevik.android.fw3.config.AdInfo;
import mobi.evnevik.android.fw3.config.RidInfo;

public final class ActionParams {
    public AdInfo info;
    public RidInfo ridInfo;
    public AdAction target;

    public ActionParams(AdAction target, AdInfo info, RidInfo ridInfo){
        this.target = target;
        this.info = info;
        this.ridInfo = ridInfo;
    }
}
