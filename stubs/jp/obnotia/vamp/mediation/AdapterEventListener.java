/*
 * Stand-in for the mediation host's API (the host is not part of this project): receives the
 * adapter's events.
 */
package jp.obnotia.vamp.mediation;

public interface AdapterEventListener {

    void onEvent(Event event);
}
