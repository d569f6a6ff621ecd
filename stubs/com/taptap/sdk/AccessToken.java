// Stand-in for the TapTap login SDK's access token (not served by any registry): carries nothing, a test builds one to answer a login.
package com.taptap.sdk;

public class AccessToken {
    public AccessToken() {
    }
}
