// Stand-in for the ad network SDK: an interstitial/rewarded ad for one placement, with synchronous callbacks.
package stub.ads;

public class StubAd {
    private final String placementId;
    private Listener listener;
    private boolean loaded;

    public StubAd(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Loads at once; an empty or null placement id fails.
    public void load() {
        if (placementId == null || placementId.length() == 0) {
            listener.onError(this, "empty placement id");
            return;
        }
        loaded = true;
        listener.onLoaded(this);
    }

    // Shows the loaded ad once: reward, then close. Showing without a loaded ad fails.
    public void show() {
        if (!loaded) {
            listener.onError(this, "no ad loaded for placement " + placementId);
            return;
        }
        loaded = false;
        listener.onRewarded(this);
        listener.onClosed(this);
    }

    public static class Listener {
        public void onLoaded(StubAd ad) {}
        public void onError(StubAd ad, String err) {}
        public void onRewarded(StubAd ad) {}
        public void onClosed(StubAd ad) {}
    }
}
