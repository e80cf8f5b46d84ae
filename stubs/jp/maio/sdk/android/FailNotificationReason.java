/*
 * Stand-in for the maio ad SDK (an ad service is not rebuilt): why an ad could not be shown.
 */
package jp.maio.sdk.android;

public enum FailNotificationReason {
    AD_STOCK_OUT,
    UNKNOWN
}
