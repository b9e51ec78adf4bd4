/*
 * BaseRequest.send calls these on a pool thread: start, then complete or error, then finish.
 */
package com.mellatec.game.support.request;

/**
 * 网络请求回调, 全部在后台线程中调用
 */
public interface GameRequestCallback {

    void onLoadStart(int requestCode);

    void onLoadComplete(int requestCode, Object data);

    void onLoadError(int requestCode, String errMsg);

    void onLoadFinish(int requestCode);
}
