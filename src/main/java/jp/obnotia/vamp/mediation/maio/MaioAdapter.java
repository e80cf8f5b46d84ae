/*
 * Connects the maio SDK to the mediation Adapter contract and converts SDK callbacks into numbered
 * Event objects sent to the stored AdapterEventListener. prepare validates and stores the zone and
 * media IDs, so it must run before load or show. load either reports the current state at once or
 * calls MaioAds.init with an Activity, and show plays the zone's ad. The nested MaioAdsListener
 * holds the adapter weakly, ignores callbacks for other zones and reads the adapter's flags to
 * pick events. The static sInitializeCalled flag is shared by all instances: once any callback
 * sets it, later loads stop calling init and rely on canShow instead.
 */
package jp.obnotia.vamp.mediation.maio;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import jp.obnotia.vamp.VAMPError;
import jp.obnotia.vamp.VAMPLogger;
import jp.obnotia.vamp.mediation.AdNetworkErrorInfo;
import jp.obnotia.vamp.mediation.Adapter;
import jp.obnotia.vamp.mediation.AdapterConfiguration;
import jp.obnotia.vamp.mediation.AdapterEventListener;
import jp.obnotia.vamp.mediation.Event;
import jp.obnotia.vamp.mediation.InitializationListener;

/**
 * One instance serves a single zone; its fields are public and are read and written directly by
 * MaioAdsListener.
 */
public class MaioAdapter implements Adapter {

    public final String TAG = MaioAdapter.class.getSimpleName();

    public final VAMPLogger mLogger = new VAMPLogger(TAG);

    /**
     * Set by prepare and read by load to build the TestModeFlag; getConfiguration returns it.
     */
    public AdapterConfiguration mConfiguration;

    /**
     * Every event is sent here, and each send first checks for null, so a null listener only drops
     * events.
     */
    public AdapterEventListener mEventListener;

    /**
     * 広告が終了したことを表すフラグ。
     */
    public boolean mFinishedAd = false;

    /**
     * 広告表示を試みていることを表すフラグ。
     */
    public boolean mTriedToShowAd = false;

    /**
     * Maio の ZoneId
     */
    public ZoneId mZoneId;

    /**
     * Maio の MediaId
     */
    public MediaId mMediaId;

    /**
     * maio の初期化が完了したかどうかのフラグ
     */
    public static boolean sInitializeCalled = false;

    @Override
    public String getAdapterVersion() {
        return "1.1.16.2";
    }

    @Override
    public String getAdNetworkName() {
        return "maio";
    }

    @Override
    public String getAdNetworkVersion() {
        // Reported by the linked MaioAds library at runtime rather than fixed in this class.
        return MaioAds.getSdkVersion();
    }

