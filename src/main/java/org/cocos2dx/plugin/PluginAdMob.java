/*
 * Implements the InterfaceAds ad plugin on top of AdMob. Requests arrive as string tables with
 * AdType, AdMode, AdUnit and optional size and margin keys. Each call moves to the main thread,
 * then creates, loads, attaches or destroys views. Banners are cached per ad unit in _banners
 * until hideAds destroys them. Only the latest interstitial is kept, and a new load replaces it.
 * Load, open, close, failure and click outcomes come back through AMAdViewContainer as AdsWrapper
 * results.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PluginAdMob extends AdListener implements InterfaceAds {
    final static String kPluginVersion = "1.0";
    final static String kSDKVersion = "1.0";

    /**
     * Replaced on every auto or preload interstitial request; earlier instances are dropped.
     */
    private InterstitialAd _interstitial = null;
    private AMAdViewContainer _interstitialListener = null;
    /**
     * Maps an ad unit ID to its banner container; at most one banner exists per ad unit.
     */
    private HashMap<String, AMAdViewContainer> _banners = new HashMap<String, AMAdViewContainer>();

    private boolean _testingMode; // Only effective if set before loading ad
    /**
     * True only on API level 11 or higher; below that, every banner request fails at once with
     * result 6.
     */
    private boolean _bannerAvailable;

    private enum AdType { BANNER, INTERSTITIAL }

    private enum AdMode {
        AUTO,     // Fetch ad and show as soon as possible
        PRELOAD,  // Fetch ad but don't show automatically
        PRESENT   // Assume ad has been fetched and show now
    }

    /**
     * Uppercase hex MD5 of the device's ANDROID_ID, added as a test device in testing mode.
     */
    private String _deviceId;

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    public PluginAdMob(Context context) {
        _interstitial = null;
        _banners = new HashMap<String, AMAdViewContainer>();
        _bannerAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);

        try {
            // Only an Error is caught here, and it leaves _deviceId null.
            _deviceId = md5(Settings.Secure.getString(getActivity()
                    .getContentResolver(), Settings.Secure.ANDROID_ID))
                    .toUpperCase();
        } catch (Error e) {
        }
    }

    private Activity getActivity() {
        // Returns null, and logs an error, when the plugin context is not an Activity; callers
        // that size or attach views use the result directly.
        Context ctx = PluginWrapper.getContext();
        if (ctx instanceof Activity) {
            return (Activity) ctx;
        }

        Log.e("PluginAdMob", "Invalid context!");
        return null;
    }

    @Override
    public void showAds(final Hashtable<String, String> curAdsInfo, final int curPos) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String adTypeString = curAdsInfo.get("AdType");
                // A missing or unknown AdType falls back to BANNER, and a missing or unknown
                // AdMode falls back to AUTO.
                AdType adType = adTypeFromString(adTypeString);

                AdMode adMode = adModeFromString(curAdsInfo.get("AdMode"));

                String adUnit = curAdsInfo.get("AdUnit");

                switch (adType) {
                    case BANNER:
                        if (!_bannerAvailable) {
                            AdsWrapper.onAdsResult(PluginAdMob.this, 6, adUnit);
                            return;
                        }

                        // Looked up before the mode checks so that PRESENT can reuse a banner that
                        // an earlier PRELOAD created.
                        AMAdViewContainer adViewContainer = _banners.get(adUnit);

                        if (adMode == AdMode.AUTO || adMode == AdMode.PRELOAD) {
                            String widthString = curAdsInfo.get("Width");
                            String heightString = curAdsInfo.get("Height");
                            // Width defaults to 320 and height to 0; a height of 0 means no height
                            // limit and drops the taller sizes.
                            final float width = widthString != null ? Float.parseFloat(widthString) : 320;
                            final float height = heightString != null ? Float.parseFloat(heightString) : 0;

                            String marginTopString = curAdsInfo.get("MarginTop");
                            String marginRightString = curAdsInfo.get("MarginRight");
                            String marginBottomString = curAdsInfo.get("MarginBottom");
                            String marginLeftString = curAdsInfo.get("MarginLeft");

                            float marginTop = marginTopString != null ? Float.parseFloat(marginTopString) : 0;
                            float marginRight = marginRightString != null ? Float.parseFloat(marginRightString) : 0;
                            float marginBottom = marginBottomString != null ? Float.parseFloat(marginBottomString) : 0;
                            float marginLeft = marginLeftString != null ? Float.parseFloat(marginLeftString) : 0;

                            // Sizes are truncated to int, so a value of 320.9 is treated as 320.
                            AdSize adSize = getAdSizeThatFits((int) width, (int) height);

                            int adViewWidth = adSize.getWidthInPixels(getActivity());
                            int adViewHeight = adSize.getHeightInPixels(getActivity());

                            // A new AdView is made only the first time an ad unit is seen; later
                            // AUTO or PRELOAD calls reload the same view with new layout
                            // parameters.
                            if (adViewContainer == null) {
                                AdView adView = new AdView(PluginWrapper.getContext());
                                adView.setAdUnitId(adUnit);
                                adView.setAdSize(adSize);
                                adViewContainer = new AMAdViewContainer(adView, PluginAdMob.this, adUnit);
                                _banners.put(adUnit, adViewContainer);
                                adView.setAdListener(adViewContainer);
                            }

                            adViewContainer.layoutParams = getLayoutParamsForAdView(adViewContainer.adView,
                                    adViewWidth, adViewHeight, curPos,
                                    (int) marginTop, (int) marginRight, (int) marginBottom, (int) marginLeft);
                            // A preloaded banner stays detached with a transparent background
                            // until PRESENT attaches it; AUTO attaches it at once with a black
                            // background.
                            if (adMode == AdMode.PRELOAD) {
                                adViewContainer.adView.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                adViewContainer.adView.setBackgroundColor(Color.BLACK);
                                addAdView(adViewContainer.adView, adViewContainer.layoutParams);
                            }

                            // Only preloads report the first load as result 0; auto banners stay
                            // silent on load.
                            adViewContainer.doReceivedCallback = adMode == AdMode.PRELOAD;
                            AdRequest.Builder request = new AdRequest.Builder();
                            if (_testingMode) {
                                // In testing mode two test devices are added: the literal ID and
                                // this device's hashed ID.
                                request.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                                request.addTestDevice(_deviceId);
                            }

                            adViewContainer.adView.loadAd(request.build());
                        }

                        if (adMode == AdMode.PRESENT) {
                            // PRESENT on an ad unit that was never loaded does nothing and sends
                            // no result.
                            if (adViewContainer != null) {
                                adViewContainer.adView.setBackgroundColor(Color.BLACK);
                                addAdView(adViewContainer.adView, adViewContainer.layoutParams);
                            }
                        }

                        break;

                    case INTERSTITIAL:
                        if (adMode == AdMode.AUTO || adMode == AdMode.PRELOAD) {
                            AdRequest.Builder request = new AdRequest.Builder();
                            if (_testingMode) {
                                request.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
                                request.addTestDevice(_deviceId);
                            }

                            // AUTO sets only the show-on-load flag, so the interstitial appears
                            // once loaded without a result 0; PRELOAD sets only the result flag
                            // and waits for PRESENT.
                            _interstitialListener = new AMAdViewContainer(null, PluginAdMob.this, adUnit);
                            _interstitialListener.callbackOnInterstitialLoaded = adMode == AdMode.AUTO;
                            _interstitialListener.doReceivedCallback = adMode == AdMode.PRELOAD;
                            _interstitial = new InterstitialAd(PluginWrapper.getContext());
                            _interstitial.setAdUnitId(adUnit);
                            _interstitial.setAdListener(_interstitialListener);
                            _interstitial.loadAd(request.build());
                        }

                        if (adMode == AdMode.PRESENT) {
                            // If the interstitial has not finished loading, PRESENT is silently
                            // ignored.
                            if (_interstitial != null && _interstitial.isLoaded()) {
                                _interstitial.show();
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns the first size in the list whose pixel size fits the given box. The order runs from
     * widest to narrowest, so the widest fitting banner wins. For example, with width 320 and
     * height 0 the candidates are SMART_BANNER, LEADERBOARD, FULL_BANNER and BANNER, and only
     * width is checked. BANNER is returned when nothing fits.
     */
    private AdSize getAdSizeThatFits(int width, int height) {
        List<AdSize> sizes = new ArrayList<AdSize>();
        sizes.add(AdSize.SMART_BANNER);
        sizes.add(AdSize.LEADERBOARD);
        sizes.add(AdSize.FULL_BANNER);
        if (height != 0) sizes.add(AdSize.LARGE_BANNER);
        sizes.add(AdSize.BANNER);
        if (height != 0) sizes.add(AdSize.MEDIUM_RECTANGLE);

        for (AdSize size : sizes) {
            int adWidth = size.getWidthInPixels(getActivity());
            int adHeight = size.getHeightInPixels(getActivity());
            boolean widthSatisfied = adWidth <= width;
            // A height of zero or less places no height limit on the candidates.
            boolean heightSatisfied = height <= 0 || adHeight <= height;
            if (widthSatisfied && heightSatisfied) return size;
        }

        return AdSize.BANNER;
    }

    /**
     * Sets the gravity for anchor pos 0 to 6 and sets the view's pivot at that anchor, so that
     * scaling keeps the anchored edge or center in place. An unknown pos leaves the gravity and
     * pivot unchanged.
     */
    private FrameLayout.LayoutParams getLayoutParamsForAdView(View adView, int width, int height, int pos, int marginTop, int marginRight, int marginBottom, int marginLeft) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = marginTop;
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;
        params.leftMargin = marginLeft;
        switch (pos) {
            case 0:
                params.gravity = Gravity.CENTER;
                adView.setPivotX(width / 2);
                adView.setPivotY(height / 2);
                break;
            case 1:
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                adView.setPivotX(width / 2);
                adView.setPivotY(0);
                break;
            case 2:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                adView.setPivotX(0);
                adView.setPivotY(0);
                break;
            case 3:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                adView.setPivotX(width);
                adView.setPivotY(0);
                break;
            case 4:
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                adView.setPivotX(width / 2);
                adView.setPivotY(height);
                break;
            case 5:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                adView.setPivotX(0);
                adView.setPivotY(height);
                break;
            case 6:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                adView.setPivotX(width);
                adView.setPivotY(height);
                break;
            default:
                break;
        }

        return params;
    }

    private void addAdView(View adView, FrameLayout.LayoutParams layoutParams) {
        // Attaches to the first child of the activity content view, which must be a FrameLayout or
        // the cast fails.
        FrameLayout rootView = (FrameLayout)((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0);
        // A view can have only one parent, so re-presenting an attached banner first detaches it.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        rootView.addView(adView, layoutParams);
    }

    @Override
    public void hideAds(final Hashtable<String, String> curAdsInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdType adType = adTypeFromString(curAdsInfo.get("AdType"));
                switch (adType) {
                    case BANNER:
                        String adUnit = curAdsInfo.get("AdUnit");
                        AMAdViewContainer adViewContainer = _banners.get(adUnit);
                        // Hiding an unknown ad unit is a no-op.
                        if (adViewContainer == null) break;
                        if (adViewContainer.adView.getParent() != null) {
                            ((ViewGroup) adViewContainer.adView.getParent()).removeView(adViewContainer.adView);
                        }
                        // The listener is cleared before destroy so the dead view sends no more
                        // results. Removing the unit from the map makes the next show build a
                        // fresh AdView.
                        adViewContainer.adView.setAdListener(null);
                        adViewContainer.adView.destroy();
                        _banners.remove(adUnit);
                        break;
                    case INTERSTITIAL:
                        Log.v("PluginAdMob", "AdMob does not support hiding interstitial ad!");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void queryPoints() {
        Log.v("PluginAdMob", "AdMob does not support query points!");
    }

    @Override
    public void spendPoints(int points) {
        Log.v("PluginAdMob", "AdMob does not support spend points!");
    }

    @Override
    public void setDebugMode(boolean debug) {
        _testingMode = debug;
    }

    @Override
    public String getSDKVersion() {
        return kSDKVersion;
    }

    @Override
    public String getPluginVersion() {
        return kPluginVersion;
    }

    protected void onInterstitialLoaded() {
        // Called by the interstitial listener when an AUTO load finishes; it shows the ad only if
        // this is still the current, loaded interstitial.
        if (_interstitial != null && _interstitial.isLoaded()) {
            _interstitial.show();
        }
    }

    private AdType adTypeFromString(String adTypeString) {
        if (adTypeString != null) {
            if (adTypeString.equals("banner")) return AdType.BANNER;
            if (adTypeString.equals("interstitial")) return AdType.INTERSTITIAL;
        }
        return AdType.BANNER;
    }

    private AdMode adModeFromString(String adModeString) {
        if (adModeString == null || adModeString.equals("auto")) return AdMode.AUTO;
        if (adModeString.equals("preload")) return AdMode.PRELOAD;
        if (adModeString.equals("present")) return AdMode.PRESENT;
        return AdMode.AUTO;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes, or an
     * empty string if MD5 is unavailable.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // The padding keeps two characters per byte; for example, byte 0x0A gives "a",
                // which becomes "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
}
