/*
 * A first-run guide: four full-screen images in a ViewPager. A tap on the go-to-main view opens
 * login, but only on the last page. On start, a consent dialog asks the user to accept the user
 * agreement and privacy policy. Agreeing only dismisses the dialog, while disagreeing finishes the
 * guide. The bracketed title in the dialog text is a clickable span that opens
 * UserCompactsActivity.
 */
package com.ixreno.ewrite.ui.uicommon;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.MyViewPagerAdapter;
import com.ixreno.ewrite.base.BaseActivity;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.widget.ConstomDialog;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private ViewPager vp_guide;
    private View v_goto_main;
    private ArrayList<View> imageViews;
    public static final String IS_FIRST = "isFirst";
    @Override
    protected int getContentView() {
        //始终隐藏软键盘
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        return R.layout.activity_guide;
    }
    @Override
    public void init() {
        vp_guide = (ViewPager) findViewById(R.id.vp_guide);
        v_goto_main = findViewById(R.id.v_goto_main);
        //获取资源文件数组
        int[] imageResIds = new int[]{R.drawable.splash_one,R.drawable.splash_two,R.drawable.splash_three,R.drawable.splash_four};
        imageViews = new ArrayList<>();
        for (int i=0;i<imageResIds.length;i++){
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(imageResIds[i]);
            imageViews.add(imageView);
            // The adapter is rebuilt on each pass. The one set on the last pass wraps the list
            // holding all four image views.
            MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(imageViews);
            vp_guide.setAdapter(viewPagerAdapter);
        }
        v_goto_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is the fourth and last image, so taps on earlier pages do nothing.
                if (vp_guide.getCurrentItem() == 3) {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        showDialog();
    }
    public void showDialog() {
        final ConstomDialog mdialog = new ConstomDialog(this);
        SpannableString spannableString = new SpannableString("请认真阅读《一笔记事用户协议和隐私政策》，同意视为授权本软件收集并使用必要的用户数据。");
        // The text starts with five characters before 《, so the span runs from index 5 (《) up to,
        // but not including, 20. That range covers the bracketed agreement title, both brackets
        // included. The click span below uses the same range.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5B93FF")),5, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RuleClickSpan ruleClickSpan = new RuleClickSpan(ruleClick);
        spannableString.setSpan(ruleClickSpan, 5, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mdialog.getTv().setText(spannableString);
        mdialog.getTv().setClickable(true);
        // A ClickableSpan receives taps only when the TextView has LinkMovementMethod. The
        // transparent highlight hides the tint that would otherwise show while the span is
        // pressed.
        mdialog.getTv().setMovementMethod(LinkMovementMethod.getInstance());
        mdialog.getTv().setHighlightColor(Color.TRANSPARENT);
        // The dialog cannot be dismissed by touching outside it, so the user must choose one of
        // the two buttons.
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setCancelTv("不同意");
        mdialog.setExitTv("同意");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });

        // Disagreeing closes the guide, the app's first screen, and so leaves the app.
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (mdialog!=null&& mdialog.isShowing()) {
                    mdialog.dismiss();
                }
                finish();
            }
        });

        mdialog.show();
    }

    /**
     * A field initializer, so it is set when the activity is constructed and is non-null by the
     * time init calls showDialog.
     */
    View.OnClickListener ruleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(GuideActivity.this, UserCompactsActivity.class));
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 222 and finishes; other keys keep the guide open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(222, new Intent());
            finish();
        }
        // The key still goes to the superclass after finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets a plain View.OnClickListener act as a span. updateDrawState does not call super, so the
     * default link colour and underline are skipped and the text takes its colour only from the
     * ForegroundColorSpan.
     */
    class RuleClickSpan extends ClickableSpan implements View.OnClickListener{

        private View.OnClickListener mListener;

        public RuleClickSpan(View.OnClickListener listener){
            mListener = listener;
        }
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

    }

}
