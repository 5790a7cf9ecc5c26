package com.ixreno.ewrite.ui.uiconnectpen;

import android.view.View;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseActivity;

/**
 * The pen consult card, shown over a dimmed screen; the close button or a tap outside closes it.
 */
public class ConnectPen_DiaLog_Activity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.widget_pen_consult;
    }

    @Override
    public void init() {
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.widget_consult_root).setOnClickListener(close);
        findViewById(R.id.widget_consult_close).setOnClickListener(close);
        // Taps on the card itself don't reach the backdrop.
        findViewById(R.id.widget_consult_card).setClickable(true);
    }
}
