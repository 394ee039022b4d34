// Stand-in for Fiksu install tracking: the launch event is logged, not uploaded.
package com.fiksu.asotracking;

import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager {
    public static void uploadLaunchEvent(Context context) {
        Log.i("FiksuTrackingManager", "Launch event for " + context.getPackageName());
    }
}
