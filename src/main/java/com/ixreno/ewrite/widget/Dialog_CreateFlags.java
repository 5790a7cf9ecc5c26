package com.ixreno.ewrite.widget;

import android.content.Context;

import com.ixreno.ewrite.R;

/**
 * Asks for the name of a new flag.
 */
public class Dialog_CreateFlags extends ConstomDialog_Edittext {

    public Dialog_CreateFlags(Context context) {
        super(context, context.getString(R.string.widget_create_flag));
    }
}
