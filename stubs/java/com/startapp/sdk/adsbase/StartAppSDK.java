// Stand-in for the StartApp ad SDK: does nothing, no ad is ever loaded or shown; not the real SDK.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    private StartAppSDK() {}

    /** No-op. */
    public static void init(Context context, String appId) {}
}
