package com.ixreno.ewrite.event;

import android.content.Intent;

/**
 * A packet from the pen, carried as the ACTION_DATA_AVAILABLE intent LeProxy broadcasts.
 */
public class GetBlueToothMessage {
    private Intent intent;

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
