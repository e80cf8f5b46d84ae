/*
 * Stand-in for the maio ad SDK (an ad service is not rebuilt). It serves no ads: which zones have
 * one comes from system properties read at each call, maio.zones (zones with an ad) and
 * maio.nofill (zones of the media without one), both comma-separated, and maio.viewer tells what
 * the viewer does with a shown ad: watch (the default), skip, click or close. Every callback is
 * posted to the main looper and goes to the listener registered last when it runs.
 */
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MaioAds {

    private static final String TAG = "MaioAds";
    private static final int DURATION = 30;

    private static MaioAdsListenerInterface sListener;
    private static boolean sInitialized = false;
    private static boolean sTestMode = false;

    private MaioAds() {
    }

    public static String getSdkVersion() {
        return "1.0.0-stand-in";
    }

    public static void setAdTestMode(boolean testMode) {
        sTestMode = testMode;
    }

    public static void setMaioAdsListener(MaioAdsListenerInterface listener) {
        sListener = listener;
    }

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface listener) {
        Log.d(TAG, "init media " + mediaId);
        sListener = listener;
        sInitialized = true;
        post(l -> l.onInitialized());
        for (String zone : zones("maio.zones")) {
            post(l -> l.onChangedCanShow(zone, true));
        }
        for (String zone : zones("maio.nofill")) {
            post(l -> l.onChangedCanShow(zone, false));
        }
    }

    public static boolean canShow(String zoneId) {
        return sInitialized && zones("maio.zones").contains(zoneId);
    }

    public static void show(String zoneId) {
        if (!sInitialized) {
            post(l -> l.onFailed(FailNotificationReason.UNKNOWN, zoneId));
            return;
        }
        if (!canShow(zoneId)) {
            post(l -> l.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId));
            return;
        }
        String viewer = System.getProperty("maio.viewer", "watch");
        Log.d(TAG, String.format("show %s ad in zone %s, viewer %s",
                sTestMode ? "a test" : "a real", zoneId, viewer));
        post(l -> l.onOpenAd(zoneId));
        post(l -> l.onStartedAd(zoneId));
        if (viewer.equals("click")) {
            post(l -> l.onClickedAd(zoneId));
        }
        if (viewer.equals("skip")) {
            post(l -> l.onFinishedAd(DURATION / 3, true, DURATION, zoneId));
        } else if (!viewer.equals("close")) {
            post(l -> l.onFinishedAd(DURATION, false, DURATION, zoneId));
        }
        post(l -> l.onClosedAd(zoneId));
    }

    private static List<String> zones(String property) {
        List<String> zones = new ArrayList<>();
        for (String zone : System.getProperty(property, "").split(",")) {
            if (!zone.trim().isEmpty()) {
                zones.add(zone.trim());
            }
        }
        return zones;
    }

    private interface Callback {
        void call(MaioAdsListenerInterface listener);
    }

    private static void post(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sListener != null) {
                callback.call(sListener);
            }
        });
    }
}
