/*
 * Stand-in for the Bluetooth app's OPP constants, shaped like the system's: the inbound
 * accept-list and its static MIME test, which the receive hooks match.
 */
package com.android.bluetooth.opp;

public class Constants {
    /** Types the Bluetooth app takes in unless receiving is unlocked. */
    public static final String[] ACCEPTABLE_SHARE_INBOUND_TYPES = {
            "image/*", "video/*", "audio/*", "text/x-vcard", "text/plain", "application/pdf",
    };

    /** Whether the type matches one of the patterns, where "x/*" takes every subtype of x. */
    public static boolean mimeTypeMatches(String mimeType, String[] matchAgainst) {
        for (String pattern : matchAgainst) {
            if (pattern.equals(mimeType) || pattern.endsWith("/*") && mimeType != null
                    && mimeType.startsWith(pattern.substring(0, pattern.length() - 1))) {
                return true;
            }
        }
        return false;
    }
}
