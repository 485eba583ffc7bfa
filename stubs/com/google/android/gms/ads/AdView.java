// Stand-in for the Google Mobile Ads SDK's AdView (ads are served by no machine here): a plain view
// whose load answers on the main looper: failed as an invalid request without an ad unit, failed with
// no fill when its AdSize is wider than the screen (no ad fits), else loaded. A loaded banner says
// "Test Ad" when the request names this device as a test device, and a tap on it opens the ad's
// screen (AdScreen).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                } else if (adSize.getWidthInPixels(getContext()) > getResources().getDisplayMetrics().widthPixels) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    final boolean testAd = request.isTestDevice(getContext());
                    setText(testAd ? "Test Ad" : "");
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adListener != null) {
                                AdScreen.open(getContext(), testAd, adListener);
                            }
                        }
                    });
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
