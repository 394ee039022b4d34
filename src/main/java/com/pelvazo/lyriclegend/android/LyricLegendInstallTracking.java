/*
 * Receives install referral broadcasts through the Fiksu Google Analytics install tracker, then
 * passes the same intent on to Tapjoy's referral tracker. The parent handles the broadcast first.
 * Before forwarding, the referrer string is written back into the intent. Any exception from
 * Tapjoy is logged rather than thrown, so it cannot break the Fiksu handling that already ran.
 */
package com.pelvazo.lyriclegend.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fiksu.asotracking.InstallTrackingGoogleAnalytics;
import com.tapjoy.TapjoyReferralTracker;

public class LyricLegendInstallTracking extends InstallTrackingGoogleAnalytics {
    private static final String TAG = LyricLegendInstallTracking.class.getSimpleName();

    private void forwardToTapjoy(Context context, Intent intent) {
        try {
            BroadcastReceiver r = new TapjoyReferralTracker();
            r.onReceive(context, intent);
            Log.d(TAG, "Forwarded install notification to tap joy.");
        } catch (Exception e) {
            Log.e(TAG, "Couldn't forward install notification to tap joy.", e);
        }
    }

    @Override
    protected void handleOnReceive(Context context, Intent intent, String referrer) {
        super.handleOnReceive(context, intent, referrer);
        // Stores the referrer that the parent extracted under the "referrer" extra, so the
        // forwarded intent carries it.
        intent.putExtra("referrer", referrer);
        forwardToTapjoy(context, intent);
    }

}
