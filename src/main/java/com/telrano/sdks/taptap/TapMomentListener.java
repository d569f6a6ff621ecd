package com.telrano.sdks.taptap;

/**
 * The default callback ignores the result. Subclasses override it to react.
 */
public abstract class TapMomentListener {
    // Receives the TapMoment callback code and message
    public void callback(int resultCode, String message) {

    }
}
