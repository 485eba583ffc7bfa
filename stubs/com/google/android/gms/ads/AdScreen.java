// Part of the Google Mobile Ads stand-in (ads are served by no machine here): the ad's own full-screen
// screen, opened by a tap on a loaded banner or by InterstitialAd.show. A plain placeholder: one solid
// shape that says "Ad" ("Test Ad" for a test ad) and a Close button. Opening it gives onAdOpened; a tap
// on the ad follows it out of the app (onAdLeftApplication; its landing page is the advertiser's
// part); Close or Back closes the screen (onAdClosed).
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class AdScreen {
    static void open(Context context, boolean testAd, final AdListener listener) {
        final Dialog screen = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView ad = new TextView(context);
        ad.setText(testAd ? "Test Ad" : "Ad");
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(0xFF1565C0);
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdLeftApplication();
            }
        });
        layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screen.cancel();
            }
        });
        layout.addView(close);

        screen.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onAdClosed();
            }
        });
        screen.setContentView(layout);
        screen.show();
        listener.onAdOpened();
    }
}
