/*
 * Builds a two-button confirm dialog from an inflated layout with a title and a dividing line,
 * using the mdialog style. The constructor looks up every view once and keeps it in a field, so
 * each setter just forwards to its view. The visibility setters for the two buttons both drive the
 * same divider.
 */
package com.ixreno.ewrite.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixreno.ewrite.R;

/**
 * 自定义Dialog
 *
 */
public class ConstomDialog extends Dialog {

    private TextView tv;
    private Button button_cancel;
    private Button button_exit;

    /**
     * Separator shared by both buttons; whichever button visibility setter runs last decides
     * whether it shows.
     */
    private View vertical_line;


    public ConstomDialog(Context context) {
        super(context, R.style.mdialog);//这里使用自定义的style

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_layout, null);

        tv = (TextView) contentView.findViewById(R.id.title);

        button_cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        button_exit = (Button) contentView.findViewById(R.id.btn_exit);


        vertical_line = contentView.findViewById(R.id.vertical_line);

        setContentView(contentView);
    }

    public void setTv(String text){
        tv.setText(text);
    }

    public TextView getTv(){
        return tv;
    }

    public void setExitTv(String text){
        button_exit.setText(text);
    }

    public void setCancelTv(String text){
        button_cancel.setText(text);
    }

    /**
     * Overloads Dialog's own setOnCancelListener by parameter type; this one handles clicks on the
     * cancel button, not the dialog's cancel event.
     */
    public void setOnCancelListener(View.OnClickListener onCancelListener){
        button_cancel.setOnClickListener(onCancelListener);
    }

    public void setOnExitListener(View.OnClickListener onExitListener){
        button_exit.setOnClickListener(onExitListener);
    }

    /**
     * Sets the same button text as setExitTv.
     */
    public void setButton_exitText(String text){
        button_exit.setText(text);
    }

    /**
     * Passing false for either button also hides the divider, so one button is left showing with
     * no separator.
     */
    public void setButton_exitVisible(boolean flags){
        if(flags){
            button_exit.setVisibility(View.VISIBLE);
            vertical_line.setVisibility(View.VISIBLE);
        }else{
            button_exit.setVisibility(View.GONE);
            vertical_line.setVisibility(View.GONE);
        }
    }

    public void setButton_cancelVisible(boolean flags){
        if(flags){
            button_cancel.setVisibility(View.VISIBLE);
            vertical_line.setVisibility(View.VISIBLE);
        }else{
            button_cancel.setVisibility(View.GONE);
            vertical_line.setVisibility(View.GONE);
        }
    }
}
