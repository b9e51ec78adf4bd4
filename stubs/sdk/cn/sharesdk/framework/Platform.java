// Stand-in for the ShareSDK library: a named share platform that answers its listener at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    // Completes with the shared params, or fails when there is no title and no text.
    public void share(ShareParams params) {
        if (params == null || (isEmpty(params.toMap().get("title")) && isEmpty(params.toMap().get("text")))) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
            return;
        }
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.toMap()));
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().length() == 0;
    }

    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public HashMap<String, Object> toMap() {
            return params;
        }
    }
}
