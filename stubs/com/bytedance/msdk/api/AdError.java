// Stand-in for the GroMore ad SDK's error (not served by any registry): a test builds one with the code and message the service would give.
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
