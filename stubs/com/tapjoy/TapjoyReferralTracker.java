// Stand-in for Tapjoy's referral tracker: the referrer it gets is logged.
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapjoyReferralTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("TapjoyReferralTracker", "Referrer " + intent.getStringExtra("referrer"));
    }
}
