// Stand-in for the GroMore ad SDK's config-fetched callback (not served by any registry).
package com.bytedance.msdk.api.v2;

public interface GMSettingConfigCallback {
    void configLoad();
}
