/*
 * Robolectric tests of the app's non-billing hooks: launch tracking, the install-referrer fan-out,
 * the manifest's version name, carrier fields from TelephonyManager and the featured-app ad. Each
 * is checked through a log tag or an activity getter.
 */
package com.pelvazo.lyriclegend.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricLegendAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tel = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Fails with IndexOutOfBoundsException when nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }

    private LyricLegendUnityPlayerActivity launch() {
        return Robolectric.buildActivity(LyricLegendUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void applicationUploadsLaunchEvent() {
        // No activity is launched, so the event must be logged while the application itself
        // starts.
        assertEquals("Launch event for com.pelvazo.lyriclegend.android", lastLog("FiksuTrackingManager"));
    }

    @Test
    public void installReferrerReachesFiksuAndTapjoy() {
        // One broadcast must reach both referrer receivers, checked through their two log tags.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=radio"));
        shadowMainLooper().idle();
        assertEquals("Tracked referrer utm_source=radio", lastLog("InstallTracking"));
        assertEquals("Referrer utm_source=radio", lastLog("TapjoyReferralTracker"));
    }

    @Test
    public void versionNameComesFromManifest() {
        assertEquals("1.0", launch().getVersionName());
    }

    @Test
    public void carrierComesFromSimOperator() {
        LyricLegendUnityPlayerActivity activity = launch();
        // Example: "21407" splits after three digits into MCC "214" and MNC "07".
        shadowOf(tel).setSimOperator("21407");
        shadowOf(tel).setSimOperatorName("Movistar");
        assertEquals("214", activity.getCarrierMCC());
        assertEquals("07", activity.getCarrierMNC());
        assertEquals("Movistar", activity.getCarrierName());
    }

    @Test
    public void carrierIsEmptyWithoutSimOrWithShortCode() {
        LyricLegendUnityPlayerActivity activity = launch();
        // A null operator and a null name must give empty strings, not null.
        shadowOf(tel).setSimOperator(null);
        shadowOf(tel).setSimOperatorName(null);
        assertEquals("", activity.getCarrierMCC());
        assertEquals("", activity.getCarrierMNC());
        assertEquals("", activity.getCarrierName());
        // Two digits are too short for an MCC, so both parts stay empty.
        shadowOf(tel).setSimOperator("21");
        assertEquals("", activity.getCarrierMCC());
        assertEquals("", activity.getCarrierMNC());
    }

    @Test
    public void featuredAppIsShownOrFailureKept() {
        LyricLegendUnityPlayerActivity activity = launch();
        // Setting the static field makes getFeaturedApp succeed at once, so the ad is shown
        // synchronously.
        TapjoyConnect.featuredApp = new TapjoyFeaturedAppObject();
        activity.TapjoyGetFeaturedApp();
        assertEquals("Showing featured app full-screen ad", lastLog("TapjoyConnect"));

        TapjoyConnect.featuredApp = null;
        activity.TapjoyGetFeaturedApp();
        // The text checked differs from the error string TapjoyConnect passes, so the activity
        // shows its own text.
        assertEquals("No Featured App to display.", activity.displayText);
    }
}
