/*
 * Loads an interstitial ad from a bid on its own, without AdBidder. requestBid fetches a bidder
 * token and sends the request on the calling thread. A successful answer is posted to the handler,
 * where loadWithBid loads an InterstitialAd with the bid payload. As that ad's listener, the
 * adapter adds itself to the static instances map when the ad loads and removes itself when it is
 * displayed, so getById finds only adapters with a loaded, not-yet-shown ad. setListener must be
 * called before requestBid, because the error, load and click callbacks call the listener without
 * a null check.
 */
package app.ads3;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import adlisteners.AdEventSink;
import bidding.BidClient.BidRequest;
import bids.AdFormat;
import bids.Bid;
import callbacks.BidResponseCallback;

import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAdapter implements InterstitialAdListener {

    /**
     * Keyed by adId, with at most one adapter per id. A later load under the same id replaces the
     * earlier entry.
     */
    public static ConcurrentHashMap<Integer, InterstitialAdapter> instances = new ConcurrentHashMap<>();
    private String placementId;
    private String bidPayload;
    private Context context;
    private AdEventSink listener;
    private boolean debugMode;
    private int adId;
    private InterstitialAd ad;
    private Handler handler;

    public InterstitialAdapter(Context context, int adId, String fbId, String bid) {
        // Bound to the constructing thread's Looper, so loadWithBid and bid-error reports run on
        // that thread.
        this.handler = new Handler();
        this.context = context;
        this.adId = adId;
        this.placementId = fbId;
        this.bidPayload = bid;
    }

    public static InterstitialAdapter getById(int adId) {
        return instances.get(adId);
    }

    /**
     * A bid with a positive price is loaded and marked used at once, before the ad finishes
     * loading. A zero or negative price is discarded, and the listener is not told.
     */
    private void loadWithBid(Bid bid) {
        if (bid.getPrice() > 0) {
            ad = new InterstitialAd(context, bid.getPlacementId());
            InterstitialAd.InterstitialLoadAdConfig loadAdConfig = ad.buildLoadAdConfig()
                    .withAdListener(InterstitialAdapter.this)
                    .withBid(bid.getPayload())
                    .build();
            ad.loadAd(loadAdConfig);
            bid.markUsed();
        } else {
            bid.discard();
        }
    }

    public boolean isLoaded() {
        return ad != null && ad.isAdLoaded();
    }

    /**
     * The token fetch and the request run on the calling thread, unlike AdBidder, which schedules
     * them on an executor.
     */
    public void requestBid() {
        String buyerResponse = BidderTokenProvider.getBidderToken(context.getApplicationContext());
        BidRequest request = new BidRequest(placementId, bidPayload, AdFormat.INTERSTITIAL, buyerResponse);
        if (debugMode) {
            request.setTestMode(true);
        }

        BidResponseCallback callback = new BidResponseCallback() {
            @Override
            public void onSuccess(final Bid bid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bid != null) {
                            loadWithBid(bid);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 1 is reported both for bid errors here and for ad load errors in
                        // onError below.
                        listener.onFailed(1);
                    }
                });
            }
        };
        request.getClient().request(callback);
    }

    public void setListener(AdEventSink listener) {
        this.listener = listener;
    }

    public boolean showAd() {
        if (ad != null && ad.isAdLoaded()) {
            ad.show();
            return true;
        }
        return false;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Destroying the ad and clearing the field makes isLoaded and showAd return false until
        // another bid loads.
        if (this.ad != null) {
            this.ad.destroy();
            this.ad = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        listener.onFailed(1);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        instances.put(adId, this);
        listener.onLoaded(null);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        instances.remove(adId);
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onClicked(null);
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
