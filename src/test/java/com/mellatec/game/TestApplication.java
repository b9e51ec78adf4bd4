package com.mellatec.game;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests: each test starts the app as a fresh process would,
 * without the singletons of the test before.
 */
public class TestApplication extends UlikeGameApplication {

    /**
     * Each class listed here must keep a static field named instance. A renamed class or field
     * makes onCreate throw in every test.
     */
    static final String[] SINGLETONS = {"cache.GameDatabase", "cache.GameListDao", "cache.RecentPlayDao",
            "cache.GameCollectDao", "cache2.UserInfoManager", "cache2.GameInfoLoader", "cache2.AdStrategyManager",
            "cache2.AdManager", "webbridge.JsBridge", "support.DeviceInfo"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                clear(Class.forName("com.mellatec.game." + name), "instance");
            }
            clear(EventBus.class, "defaultInstance");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The singletons are cleared first, so this start builds fresh instances.
        super.onCreate();
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
