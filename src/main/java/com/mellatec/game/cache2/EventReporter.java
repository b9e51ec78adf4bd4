/*
 * Keeps one shared reporter, built by init, that packs each event's name and value into a Bundle
 * and logs it under the given category.
 */
package com.mellatec.game.cache2;

import android.content.Context;
import android.os.Bundle;

import stub.analytics.Analytics;

public class EventReporter {
    private static EventReporter instance;

    Context context;
    private EventReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new EventReporter(context);
    }

    public static EventReporter getInstance() {
        // Returns null until init has run; each init call replaces the previous instance.
        return instance;
    }

    public void sendEvent(String category, String event, String value) {
        Bundle dict = new Bundle();
        dict.putString("keyevent",event);
        dict.putString("valueevent",value);
        Analytics.logEvent(category, dict);
    }
}
