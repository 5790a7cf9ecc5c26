/*
 * A "mine" screen fragment that shows the user's name, the connected pen's name, a red dot for
 * data not yet uploaded, and a rotating banner, with rows that open other screens. init calls
 * initView, which wires the views and asks bannerPresenter for the banner list. The list comes
 * back through getBannerList, which stores it and feeds its image URLs to the banner. Tapping the
 * exit icon calls commenPresenter.loginOut, and requestSuccess then disconnects the pen and
 * returns to login. onResume starts the banner and onPause pauses it, so it rotates only while the
 * fragment is resumed.
 */
package com.ixreno.ewrite.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpFragment;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.networkbean.BannerBean;
import com.ixreno.ewrite.ui.uicommon.BannerPageActivity;
import com.ixreno.ewrite.ui.uicommon.presenter.BannerPresenter;
import com.ixreno.ewrite.ui.uicommon.view.BannerView;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPen_DiaLog_Activity;
import com.ixreno.ewrite.ui.uiloginregister.LoginActivity;
import com.ixreno.ewrite.ui.uimine.AboutActivity;
import com.ixreno.ewrite.ui.uimine.CommenPresenter;
import com.ixreno.ewrite.ui.uimine.ManagerPenActivity;
import com.ixreno.ewrite.ui.uimine.RecycleBinActivity;
import com.ixreno.ewrite.ui.uimine.SuggestionActivity;
import com.ixreno.ewrite.ui.uimine.SyncCloudActivity;
import com.ixreno.ewrite.ui.uimine.TeachGuideActivity;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.view.JustReqView;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

@CreatePresenter(presenter = {CommenPresenter.class,BannerPresenter.class})
public class MineFragment extends BaseMvpFragment implements View.OnClickListener, JustReqView , BannerView{

