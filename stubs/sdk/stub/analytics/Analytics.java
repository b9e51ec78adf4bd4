// Stand-in for the analytics SDK: records logged events in memory and writes them to the log.
package stub.analytics;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    private static final String TAG = "Analytics";
    private static final List<Event> events = new ArrayList<Event>();

    public static void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
        Log.d(TAG, name + " " + params);
    }

    // Events logged so far, oldest first.
    public static List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }

    public static class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
