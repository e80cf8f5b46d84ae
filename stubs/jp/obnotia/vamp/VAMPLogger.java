/*
 * Stand-in for the mediation host's API (the host is not part of this project): a logger that
 * writes to android.util.Log under its tag.
 */
package jp.obnotia.vamp;

import android.util.Log;

public class VAMPLogger {

    private final String mTag;

    public VAMPLogger(String tag) {
        mTag = tag;
    }

    public void d(String message) {
        Log.d(mTag, message);
    }

    public void w(String message) {
        Log.w(mTag, message);
    }
}
