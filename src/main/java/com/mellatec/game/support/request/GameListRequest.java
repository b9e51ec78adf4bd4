/*
 * Fetches one page of games: the chained setters fill the offset and size query parameters, and
 * parse turns the top-level JSON array into an ArrayList of GameItemBean.
 */
package com.mellatec.game.support.request;

import com.mellatec.game.model.GameItemBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 分页获取游戏列表, 结果为 ArrayList&lt;GameItemBean&gt;
 */
public class GameListRequest extends BaseRequest {

    private int offset;
    private int pageSize;

    public GameListRequest setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public GameListRequest setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public void request(int code, GameRequestCallback cb) {
        // Both values are 0 if unset; offset 20 and size 10 request games?offset=20&size=10.
        send(code, "GET", "games?offset=" + offset + "&size=" + pageSize, null, cb);
    }

    @Override
    protected Object parse(String response) throws JSONException {
        JSONArray array = new JSONArray(response);
        ArrayList<GameItemBean> games = new ArrayList<GameItemBean>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for a non-object element, failing the whole page through
            // onLoadError.
            games.add(parseGame(array.getJSONObject(i)));
        }
        return games;
    }
}
