/*
 * Shows a small untitled popup at a given screen point, with either a single paste button or copy,
 * delete, change-color and share buttons, and forwards each tap to an EditDialogClickCallback.
 * showCreateNoteEditPopupWindow must run before any click arrives. It stores the paste flag that
 * onClick later reads, inflates a fresh view on every call and reuses one Dialog across calls.
 * Every dismissal, including those triggered by an action, is reported through editDialogDismiss.
 */
package com.ixreno.ewrite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.utils.ScreenScale;

public class CreateNoteEditDialog implements View.OnClickListener{
    private Dialog dialog;
    /**
     * Set on each show; onClick reads it to decide whether the first button pastes or copies.
     */
    private boolean isPaste=false;
    private EditDialogClickCallback editDialogClick;
    private Context context;
    public CreateNoteEditDialog(Context context, EditDialogClickCallback editDialogClick){
        this.context=context;
        this.editDialogClick=editDialogClick;
    }

    public void showCreateNoteEditPopupWindow(float x, float y, boolean ispaste) {
        this.isPaste=ispaste;
        View view= LayoutInflater.from(context).inflate(R.layout.creatnote_edit_dialog_layout,null);
        // The Dialog is built once and reused, so the no-title feature, which must be requested
        // before content is set, is requested only at creation.
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        LinearLayout layout=(LinearLayout)view.findViewById(R.id.create_note_popup_all_layout);
        TextView tv_copy = (TextView) view.findViewById(R.id.create_note_popup_copy_tv);
        TextView tv_delete = (TextView) view.findViewById(R.id.create_note_popup_delete_tv);
        TextView tv_changecolor= (TextView)view.findViewById(R.id.create_note_popup_changecolor_tv);
        TextView tv_share = (TextView)view.findViewById(R.id.create_note_popup_share_tv);

        tv_copy.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_changecolor.setOnClickListener(this);
        tv_share.setOnClickListener(this);

        // In paste mode only the first button stays visible and carries the popup background
        // itself while the outer layout goes transparent; copy mode reverses this so the whole row
        // shares one background.
        if(isPaste) {
            layout.setBackgroundResource(R.color.transparent);
            tv_copy.setText("粘贴");
            tv_copy.setBackgroundResource(R.drawable.shape_edit_popup_bg);
            tv_delete.setVisibility(View.GONE);
            tv_changecolor.setVisibility(View.GONE);
            tv_share.setVisibility(View.GONE);
        }else {
            layout.setBackgroundResource(R.drawable.shape_edit_popup_bg);
            tv_copy.setText("复制");
            tv_copy.setBackgroundResource(R.color.transparent);
            tv_delete.setVisibility(View.VISIBLE);
            tv_changecolor.setVisibility(View.VISIBLE);
            tv_share.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(view);
        // The listener is replaced on every show, so each dismissal reaches the current callback,
        // including dismissals made inside onClick.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editDialogClick.editDialogDismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        if(isPaste) {
            // Shifts the window left of the touch point by 54 scaled units and clamps at 0; for
            // example, width scale 2 and x 80 give 80 - 108 < 0, so x becomes 0. The wider copy
            // menu shifts by 185 instead.
            wl.x = (x - ScreenScale.getWidthScale() * 54) > 0
                   ? (int) (x - ScreenScale.getWidthScale() * 54) : 0; // 对话框窗口位置
        }else {
            wl.x = (x - ScreenScale.getWidthScale() * 185) > 0
                   ? (int) (x - ScreenScale.getWidthScale() * 185) : 0; // 对话框窗口位置
        }
        wl.y = (int) y;
        wl.dimAmount = 0;//遮罩层的透明度 0,完全透明-1 完全不透明。
        // START|TOP gravity makes wl.x and wl.y offsets from the window's top-left corner.
        window.setGravity(Gravity.START | Gravity.TOP);//对齐方式，位置在左上角
        window.setAttributes(wl);
        dialog.setCancelable(true);
        dialog.show();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Change color leaves the popup open, unlike the other actions, which dismiss it.
            case R.id.create_note_popup_changecolor_tv:
                editDialogClick.changecolor("edit_choose_color");
                break;
            case R.id.create_note_popup_copy_tv:
                if(isPaste) {
                    editDialogClick.paste();
                }else {
                    editDialogClick.copy();
                }
                dialog.dismiss();
                break;
            case R.id.create_note_popup_delete_tv:
                editDialogClick.delete();
                dialog.dismiss();
                break;
            case R.id.create_note_popup_share_tv:
                editDialogClick.share();
                dialog.dismiss();
                break;
        }
    }

    public interface EditDialogClickCallback{
        void copy();
        void delete();
        void changecolor(String whichWindow);
        void paste();
        void share();
        void editDialogDismiss();
    }
}
