/*
 * Stand-in for the mediation host's API (the host is not part of this project): the settings
 * that the host hands an adapter.
 */
package jp.obnotia.vamp.mediation;

import java.util.Map;

public class AdapterConfiguration {

    private final Map<String, String> mMediationParams;
    private final String mAdID;
    private final String mPlacementID;
    private final boolean mTestMode;

    public AdapterConfiguration(Map<String, String> mediationParams, String adID,
                                String placementID, boolean testMode) {
        mMediationParams = mediationParams;
        mAdID = adID;
        mPlacementID = placementID;
        mTestMode = testMode;
    }

    public Map<String, String> getMediationParams() {
        return mMediationParams;
    }

    public String getAdID() {
        return mAdID;
    }

    public String getPlacementID() {
        return mPlacementID;
    }

    public boolean isTestMode() {
        return mTestMode;
    }
}
