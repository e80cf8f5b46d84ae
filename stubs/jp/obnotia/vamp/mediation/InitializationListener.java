/*
 * Stand-in for the mediation host's API (the host is not part of this project): handed to
 * Adapter initialize; the adapter calls none of it.
 */
package jp.obnotia.vamp.mediation;

public interface InitializationListener {
}
