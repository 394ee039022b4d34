/*
 * Reports an app launch to the Fiksu tracking manager whenever the application process is created.
 */
package com.pelvazo.lyriclegend.android;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;

public class LyricLegendApplication extends Application {

    @Override
    public void onCreate() {
        FiksuTrackingManager.uploadLaunchEvent(this);
    }
}
