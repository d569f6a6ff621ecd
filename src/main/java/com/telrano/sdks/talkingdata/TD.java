/*
 * Forwards game analytics calls to the TalkingData SDK through static methods. init hands the app
 * id and channel to the SDK and marks the class as initialized. onRegister sends an account id
 * with an empty profile, while onLogin builds a profile from the "name" field of a JSON object.
 * jsonToMap turns a JSONObject into nested HashMaps.
 */
package com.telrano.sdks.talkingdata;

import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TalkingDataProfile;
import com.tendcloud.tenddata.TalkingDataSDK;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TD {
    /**
     * Set by init once TalkingDataSDK.init has returned. Nothing is reset afterwards, so it stays
     * true for the life of the process.
     */
    private static boolean _initialized = false;

    public static void init(Context context, String appId, String channel) {
        TalkingDataSDK.init(context,appId,channel,"");
        _initialized = true;
    }

    /**
     * Recurses into nested objects, so {"a":1,"b":{"c":2}} becomes {a=1, b={c=2}}. Any other value
     * type, arrays included, is stored as JSONObject returns it. An empty object yields an empty
     * map.
     */
    private static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Iterator<String> keysItr = json.keys();
        HashMap<String, Object> decode = new HashMap<String, Object>();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = json.get(key);

            if(value instanceof JSONObject) {
                value = jsonToMap((JSONObject)value);
                decode.put(key,value);
            } else
            {
                decode.put(key,value);
            }
        }
        return decode;
    }

    public static void onPassLevel(String levelId, String extra) {
    }

    public static void onRegister(String accountId) {
        // Registration carries a freshly created profile with no fields set.
        TalkingDataProfile profile = TalkingDataProfile.createProfile();
        TalkingDataSDK.onRegister(accountId, profile, "");
    }

    public static void onLogin(String accountId, JSONObject profile) {
        try {
            // getString throws JSONException when "name" is absent. The catch below then only logs
            // it, so no login event reaches the SDK for that account.
            String name = profile.getString("name");
            TalkingDataProfile talkingDataProfile = TalkingDataProfile.createProfile();
            talkingDataProfile.setName(name);
            TalkingDataSDK.onLogin(accountId, talkingDataProfile);
        } catch (JSONException e) {
            Log.e("TD", e.toString(), e);
        }
    }

}
