// Stand-in for the GroMore ad SDK's constants (not served by any registry): only the age group the callers name.
package com.bytedance.msdk.api.v2;

public class GMAdConstant {

    public enum ADULT_STATE {
        AGE_ADULT
    }
}
