/*
 * Fetches a single game from games/ plus its id and parses the reply object with the shared
 * parseGame.
 */
package com.mellatec.game.support.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取单个游戏信息, 结果为 GameItemBean
 */
public class GameRequest extends BaseRequest {

    private final String gameId;

    public GameRequest(String gameId) {
        this.gameId = gameId;
    }

    public void request(int code, GameRequestCallback cb) {
        send(code, "GET", "games/" + gameId, null, cb);
    }

    @Override
    protected Object parse(String response) throws JSONException {
        // A reply that is not a JSON object throws and reaches onLoadError.
        return parseGame(new JSONObject(response));
    }
}
