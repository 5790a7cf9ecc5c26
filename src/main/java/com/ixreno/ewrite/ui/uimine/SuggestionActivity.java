/*
 * Collects user feedback: the user picks one of three categories, types text and commits. The
 * chosen category is kept as a string code in type and sent with the text through
 * CommenPresenter.sendSuggestion. The activity also implements JustReqView, whose requestSuccess
 * shows a confirmation toast and closes the screen.
 */
package com.ixreno.ewrite.ui.uimine;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.view.JustReqView;

@CreatePresenter(presenter = CommenPresenter.class)
public class SuggestionActivity extends BaseMvpActivity implements View.OnClickListener, JustReqView {
  private ImageView iv_back, iv_bug_remake, iv_suggestion, iv_others;
  private RelativeLayout rl_sug1, rl_sug2, rl_sug3;
  private TextView tv_commit, tv_title;
  /**
   * "-1" means no category has been chosen; rows rl_sug1, rl_sug2 and rl_sug3 set "0", "1" and
   * "2".
   */
  private String type = "-1";
  private EditText et_suggestion;

  @PresenterVariable
  CommenPresenter commenPresenter;

  @Override
  public void init() {
    initView();
  }

  private void initView() {
    iv_back = findViewById(R.id.iv_back);
    tv_title = findViewById(R.id.tv_title);
    rl_sug1 = findViewById(R.id.rl_sug1);
    rl_sug2 = findViewById(R.id.rl_sug2);
    rl_sug3 = findViewById(R.id.rl_sug3);
    tv_commit = findViewById(R.id.tv_commit);
    iv_bug_remake = findViewById(R.id.iv_bug_remake);
    iv_suggestion = findViewById(R.id.iv_suggestion);
    iv_others = findViewById(R.id.iv_others);
    et_suggestion = findViewById(R.id.et_suggestion);
    iv_back.setOnClickListener(this);
    rl_sug1.setOnClickListener(this);
    rl_sug2.setOnClickListener(this);
    rl_sug3.setOnClickListener(this);
    tv_commit.setOnClickListener(this);
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.rl_sug1:
        type="0";
        // All three icons are reset before the chosen one is marked, so only one shows as
        // selected. For example, tapping rl_sug2 after rl_sug1 sets type to "1" and moves the mark
        // to iv_suggestion.
        clearBackground();
        iv_bug_remake.setBackground(getResources().getDrawable(R.drawable.kexuanxiao));
        break;
      case R.id.rl_sug2:
        type="1";
        clearBackground();
        iv_suggestion.setBackground(getResources().getDrawable(R.drawable.kexuanxiao));
        break;
      case R.id.rl_sug3:
        type="2";
        clearBackground();
        iv_others.setBackground(getResources().getDrawable(R.drawable.kexuanxiao));
        break;
      case R.id.tv_commit:
        // Commit is refused until a category is picked; the text itself is not checked and may be
        // empty.
        if ("-1".equals(type)) {
          ToastUtil.showShortToast("请选择反馈类型");
          return;
        }
        commenPresenter.sendSuggestion(et_suggestion.getText().toString(), type);
        break;
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
  private void clearBackground() {
    iv_bug_remake.setBackgroundResource(R.drawable.weixuanzhongxiao);
    iv_suggestion.setBackgroundResource(R.drawable.weixuanzhongxiao);
    iv_others.setBackgroundResource(R.drawable.weixuanzhongxiao);
  }

  @Override
  public void requestSuccess() {
        ToastUtil.showShortToast("反馈成功");
    finish();
  }

  @Override
  public void requestError() {

  }

  @Override
  protected int getContentView() {
    return R.layout.activity_suggestion;
  }
}
