// Stand-in for the TapTap login SDK's login error (not served by any registry): a test builds one with the message TapTap would give.
package com.taptap.sdk;

public class AccountGlobalError {
    private final String message;

    public AccountGlobalError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
