/*
 * Shows one recycle-bin note's title and offers its actions from a popup menu anchored to iv_one.
 * The note id and title arrive as intent extras: the title fills ed_create_title, and the id is
 * read again when restore is chosen. Opening the popup dims the activity window to half alpha, and
 * its dismiss listener sets it back to full. Choosing rl2 sends the id to CommenPresenter.renew;
 * on success the returned message is toasted and the screen closes.
 */
package com.ixreno.ewrite.ui.uimine;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.view.ReturnStringView;
import com.ixreno.ewrite.widget.PopupWindowUtil;
import com.ixreno.ewrite.widget.TuyaView;

/**
 * Detail screen for a recycle-bin note (extras noteId, title). Its overflow popup offers delete
 * (rl1) and restore (rl2).
 */
@CreatePresenter(presenter = CommenPresenter.class)
public class RecycleNotesDetaisActivity extends BaseMvpActivity implements View.OnClickListener {
    @PresenterVariable
    CommenPresenter commenPresenter;
    private TextView ed_create_title;
    private TuyaView signature_pad;
    private ImageView iv_back,iv_one;
    /**
     * Holds the popup last opened; the menu click handler dismisses it through this field.
     */
    private PopupWindow mPopupWindow;

    @Override
    public void init() {
        // Keeps the soft keyboard from appearing when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        iniView();
    }

    @SuppressLint("WrongViewCast")
    private void iniView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_one = (ImageView) findViewById(R.id.iv_one);
        iv_one.setOnClickListener(this);
        ed_create_title = (TextView) findViewById(R.id.ed_create_title);
        // The title extra is shown as given; if the extra is missing, setText receives null and
        // the view shows empty text.
        ed_create_title.setText(getIntent().getStringExtra("title"));
        signature_pad = (TuyaView) findViewById(R.id.signature_pad);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_one:
                showPopupWindow(iv_one);
                break;
        }

    }

    private void showPopupWindow(View anchorView) {
        final View contentView = getPopupWindowContentView();
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // open.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Dims the activity behind the popup. onDismiss restores alpha 1 whatever closes the
        // popup, whether a menu choice or an outside tap.
        setBackgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        // A non-null background is set so that touching outside the popup or pressing back can
        // close it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // The returned x,y pair is then moved 30 px left and 70 px down before showing. For
        // example, a computed (500, 120) is shown at (470, 190).
        int[] location = PopupWindowUtil.calculatePopWindowPos(anchorView, contentView);
        location[0] -= 30;
        mPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, location[0], location[1] + 70);
    }

    private View getPopupWindowContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_recyclebin_layout, null);
        // One listener serves both menu rows and tells them apart by view id.
        View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.rl1) {
                    Toast.makeText(RecycleNotesDetaisActivity.this, "删除", Toast.LENGTH_SHORT).show();
                } else if (v.getId() == R.id.rl2) {
                    // Restore runs asynchronously: the popup is dismissed right away below, and
                    // finish happens only when the presenter reports success with a message
                    // string.
                    commenPresenter.renew(getIntent().getStringExtra("noteId"), new ReturnStringView() {
                        @Override
                        public void getString(String s) {
                            Toast.makeText(RecycleNotesDetaisActivity.this, s, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void getStringError() {
                        }
                    });
                }
                // Dismissing after either choice also triggers the alpha reset in onDismiss.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        };
        contentView.findViewById(R.id.rl1).setOnClickListener(menuItemOnClickListener);
        contentView.findViewById(R.id.rl2).setOnClickListener(menuItemOnClickListener);
        return contentView;
    }

    /**
     * alpha applies to the whole activity window: 0.5 while the popup is up and 1 afterwards.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_recyclebin_details;
    }
}
