/*
 * Loads the per-channel command lists from a JSON asset on the first request and keeps the parsed
 * object for every later call through one shared instance. getNativeFuncs then maps a channel name
 * to its array.
 */
package com.telrano.game.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callNative commands that each channel serves, read from assets/native_funcs.json.
 */
public class GlobalConfig {
    private static final String TAG = "GlobalConfig";
    private static final String FUNCS_ASSET = "native_funcs.json";
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get the same
     * object.
     */
    private static GlobalConfig _instance = null;

    /**
     * Null until the asset has been read and parsed. A failed read leaves it null, so the next
     * call tries the asset again.
     */
    private JSONObject _funcs = null;

    public static synchronized GlobalConfig getInstance() {
        if (_instance == null)
            _instance = new GlobalConfig();
        return _instance;
    }

    /**
     * An empty array for a channel the asset does not list.
     */
    public JSONArray getNativeFuncs(Context ctx, String channel) {
        if (_funcs == null) {
            try (InputStream in = ctx.getAssets().open(FUNCS_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Copies until read returns -1 at end of stream. The whole text is buffered first
                // because JSONObject parses from a complete string.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                _funcs = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Logger.exception(TAG, e);
                return new JSONArray();
            }
        }
        // optJSONArray gives null both for a missing key and for a value that is not an array, and
        // both cases become an empty array.
        JSONArray funcs = _funcs.optJSONArray(channel);
        return funcs != null ? funcs : new JSONArray();
    }
}
