/*
 * Static pass-throughs that forward a session interval in seconds, and pause and resume calls with
 * a Context, to static methods of class b.
 */
package com.lansabex.android.ttpodktv.util;

import android.content.Context;

public class AnalyticsHelper
{
    public static void setSessionInterval(int seconds)
    {
        com.mobclick.android.b.a(seconds);
    }

    public static void onPause(Context context)
    {
        com.mobclick.android.b.b(context);
    }

    public static void onResume(Context context)
    {
        com.mobclick.android.b.a(context);
    }
}
