/*
 * Shared HTTP plumbing for the request classes. send queues a job on TaskExecutor that performs
 * the call, hands the body to the subclass's parse and reports through GameRequestCallback.
 * Subclasses supply a path and an optional JSON body, and parseGame turns a game JSON object into
 * a GameItemBean for both list and single-game requests. The server base URL comes from a system
 * property if set, otherwise from a string resource.
 */
package com.mellatec.game.support.request;

import android.text.TextUtils;

import com.mellatec.game.R;
import com.mellatec.game.UlikeGameApplication;
import com.mellatec.game.model.GameItemBean;
import com.mellatec.game.support.Logger;
import com.mellatec.game.support.task.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求基类: 在线程池中执行 HTTP 请求, 解析 JSON 后回调
 */
abstract class BaseRequest {

    private static final String TAG = "BaseRequest";
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 5000;

    /**
     * 解析服务器返回的内容
     */
    protected abstract Object parse(String response) throws JSONException;

    /**
     * 在后台线程执行请求, body 为 null 时不发送请求体
     */
    protected void send(final int code, final String method, final String path,
                        final String body, final GameRequestCallback cb) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Callbacks run on the pool thread in a fixed order: start, then exactly one of
                // complete or error, then finish.
                cb.onLoadStart(code);
                Object data = null;
                String error = null;
                try {
                    // Network, HTTP status and parse failures all land in the catch, so a parse
                    // error is reported the same way as a network error.
                    data = parse(call(method, path, body));
                } catch (Exception e) {
                    // Some exceptions have a null message; falling back to toString keeps error
                    // non-null, so the branch below still reports an error.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Logger.error(TAG, method + " " + path + " failed: " + error);
                }
                if (error == null) {
                    cb.onLoadComplete(code, data);
                } else {
                    cb.onLoadError(code, error);
                }
                cb.onLoadFinish(code);
            }
        });
    }

    private String call(String method, String path, String body) throws Exception {
        URL url = new URL(joinUrl(serverUrl(), path));
        Logger.debug(TAG, method + " " + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                // Fixed-length streaming sends the exact byte count as Content-Length instead of
                // buffering or chunking.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            // Only 200 counts as success; any other code, such as 201 or 204, becomes an
            // exception.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status + " for " + path);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads the whole body into memory in 4 KB chunks before decoding it as UTF-8.
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                return new String(buf.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including a thrown status error.
            conn.disconnect();
        }
    }

    private static String serverUrl() {
        String url = System.getProperty("ulikegame.server");
        // An unset or empty property falls back to the game_server_url string resource.
        if (TextUtils.isEmpty(url)) {
            url = UlikeGameApplication.getInstance().getString(R.string.game_server_url);
        }
        return url;
    }

    private static String joinUrl(String base, String path) {
        // Trims slashes on both sides so exactly one joins them: "api//" and "/games" give
        // "api/games".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    /**
     * 解析一个游戏的 JSON, 列表与单个游戏请求共用
     */
    static GameItemBean parseGame(JSONObject obj) {
        GameItemBean game = new GameItemBean();
        game.gameId = obj.optString("gameId");
        game.gameName = obj.optString("gameName");
        game.icon = obj.optString("icon");
        game.desc = obj.optString("desc");
        game.featureImage = obj.optString("featureImage");
        game.mainImage = obj.optString("mainImage");
        game.sourceUrl = obj.optString("sourceUrl");
        game.maxPlayNum = obj.optInt("maxPlayNum");
        game.minPlayNum = obj.optInt("minPlayNum");
        game.styleColor = obj.optString("styleColor");
        game.rating = obj.optDouble("rating", 0);
        game.state = obj.optInt("state");
        JSONArray tags = obj.optJSONArray("tags");
        // A missing or non-array tags value gives an empty array, never null; elsewhere missing
        // strings become empty and missing numbers become 0.
        game.tags = new String[tags == null ? 0 : tags.length()];
        for (int i = 0; i < game.tags.length; i++) {
            game.tags[i] = tags.optString(i);
        }
        return game;
    }
}
