/*
 * Plays the mediation host's part for a try of the adapter: describes it, prepares and loads one
 * adapter per zone in -Dzones, shows those that loaded, then destroys them all, printing every
 * event. Settings: -Dzones, -Dmedia (ad ID), -Dplacement, -DtestMode, plus the maio SDK
 * stand-in's maio.zones, maio.nofill and maio.viewer. Run by the command in README.md.
 */
package jp.obnotia.vamp.mediation.maio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterConfiguration;

@RunWith(RobolectricTestRunner.class)
public class MaioAdapterExample {

    @Test
    public void run() {
        // Sends android.util.Log output, such as the MaioAds and VAMPLogger lines, to standard
        // output so it mixes in with the printed events.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // This adapter is only described and initialized, with an empty list and no listener; no
        // zone is prepared on it.
        MaioAdapter described = new MaioAdapter();
        System.out.printf("network %s, adapter %s, SDK %s, supported %s, valid %s%n",
                described.getAdNetworkName(), described.getAdapterVersion(),
                described.getAdNetworkVersion(), described.isSupported(), described.isValid());
        described.initialize(activity, new ArrayList<>(), null);

        List<MaioAdapter> adapters = new ArrayList<>();
        Set<MaioAdapter> loaded = new HashSet<>();
        // The -1 limit keeps empty entries, so an unset -Dzones gives one adapter for the empty
        // zone, and "a,,b," gives four zones: a, empty, b, empty.
        for (String zone : System.getProperty("zones", "").split(",", -1)) {
            MaioAdapter adapter = new MaioAdapter();
            adapters.add(adapter);
            // Numbered from 1, because the size is read after the add.
            String name = "adapter " + adapters.size() + " (zone \"" + zone + "\")";
            // An unset -Dmedia passes null, and Boolean.getBoolean is true only when -DtestMode
            // equals true, ignoring case.
            AdapterConfiguration configuration = new AdapterConfiguration(
                    Collections.singletonMap("zoneId", zone), System.getProperty("media"),
                    System.getProperty("placement", ""), Boolean.getBoolean("testMode"));
            boolean prepared = adapter.prepare(activity, configuration, event -> {
                System.out.printf("%s: event %d from %s", name, event.mType, event.mAdNetworkName);
                AdNetworkErrorInfo info = event.mErrorInfo;
                if (info != null) {
                    System.out.printf(", %s %s code=%s message=%s", info.mMethodName, info.mError,
                            info.mAdNetworkErrorCode, info.mAdNetworkErrorMessage);
                }
                System.out.println();
                // The tests expect event type 1 when a load succeeds, so it marks this adapter for
                // the show pass below.
                if (event.mType == 1) {
                    loaded.add(adapter);
                }
            });
            System.out.println(name + ": prepare returned " + prepared);
            adapter.load(activity);
            // Runs the callbacks posted to the main looper, so each zone's load events print
            // before the next adapter is made.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Shows in creation order, idling after each show so one ad's callbacks run before the
        // next show starts.
        for (MaioAdapter adapter : adapters) {
            if (loaded.contains(adapter)) {
                adapter.show(activity);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Every adapter is destroyed, including those whose prepare or load failed.
        for (MaioAdapter adapter : adapters) {
            adapter.destroy();
        }
    }
}
