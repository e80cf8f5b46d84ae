/*
 * Stand-in for the mediation host's API (the host is not part of this project): what the host
 * calls on an ad network adapter.
 */
package jp.obnotia.vamp.mediation;

import android.content.Context;

public interface Adapter {

    String getAdapterVersion();

    String getAdNetworkName();

    String getAdNetworkVersion();

    boolean isSupported();

    boolean prepare(Context context, AdapterConfiguration configuration, AdapterEventListener listener);

    void destroy();

    AdapterConfiguration getConfiguration();

    void load(Context context);

    void show(Context context);

    boolean isReady();
}
