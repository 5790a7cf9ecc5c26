/*
 * Shows a guide popup with a content image and a tappable connect image, using the mdialog style.
 * The type argument picks which pair of images is shown. Callers attach the tap action through
 * setOnConnectListener.
 */
package com.ixreno.ewrite.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixreno.ewrite.R;

/**
 * 新手引导弹窗
 */
public class GuideDialog extends Dialog {

    private ImageView iv_content, iv_goto_connect;

    public GuideDialog(Context context, int type) {
        super(context, R.style.mdialog);//这里使用自定义的style

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_guide_layout, null);
        iv_content = (ImageView) contentView.findViewById(R.id.iv_content);
        iv_goto_connect = (ImageView) contentView.findViewById(R.id.iv_goto_connect);

        // Only type 1 selects the first image pair; every other value, including 0 or a negative
        // number, falls through to the second pair.
        if (type == 1) {
            iv_content.setImageResource(R.drawable.xinshou_1);
            iv_goto_connect.setImageResource(R.drawable.duankai);
        } else {
            iv_content.setImageResource(R.drawable.xinshou_2);
            iv_goto_connect.setImageResource(R.drawable.lianjie);
        }

        setContentView(contentView);
    }

   public void setOnConnectListener(View.OnClickListener onClickListener){
          iv_goto_connect.setOnClickListener(onClickListener);
   }
}
