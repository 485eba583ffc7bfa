// Part of the LeadBolt stand-in (the ad service is not on these machines): the full-screen module
// screen, a plain placeholder: one solid shape with the placement's name, which reports a tap, and a
// Close button. Leaving it (Close, Back) closes the module through AppTracker.destroyModule.
package com.apptracker.android.track;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppModuleActivity extends Activity {
    static final String EXTRA_PLACEMENT = "placement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppTracker.moduleScreenShown(this)) {
            finish();
            return;
        }
        final String placement = getIntent().getStringExtra(EXTRA_PLACEMENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView module = new TextView(this);
        module.setText(placement);
        module.setTextSize(32);
        module.setTextColor(Color.WHITE);
        module.setBackgroundColor(0xFF2E7D32);
        module.setGravity(Gravity.CENTER);
        module.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppTracker.moduleClicked(placement);
            }
        });
        layout.addView(module, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        AppTracker.destroyModule();
    }
}
