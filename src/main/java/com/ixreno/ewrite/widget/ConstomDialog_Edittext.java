/*
 * Builds a text-input dialog with a title, one edit field and two buttons, using the mdialog
 * style. Both constructors inflate the same layout and look up the same views. The second also
 * sets the title and, for two fixed prompt titles, copies that title into the field as its hint.
 * Callers read the typed value through getText, for example inside a button click listener.
 */
package com.ixreno.ewrite.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.ewrite.R;

/**
 * 自定义Dialog---带有一个EditText
 *
 */
public class ConstomDialog_Edittext extends Dialog {

    private TextView tv;
    private Button button_cancel;
    private Button button_exit;
    private EditText editext;


    public ConstomDialog_Edittext(Context context) {
        super(context, R.style.mdialog);//这里使用自定义的style

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_two, null);
        editext = (EditText) contentView.findViewById(R.id.et_dialog);
        tv = (TextView) contentView.findViewById(R.id.title);
        button_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        button_exit = (Button) contentView.findViewById(R.id.btn_exit);
        setContentView(contentView);
    }

    /**
     * The string becomes the title; a null value throws NullPointerException at the first equals
     * check, after the title has been set.
     */
    public ConstomDialog_Edittext(Context context, String string) {
        super(context, R.style.mdialog);//这里使用自定义的style

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout_two, null);
        editext = (EditText) contentView.findViewById(R.id.et_dialog);
        tv = (TextView) contentView.findViewById(R.id.title);
        tv.setText(string);
        button_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        button_exit = (Button) contentView.findViewById(R.id.btn_exit);

        // Any other title leaves the hint from the layout unchanged.
        if (string.equals("请输入密码")){
            editext.setHint("请输入密码");
        }else if (string.equals("请输入原密码")){
            editext.setHint("请输入原密码");
        }
        setContentView(contentView);
    }


    public void setTv(String text){
        tv.setText(text);
    }

    public void setEtv(String text){
        editext.setText(text);
    }

    /**
     * Returns the field's current contents, which is an empty string when nothing has been typed.
     */
    public String getText(){
        return editext.getText().toString();
    }

    public void setOnCancelListener(View.OnClickListener onCancelListener){
        button_cancel.setOnClickListener(onCancelListener);
    }

    public void setOnExitListener(View.OnClickListener onExitListener){
        button_exit.setOnClickListener(onExitListener);
    }

}
