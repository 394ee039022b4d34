// Stand-in for Fiksu's install-referrer receiver: the referrer is logged as tracked.
package com.fiksu.asotracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallTrackingGoogleAnalytics extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        handleOnReceive(context, intent, intent.getStringExtra("referrer"));
    }

    protected void handleOnReceive(Context context, Intent intent, String referrer) {
        Log.i("InstallTracking", "Tracked referrer " + referrer);
    }
}
