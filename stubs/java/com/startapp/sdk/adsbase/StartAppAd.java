// Stand-in for the StartApp ad SDK: does nothing, no ad is ever loaded or shown; not the real SDK.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {
    private StartAppAd() {}

    /** No-op: no ad is shown. */
    public static void showAd(Context context) {}
}
