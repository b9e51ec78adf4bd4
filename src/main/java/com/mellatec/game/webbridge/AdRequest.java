/*
 * Plain data describing one ad request passed to controller and callbacks.
 */
package com.mellatec.game.webbridge;

class AdRequest {
    String trackId;
    String callbackName;
    String appId;
    String placementId;
    String apiKey;
    int format;
    int firmId;
}
