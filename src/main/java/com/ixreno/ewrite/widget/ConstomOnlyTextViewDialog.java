/*
 * Builds a message-only dialog whose single text view shows the given string, using the mdialog
 * style.
 */
package com.ixreno.ewrite.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixreno.ewrite.R;

/**
 * 自定义Dialog
 */
public class ConstomOnlyTextViewDialog extends Dialog {

    private TextView tv;

    public ConstomOnlyTextViewDialog(Context context,String string) {
        super(context, R.style.mdialog);//这里使用自定义的style

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_only_textview_layout, null);

        tv = (TextView) contentView.findViewById(R.id.title);
        tv.setText(string);

        setContentView(contentView);
    }

    /**
     * Replaces the text given to the constructor.
     */
    public void setTv(String text){
        tv.setText(text);
    }

    /**
     * The only interaction offered is a long press on the text; no click listener is set here.
     */
    public void setOnTextViewListener(View.OnLongClickListener onLongClickListener){
        tv.setOnLongClickListener(onLongClickListener);
    }
}
