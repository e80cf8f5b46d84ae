/*
 * Stand-in for the mediation host's API (the host is not part of this project): the errors that
 * the adapter reports.
 */
package jp.obnotia.vamp;

public enum VAMPError {
    NO_ADSTOCK,
    INVALID_PARAMETER,
    ADNETWORK_ERROR,
    USER_CANCEL
}
