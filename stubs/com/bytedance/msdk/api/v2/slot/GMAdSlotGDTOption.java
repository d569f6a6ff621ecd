// Stand-in for the GroMore ad SDK's per-network slot option (not served by any registry): an empty option and its builder.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotGDTOption {

    public static class Builder {
        public GMAdSlotGDTOption build() {
            return new GMAdSlotGDTOption();
        }
    }
}
