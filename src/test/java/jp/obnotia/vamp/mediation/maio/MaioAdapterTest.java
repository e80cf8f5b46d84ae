/*
 * Checks the maio adapter against MaioAds, whose ad stock and viewer behaviour come from the
 * maio.zones, maio.nofill and maio.viewer system properties and whose callbacks wait on the main
 * looper. Each test prepares adapters that append to one event list, drives load, show or destroy,
 * runs the looper with idle(), then checks event types in order and the last event's error info.
 * Some tests call MaioAdsListener methods directly to pin down zone filtering and failure mapping.
 */
package jp.obnotia.vamp.mediation.maio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaioAdapterTest {

    private Activity activity;
    /**
     * Every adapter a test prepares writes here through events::add, so events from different
     * adapters land in one list in the order they fire.
     */
    private final List<Event> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These are static, so each test resets them: the adapter's initialize flag starts clear
        // and no listener is registered.
        MaioAdapter.sInitializeCalled = false;
        MaioAds.setMaioAdsListener(null);
        // System properties are JVM-wide and several tests change them, so the defaults are set
        // again: only z1 has an ad, no zone is listed as empty, and the viewer watches to the end.
        System.setProperty("maio.zones", "z1");
        System.setProperty("maio.nofill", "");
        System.setProperty("maio.viewer", "watch");
    }

    private static AdapterConfiguration configuration(String zone, String adID, String placement,
                                                      boolean testMode) {
        return new AdapterConfiguration(Collections.singletonMap("zoneId", zone), adID, placement,
                testMode);
    }

    /**
     * Uses media m1 and placement 100 with test mode off, and fails the test at once if prepare
     * returns false.
     */
    private MaioAdapter prepared(String zone) {
        MaioAdapter adapter = new MaioAdapter();
        assertTrue(adapter.prepare(activity, configuration(zone, "m1", "100", false), events::add));
        return adapter;
    }

    /** Loads a zone, leaving the SDK stand-in initialized, and forgets the events. */
    private MaioAdapter loaded(String zone) {
        MaioAdapter adapter = prepared(zone);
        adapter.load(activity);
        idle();
        events.clear();
        return adapter;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the count, the order and the network name of every event; called with no arguments,
     * it asserts that nothing was reported.
     */
    private void assertEvents(int... types) {
        assertEquals(types.length, events.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], events.get(i).mType);
            assertEquals("maio", events.get(i).mAdNetworkName);
        }
    }

    /**
     * Reads the last event, so the list must not be empty and that event must carry error info.
     */
    private AdNetworkErrorInfo lastError(String method, VAMPError error) {
        AdNetworkErrorInfo info = events.get(events.size() - 1).mErrorInfo;
        assertEquals(method, info.mMethodName);
        assertEquals(error, info.mError);
        return info;
    }

    @Test
    public void describesTheAdapter() {
        MaioAdapter adapter = new MaioAdapter();
        adapter.initialize(activity, new ArrayList<>(), null);
        assertEquals("maio", adapter.getAdNetworkName());
        assertEquals("1.1.16.2", adapter.getAdapterVersion());
        assertEquals(MaioAds.getSdkVersion(), adapter.getAdNetworkVersion());
        assertTrue(adapter.isSupported());
        assertTrue(adapter.isValid());
        assertFalse(adapter.isReady());
    }

    @Test
    public void preparesTrimmedIds() {
        MaioAdapter adapter = new MaioAdapter();
        AdapterConfiguration configuration = configuration(" z1 ", " m1 ", "100", false);
        assertTrue(adapter.prepare(activity, configuration, events::add));
        assertEquals("z1", adapter.mZoneId.mId);
        assertEquals("m1", adapter.mMediaId.mId);
        assertSame(configuration, adapter.getConfiguration());
    }

    @Test
    public void failedPrepareKeepsConfigurationAndListenerAndShowReportsIt() {
        Map<String, String> noZone = new HashMap<>();
        // Null params, a map without zoneId and a blank zone are expected to fail the same way.
        AdapterConfiguration[] failing = {
                new AdapterConfiguration(null, "m1", "100", false),
                new AdapterConfiguration(noZone, "m1", "100", false),
                configuration("  ", "m1", "100", false)};
        for (AdapterConfiguration configuration : failing) {
            MaioAdapter adapter = new MaioAdapter();
            events.clear();
            assertFalse(adapter.prepare(activity, configuration, events::add));
            // The configuration is kept even when prepare fails, and show then reports event 2
            // with INVALID_PARAMETER.
            assertSame(configuration, adapter.getConfiguration());
            assertFalse(adapter.isReady());
            adapter.show(activity);
            assertEvents(2);
            assertEquals("zoneId is null.",
                    lastError("show", VAMPError.INVALID_PARAMETER).mAdNetworkErrorMessage);
        }
        // A blank ad ID alone also makes prepare return false.
        AdapterConfiguration blankAdID = configuration("z1", " ", "100", false);
        MaioAdapter adapter = new MaioAdapter();
        assertFalse(adapter.prepare(activity, blankAdID, events::add));
        assertSame(blankAdID, adapter.getConfiguration());
    }

    @Test
    public void testModeFollowsFlagAndPlacement59756() {
        assertFalse(new TestModeFlag(configuration("z1", "m1", "100", false)).mTestOn);
        assertTrue(new TestModeFlag(configuration("z1", "m1", "100", true)).mTestOn);
        // Placement 59756 turns test mode on even when the flag is false.
        assertTrue(new TestModeFlag(configuration("z1", "m1", "59756", false)).mTestOn);
    }

    @Test
    public void loadInitializesTheSdkAndReportsTheZone() {
        MaioAdapter adapter = prepared("z1");
        adapter.load(activity);
        // Load reports nothing synchronously; event 1 comes only once the posted callbacks run.
        assertEvents();
        idle();
        assertEvents(1);
        assertTrue(adapter.isReady());
    }

    @Test
    public void loadTakesFourWays() {
        // Loads once and destroys, so the SDK is already initialized before the next adapter
        // loads.
        loaded("z1").destroy();

        // A zone that can show: event 1 after load returns, and later callbacks reach this adapter.
        MaioAdapter ready = prepared("z1");
        ready.load(activity);
        assertEvents();
        idle();
        assertEvents(1);
        // Calls MaioAds directly and skips the adapter's show method.
        MaioAds.show("z1");
        idle();
        assertEvents(1, 4, 40, 16);

        // Initialized, but the zone has no ad: NO_ADSTOCK at once.
        events.clear();
        // z2 is not in maio.zones, so canShow is false and event 2 comes before any idle.
        prepared("z2").load(activity);
        assertEvents(2);
        assertEquals("canShow:false",
                lastError("load", VAMPError.NO_ADSTOCK).mAdNetworkErrorMessage);

        // Not initialized and no Activity: INVALID_PARAMETER at once.
        MaioAdapter.sInitializeCalled = false;
        events.clear();
        // The application context is not an Activity, and the initialize flag is clear, so the
        // load is expected to report event 2 at once.
        prepared("z2").load(activity.getApplicationContext());
        assertEvents(2);
        lastError("load", VAMPError.INVALID_PARAMETER);

        // Not initialized: init, and a zone of the media without an ad fails the load.
        System.setProperty("maio.nofill", "z2");
        events.clear();
        // After idle, init has posted onChangedCanShow(z1, true) and onChangedCanShow(z2, false);
        // the test expects only the z2 change to produce an event, an error with the message
        // newValue:false.
        prepared("z2").load(activity);
        idle();
        assertEvents(2);
        assertEquals("newValue:false",
                lastError("onChangedCanShow", VAMPError.ADNETWORK_ERROR).mAdNetworkErrorMessage);
    }

    @Test
    public void canShowChangesOnlyForThisZoneAndBeforeShow() {
        MaioAdapter adapter = prepared("z1");
        // The listener is built by hand, so its callbacks run without the SDK or the looper.
        MaioAdapter.MaioAdsListener listener = new MaioAdapter.MaioAdsListener(adapter);
        listener.onInitialized();
        assertTrue(MaioAdapter.sInitializeCalled);

        MaioAdapter.sInitializeCalled = false;
        // A change for another zone still sets the initialize flag but adds no event.
        listener.onChangedCanShow("z2", true);
        assertTrue(MaioAdapter.sInitializeCalled);
        assertEvents();
        listener.onChangedCanShow("z1", true);
        assertEvents(1);

        // Once a show has been tried, canShow changes for the zone add no event in either
        // direction.
        adapter.mTriedToShowAd = true;
        listener.onChangedCanShow("z1", true);
        listener.onChangedCanShow("z1", false);
        assertEvents(1);
    }

    @Test
    public void showPlaysTheAd() {
        MaioAdapter adapter = loaded("z1");
        adapter.show(activity);
        idle();
        assertEvents(4, 40, 16);
    }

    @Test
    public void showReportsSkipClickAndEarlyClose() {
        // Initializes the SDK so the adapters prepared below can show without a load of their own.
        loaded("z1");

        System.setProperty("maio.viewer", "skip");
        // The skip viewer posts playtime 30 / 3 = 10 with skipped true and duration 30, and the
        // test expects this as a USER_CANCEL event between 4 and 16.
        prepared("z1").show(activity);
        idle();
        assertEvents(4, 2, 16);
        String message = events.get(1).mErrorInfo.mAdNetworkErrorMessage;
        assertEquals(VAMPError.USER_CANCEL, events.get(1).mErrorInfo.mError);
        assertTrue(message, message.contains("skipped=true") && message.contains("playtime=")
                && message.contains("duration=30"));

        System.setProperty("maio.viewer", "click");
        events.clear();
        prepared("z1").show(activity);
        idle();
        // A click adds event 64 ahead of the events that the watch viewer gives.
        assertEvents(4, 64, 40, 16);

        System.setProperty("maio.viewer", "close");
        events.clear();
        prepared("z1").show(activity);
        idle();
        // The close viewer posts no onFinishedAd, and the test expects only 4 and 18, the latter
        // with USER_CANCEL from onClosedAd.
        assertEvents(4, 18);
        assertEquals("finishedAd:false",
                lastError("onClosedAd", VAMPError.USER_CANCEL).mAdNetworkErrorMessage);

        // A listener for z2 must ignore every callback addressed to z1.
        MaioAdapter.MaioAdsListener other = new MaioAdapter.MaioAdsListener(prepared("z2"));
        events.clear();
        other.onStartedAd("z1");
        other.onFinishedAd(30, false, 30, "z1");
        other.onClickedAd("z1");
        other.onClosedAd("z1");
        assertEvents();
    }

    @Test
    public void reportsAZoneWithoutStock() {
        System.setProperty("maio.nofill", "z1");
        // With z1 in maio.nofill and no zone in maio.zones, canShow is false, so MaioAds.show
        // posts onFailed with AD_STOCK_OUT.
        System.setProperty("maio.zones", "");
        MaioAdapter adapter = loaded("z1");
        adapter.show(activity);
        idle();
        assertEvents(2);
        assertEquals("AD_STOCK_OUT",
                lastError("onFailed", VAMPError.NO_ADSTOCK).mAdNetworkErrorCode);
    }

    @Test
    public void failureReasonsMapToErrorsAndOtherZonesAreIgnored() {
        MaioAdapter.MaioAdsListener listener = new MaioAdapter.MaioAdsListener(prepared("z1"));
        listener.onFailed(FailNotificationReason.UNKNOWN, "z1");
        assertEquals("UNKNOWN",
                lastError("onFailed", VAMPError.ADNETWORK_ERROR).mAdNetworkErrorCode);
        // A null reason is expected to give an empty code and no message; events.get(1) is this
        // second failure.
        listener.onFailed(null, "z1");
        assertEquals("", lastError("onFailed", VAMPError.ADNETWORK_ERROR).mAdNetworkErrorCode);
        assertNull(events.get(1).mErrorInfo.mAdNetworkErrorMessage);

        events.clear();
        // Blank, null and other-zone IDs are all ignored.
        listener.onFailed(FailNotificationReason.AD_STOCK_OUT, " ");
        listener.onFailed(FailNotificationReason.AD_STOCK_OUT, null);
        listener.onFailed(FailNotificationReason.AD_STOCK_OUT, "z2");
        assertEvents();
    }

    @Test
    public void destroyStopsCallbacks() {
        MaioAdapter adapter = loaded("z1");
        adapter.show(activity);
        // Destroy runs before idle, so the callbacks that show has already posted must not reach
        // the listener.
        adapter.destroy();
        idle();
        assertEvents();
    }
}
