/*
 * Stand-in for the mediation host's API (the host is not part of this project): one numbered
 * event from an adapter, with error info for a failure.
 */
package jp.obnotia.vamp.mediation;

public class Event {

    public final int mType;
    public final String mAdNetworkName;
    public final AdNetworkErrorInfo mErrorInfo;

    public Event(int type, String adNetworkName) {
        this(type, adNetworkName, null);
    }

    public Event(int type, String adNetworkName, AdNetworkErrorInfo errorInfo) {
        mType = type;
        mAdNetworkName = adNetworkName;
        mErrorInfo = errorInfo;
    }
}