    @Override
    public boolean isSupported() {
        // Devices older than JELLY_BEAN are reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * SDK setup is deferred to load because MaioAds.init needs an Activity, which this method does
     * not receive.
     */
    public void initialize(Context context, List<AdapterConfiguration> configurations,
                           InitializationListener listener) {
        // Do nothing
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public boolean prepare(Context context,
                           AdapterConfiguration configuration,
                           AdapterEventListener listener) {
        // Both are stored before validation, so getConfiguration and the listener are set even
        // when prepare returns false.
        mConfiguration = configuration;
        mEventListener = listener;

        Map<String, String> params = configuration.getMediationParams();
        if (params == null) {
            mLogger.w(String.format("Failed to prepare %s. mediationParams is null.", TAG) );
            return false;
        }

        try {
            // The zone ID comes from the mediation params under "zoneId" and is trimmed; for
            // example " z1 " becomes "z1", while a missing or blank value fails prepare.
            mZoneId = new ZoneId(params.get("zoneId"));
        } catch (InvalidParameterException exception) {
            mLogger.w(String.format("Failed to prepare %s. zoneId is invalid.", TAG));
            return false;
        }

        try {
            // The media ID comes from the configuration's ad ID, not from the params map.
            mMediaId = new MediaId(configuration.getAdID());
        } catch (InvalidParameterException exception) {
            mLogger.w(String.format("Failed to prepare %s. mediaId is invalid.", TAG));
            return false;
        }

        mLogger.d(String.format("%s is prepared.", TAG));
        return true;
    }

    @Override
    public void destroy() {
        // Clearing the listener registered with MaioAds stops further SDK callbacks from reaching
        // this adapter.
        MaioAds.setMaioAdsListener(null);
    }

    @Override
    public AdapterConfiguration getConfiguration() {
        return mConfiguration;
    }

    @Override
    public void load(final Context context) {
        // すでに指定された zoneId の広告が表示可能な場合
        if (isReady()) {
            mLogger.d("maio is ready to show.");
            // Registers a listener for this instance so later callbacks such as onStartedAd reach
            // it rather than an earlier adapter's listener.
            MaioAds.setMaioAdsListener(new MaioAdsListener(this));
            // Event 1 is posted to the main looper, so it is delivered on the main thread after
            // load has returned, not during the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mEventListener != null) {
                        mEventListener.onEvent(new Event(1, getAdNetworkName()));
                    }
                }
            });
            return;
        }

        // すでに maio の初期化処理が終わっているが、指定された zoneId の広告が表示可能でない場合
        if (sInitializeCalled) {
            mLogger.d("maio was initialized. But maio doesn't have an ad to show.");
            if (mEventListener != null) {
                // The SDK is already set up, so a zone that cannot show yields a NO_ADSTOCK error
                // instead of a second init.
                mEventListener.onEvent(new Event(
                        2,
                        getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.NO_ADSTOCK)
                                .setAdNetworkErrorMessage("canShow:false")
                                .build()));
            }
            return;
        }

        // Checked before init, because the cast below would throw for a non-Activity context.
        if (!(context instanceof Activity)) {
            mLogger.w("maio requires an Activity context to initialize.");
            if (mEventListener != null) {
                mEventListener.onEvent(new Event(
                        2,
                        getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("load", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("maio requires an Activity context to initialize.")
                                .build()));
            }
            return;
        }

        TestModeFlag testModeFlag = new TestModeFlag(mConfiguration);
        MaioAds.setAdTestMode(testModeFlag.mTestOn);
        mLogger.d(String.format("Initializes maio. Test mode is %s.", testModeFlag.mTestOn));

        // No event is sent here; the result arrives later through onInitialized and
        // onChangedCanShow.
        MaioAds.init(
                (Activity) context,
                mMediaId.mId,
                new MaioAdsListener(this)
        );
    }

    @Override
    public void show(final Context context) {
        // The zone ID is null when prepare did not succeed, so show reports INVALID_PARAMETER
        // instead of calling the SDK.
        if (mZoneId == null) {
            if (mEventListener != null) {
                mEventListener.onEvent(new Event(
                        2,
                        getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("show", VAMPError.INVALID_PARAMETER)
                                .setAdNetworkErrorMessage("zoneId is null.")
                                .build()));
            }
            return;
        }

        // Set before show so onChangedCanShow stops sending load results while an ad is being
        // played.
        mTriedToShowAd = true;

        MaioAds.setMaioAdsListener(new MaioAdsListener(this));
        MaioAds.show(mZoneId.mId);
    }

    @Override
    public boolean isReady() {
        // Returns false when prepare failed; otherwise the answer is the SDK's canShow for this
        // zone.
        return mZoneId != null
                && MaioAds.canShow(mZoneId.mId);
    }

    /**
     * Holds the adapter through a WeakReference, so the listener kept by MaioAds does not keep the
     * adapter alive; once the adapter is collected, every callback returns early.
     */
    public static class MaioAdsListener implements MaioAdsListenerInterface {

        public final WeakReference<MaioAdapter> mAdapterRef;

        public MaioAdsListener(MaioAdapter adapter) {
            mAdapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void onInitialized() {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d("onInitialized called.");

            // Marks the SDK as initialized for all instances, so later loads skip init.
            MaioAdapter.sInitializeCalled = true;
        }

        @Override
        public void onChangedCanShow(String zoneId, boolean newValue) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d(String.format("onChangedCanShow called. zoneId=%s newValue=%s",
                    zoneId,
                    newValue));

            // A canShow change also proves that init has finished, so the flag is set here before
            // the zone filter.
            MaioAdapter.sInitializeCalled = true;

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            // すでに広告表示を試みている場合
            if (adapter.mTriedToShowAd) {
                return;
            }

            // A change to true completes the load with event 1; a change to false fails it with
            // event 2 and ADNETWORK_ERROR.
            if (newValue) {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            1,
                            adapter.getAdNetworkName()));
                }
            } else {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            2,
                            adapter.getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onChangedCanShow", VAMPError.ADNETWORK_ERROR)
                                    .setAdNetworkErrorMessage("newValue:false")
                                    .build()));
                }
            }
        }

        @Override
        public void onOpenAd(String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d("onOpenAd called. zoneId=" + zoneId);
        }

        @Override
        public void onStartedAd(String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d("onStartedAd called. zoneId=" + zoneId);

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            // Playback start for this zone is sent as event 4.
            if (adapter.mEventListener != null) {
                adapter.mEventListener.onEvent(new Event(
                        4,
                        adapter.getAdNetworkName()));
            }
        }

        @Override
        public void onFinishedAd(int playtime,
                                 boolean skipped,
                                 int duration,
                                 String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d(
                    String.format(
                            Locale.getDefault(),
                            "onFinishedAd called. playtime=%d skipped=%s duration=%d zoneId=%s",
                            playtime,
                            skipped,
                            duration,
                            zoneId
                    ));

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            // Recorded so that onClosedAd can tell a finished ad from one that was closed early.
            adapter.mFinishedAd = true;

            // The values are joined into the error message through HashMap.toString, for example
            // {skipped=true, playtime=12, duration=30}; the key order is not fixed.
            Map<String, String> info = new HashMap<>();
            info.put("playtime", "" + playtime);
            info.put("skipped", "" + skipped);
            info.put("duration", "" + duration);

            // A skipped ad gives event 2 with USER_CANCEL, and a completed one gives event 40.
            if (skipped) {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            2,
                            adapter.getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onFinishedAd", VAMPError.USER_CANCEL)
                                    .setAdNetworkErrorMessage(info.toString())
                                    .build()));
                }
            } else {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            40,
                            adapter.getAdNetworkName()));
                }
            }
        }

        @Override
        public void onClickedAd(String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d("onClickedAd called. zoneId=" + zoneId);

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            // A click on this zone's ad is sent as event 64.
            if (adapter.mEventListener != null) {
                adapter.mEventListener.onEvent(new Event(
                        64,
                        adapter.getAdNetworkName()));
            }
        }

        @Override
        public void onClosedAd(String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d("onClosedAd called. zoneId=" + zoneId);

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            // Closing after onFinishedAd gives event 16; closing without it gives event 18 with
            // USER_CANCEL.
            if (adapter.mFinishedAd) {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            16,
                            adapter.getAdNetworkName()));
                }
            } else {
                if (adapter.mEventListener != null) {
                    adapter.mEventListener.onEvent(new Event(
                            18,
                            adapter.getAdNetworkName(),
                            new AdNetworkErrorInfo.Builder("onClosedAd", VAMPError.USER_CANCEL)
                                    .setAdNetworkErrorMessage("finishedAd:false")
                                    .build()));
                }
            }
        }

        @Override
        public void onFailed(FailNotificationReason reason,
                             String zoneId) {
            MaioAdapter adapter = mAdapterRef.get();
            if (adapter == null) {
                return;
            }

            adapter.mLogger.d(
                    String.format(
                            Locale.getDefault(),
                            "onFailed called. reason=%s zoneId=%s",
                            reason,
                            zoneId
                    ));

            // The ZoneId constructor is reused only to reject a null or blank zoneId; such a
            // callback returns here without an event and before equals is called on it.
            try {
                new ZoneId(zoneId);
            } catch (InvalidParameterException exception) {
                adapter.mLogger.d("zoneId passed by onFailed method is empty.");
                return;
            }

            if (!zoneId.equals(adapter.mZoneId.mId)) {
                return;
            }

            VAMPError error;
            // Only AD_STOCK_OUT maps to NO_ADSTOCK; every other reason, including null, maps to
            // ADNETWORK_ERROR.
            if (reason == FailNotificationReason.AD_STOCK_OUT) {
                error = VAMPError.NO_ADSTOCK;
            } else {
                error = VAMPError.ADNETWORK_ERROR;
            }
            // The reason name is sent as the error code, not the message, and it stays empty when
            // the reason is null.
            String errorCode = "";
            if (reason != null) {
                errorCode = reason.name();
            }

            if (adapter.mEventListener != null) {
                adapter.mEventListener.onEvent(new Event(
                        2,
                        adapter.getAdNetworkName(),
                        new AdNetworkErrorInfo.Builder("onFailed", error)
                                .setAdNetworkErrorCode(errorCode)
                                .build()));
            }
        }
    }
}
