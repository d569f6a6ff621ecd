/*
 * Lazily created singleton around the DeviceIdentifier library: init registers the application,
 * and getOaidSync queries the OAID, logs it and returns it.
 */
package com.telrano.sdks.oaid;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

public class OaidWrapper {

    public interface AppIdsUpdater {
        public void OnIdsAvalid(String ids);
    }

    private static OaidWrapper _inst;

    public static OaidWrapper getInstance() {
        // Creation is not synchronized.
        if(_inst == null) _inst = new OaidWrapper();
        return _inst;
    }

    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";

    public void init(Application app)
    {
        DeviceIdentifier.register(app);
    }

    public String getOaidSync(Context context) {
        // Returns the value from the library as is.
        String ret = DeviceIdentifier.getOAID(context);
        Log.i("OaidWrapper", "oaid = " + ret);
        return ret;
    }

}
