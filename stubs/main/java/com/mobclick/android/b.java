package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics service that AnalyticsHelper reports to: the service itself cannot be
 * had here, so each call does nothing.
 */
public class b {
    /** Session interval in seconds. */
    public static void a(int seconds) {
    }

    /** The activity came to the front. */
    public static void a(Context context) {
    }

    /** The activity left the front. */
    public static void b(Context context) {
    }
}
