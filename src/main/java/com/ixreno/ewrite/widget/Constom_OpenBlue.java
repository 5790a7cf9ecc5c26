package com.ixreno.ewrite.widget;

import android.content.Context;

/**
 * Notice with a single confirm button.
 */
public class Constom_OpenBlue extends ConstomDialog {

    public Constom_OpenBlue(Context context) {
        super(context);
        setButton_cancelVisible(false);
    }
}
