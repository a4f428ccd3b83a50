/*
 * Every method has an empty body, so onEventBegin and onEventEnd time nothing here, unlike Umeng,
 * which reports the span between a begin and its matching end.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, an outside analytics service. The served
 * com.umeng.analytics:analytics versions (6.0.1 to 6.1.4) lack onEventBegin and onEventEnd,
 * which the app calls, so this class takes its place: the app's calls compile and run, and
 * no event leaves the device.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEventBegin(Context context, String eventId, String label) {
    }

    public static void onEventEnd(Context context, String eventId, String label) {
    }
}