    private RelativeLayout rl_pen_manager,rl_recycle_bin,rl_pen_consult,rl_tutorial,rl_suggestion,rl_aboutme,rl_upload_yunduan;
    private ImageView iv_exit;
    private TextView  tv_mine_topleft,tv_mine2;
    private ImageView iv_hasdata;
    private LeProxy mLeProxy;
    private MZBannerView banner;
    @PresenterVariable
    BannerPresenter bannerPresenter;
    @PresenterVariable
    CommenPresenter commenPresenter;
    // Starts empty and is replaced wholesale by getBannerList. Page clicks index into it by
    // position, which matches because the pages are built from this same list in the same order.
    private List<BannerBean> localBannerList=new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        HexKeyboardUtil.closeInoutDecorView(getActivity());
        initView();
        mLeProxy = LeProxy.getInstance();
        List<BluetoothDevice> connectedDevices = mLeProxy.getConnectedDevices();
         // Each connected device overwrites the label, so with several devices the last one's name
         // is shown. With none, or only ones whose name is not known yet, the label keeps its text.
         for (int i = 0; i < connectedDevices.size(); i++) {
             // Bluetooth names can be null before the device reports one, so the null check below
             // skips those devices.
             String name = connectedDevices.get(i).getName();
           if (tv_mine2!=null&&name!=null) {
               // Strips a three-letter "ewr" prefix in either case, so "EWR1234" is shown as
               // "1234". Mixed case such as "Ewr" is shown whole.
               if (name.startsWith("ewr")||name.startsWith("EWR")){
                   tv_mine2.setText(name.substring(3,name.length()));
               }else{
                   tv_mine2.setText(name);
               }
           }
       }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pen label set in init can go stale while the fragment is hidden, so it is cleared on
        // every resume when no pen is connected.
        if (tv_mine2!=null&&EwriteApplication.getInstance().isHasconnect()==false){
            tv_mine2.setText("");
        }
        //是否显示未上传数据红点
        if (MainActivity.isReadDisLineData==true&&EwriteApplication.getInstance().isHasconnect()==true){
            // Shown only when offline data was read and a pen is still connected. In every other
            // case the dot is hidden but keeps its space (INVISIBLE, not GONE).
            iv_hasdata.setVisibility(View.VISIBLE);
        }else{
            iv_hasdata.setVisibility(View.INVISIBLE);
        }
        banner.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        tv_mine_topleft= (TextView) findViewById(R.id.tv_mine_topleft);
        iv_exit= (ImageView) findViewById(R.id.iv_exit);
        iv_exit.setOnClickListener(this);
        banner = (MZBannerView) findViewById(R.id.iv_mine_bunner);
        banner.setIndicatorVisible(false);
        rl_pen_manager= (RelativeLayout) findViewById(R.id.rl_pen_manager);
        rl_recycle_bin= (RelativeLayout) findViewById(R.id.rl_recycle_bin);
        rl_pen_consult= (RelativeLayout) findViewById(R.id.rl_pen_consult);
        iv_hasdata= (ImageView) findViewById(R.id.iv_hasdata);
        rl_tutorial= (RelativeLayout) findViewById(R.id.rl_tutorial);
        rl_suggestion= (RelativeLayout) findViewById(R.id.rl_suggestion);
        tv_mine2= (TextView) findViewById(R.id.tv_mine2);
        rl_aboutme= (RelativeLayout) findViewById(R.id.rl_aboutme);
        rl_upload_yunduan= (RelativeLayout) findViewById(R.id.rl_upload_yunduan);
        rl_pen_manager.setOnClickListener(this);
        rl_recycle_bin.setOnClickListener(this);
        rl_pen_consult.setOnClickListener(this);
        rl_tutorial.setOnClickListener(this);
        rl_suggestion.setOnClickListener(this);
        rl_aboutme.setOnClickListener(this);
        rl_upload_yunduan.setOnClickListener(this);
        // Needs a stored user: findUserBean's result is dereferenced without a null check.
        tv_mine_topleft.setText(LitePalUtils.getInstance().findUserBean().getUname());
        //请求banner图片的地址
        bannerPresenter.getBannerList("1");
        banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                //跳转到相应的banner对应网页
                Intent intent=new Intent(getActivity(),BannerPageActivity.class);
                // A tap reads the link and title of the same BannerBean whose image is shown, and
                // hands them to BannerPageActivity under the keys that activity reads.
                intent.putExtra("bannerUrl",localBannerList.get(position).getPhlink());
                intent.putExtra("bannerTitle",localBannerList.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_tutorial:
                startActivity(new Intent(getActivity(),TeachGuideActivity.class));
                break;
            case R.id.rl_pen_manager:
                Intent intent = new Intent(getActivity(), ManagerPenActivity.class);
                // Request code 10 is matched in onActivityResult.
                intent.putExtra("hasConnect", "0");
                startActivityForResult(intent,10);
                break;
            case R.id.rl_recycle_bin:
                startActivity(new Intent(getActivity(),RecycleBinActivity.class));
                break;
            case R.id.rl_pen_consult:
                startActivity(new Intent(getActivity(),ConnectPen_DiaLog_Activity.class));
                break;
            case R.id.rl_suggestion:
                startActivity(new Intent(getActivity(),SuggestionActivity.class));
                break;
            case R.id.rl_aboutme:
                startActivity(new Intent(getActivity(),AboutActivity.class));
                break;
            case R.id.iv_exit:
                commenPresenter.loginOut();
                break;
            case R.id.rl_upload_yunduan:
                startActivity(new Intent(getActivity(),SyncCloudActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            // Result 100 keeps the current tab. Any other result, including a cancel, switches
            // MainActivity to tab 0.
            if (resultCode == 100) {

            } else {
                MainActivity.setCurrent(0);
            }
        }
    }

    @Override
    public void requestSuccess() {
        // Runs when a request reports success through JustReqView. After logout the pen is
        // disconnected and the saved phone is removed before the login screen opens.
        mLeProxy.disconnect(EwriteApplication.getmSelectedAddress());
        SPUtils.remove(getActivity(),"userPhone");
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK. The pair drops the existing back
        // stack, so Back from login cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void requestError() {

    }

    @Override
    public void getBannerList(List<BannerBean> bannerList) {
        // Kept so that page clicks can read the link and title for a position.
        localBannerList=bannerList;
        List<String> bannerUrlList = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            bannerUrlList.add(bannerList.get(i).getPhurl());
        }
        //设置图片循环切换
            banner.setPages(bannerUrlList, new MZHolderCreator() {
                @Override
                public MZViewHolder createViewHolder() {
                    return new  BannerViewHolder();
                }
            });
    }
    // createView inflates the page layout and keeps its ImageView. onBind then loads the page's
    // URL into that same ImageView, so each holder's createView must run before its onBind.
    private class BannerViewHolder implements MZViewHolder<String> {
        private ImageView imageView;
        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_layout, null);
            imageView = (ImageView) view.findViewById(R.id.banner_img);
            return view;
        }

        @Override
        public void onBind(Context context, int position, String data) {
            // 数据绑定
            GlideUtils.showImageViewToRound(context,data, imageView ,8);
        }
    }

}
