// Stand-in for Tapjoy's connection. There is no ad server here: a featured app exists only when a
// test's own call has set one, and showing its ad is logged.
package com.tapjoy;

import android.util.Log;

public class TapjoyConnect {
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    public static TapjoyFeaturedAppObject featuredApp;

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void getFeaturedApp(TapjoyFeaturedAppNotifier notifier) {
        if (featuredApp != null) {
            notifier.getFeaturedAppResponse(featuredApp);
        } else {
            notifier.getFeaturedAppResponseFailed("No featured app: there is no ad server here.");
        }
    }

    public void showFeaturedAppFullScreenAd() {
        Log.i("TapjoyConnect", "Showing featured app full-screen ad");
    }
}
