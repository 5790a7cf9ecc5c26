package com.ixreno.ewrite.widget;

import android.content.Context;

import com.ixreno.ewrite.R;

/**
 * Text prompt with cancel and confirm buttons; until setTv is called it asks whether to sync the
 * pen's offline notes.
 */
public class ConstomTextDialog extends ConstomDialog {

    public ConstomTextDialog(Context context) {
        super(context);
        setTv(context.getString(R.string.widget_sync_prompt));
    }
}
