// Stand-in for the TapTap SDK's network callback type (not served by any registry): only the callback interface the callers implement.
package com.taptap.sdk.net;

public class Api {

    public interface ApiCallback<T> {
        void onSuccess(T data);

        void onError(Throwable error);
    }
}
