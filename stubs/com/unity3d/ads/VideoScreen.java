// Part of the Unity Ads stand-in (the ad service is not on these machines): the full-screen video
// screen, a plain placeholder: one solid shape and a Skip button. It finishes the placement COMPLETED
// when its length has played, or SKIPPED on Skip or Back before that.
package com.unity3d.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

final class VideoScreen {
    static void play(Activity activity, final String placementId, final IUnityAdsListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        View video = new View(activity);
        video.setBackgroundColor(0xFF6A1B9A);
        layout.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button skip = new Button(activity);
        skip.setText("Skip");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.cancel();
            }
        });
        layout.addView(skip);

        screen.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handler.removeCallbacksAndMessages(null);
                UnityAds.debugLog("onUnityAdsFinish SKIPPED " + placementId);
                listener.onUnityAdsFinish(placementId, UnityAds.FinishState.SKIPPED);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.dismiss();
                UnityAds.debugLog("onUnityAdsFinish COMPLETED " + placementId);
                listener.onUnityAdsFinish(placementId, UnityAds.FinishState.COMPLETED);
            }
        }, UnityAds.VIDEO_LENGTH_MS);
        screen.setContentView(layout);
        screen.show();
    }
}
