/*
 * Shows the user's notebooks in a header grid filled from the local LitePal store. From here the
 * user can search, create, rename, delete, close or reopen a notebook, and switch its cloud upload
 * flag. With a network, a change goes to one of the presenters, and the matching success callback
 * writes the result to the local database and refreshes the grid. Without one, create, rename,
 * delete, close and reopen are queued through OutlineWorkManager and applied to the local database
 * at once. The static booklist, adapter and header views let static methods such as reflashData,
 * reFlash and setPenPower refresh the list and the pen connection and battery display from
 * outside; reflashData and reFlash do nothing until init has built the adapter and looked up the
 * views. An EventBus message marking the end of a sync refreshes the grid, and the re* fields keep
 * the last note upload so showError can resend it.
 */
package com.ixreno.ewrite.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.MainActivity;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.NoteBooksAdapter;
import com.ixreno.ewrite.adapter.NotesAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseAutoJumpMvpFragment;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.event.GettingFlashData;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uicommon.SearchAllNoteActivity;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenActivity;
import com.ixreno.ewrite.ui.uiflag.MyFlagActivity;
import com.ixreno.ewrite.ui.uimine.ManagerPenActivity;
import com.ixreno.ewrite.ui.uinotebook.CreateNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.NotesActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.ChangeNoteBookUploadPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CloseNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteBookListPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.RenameNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBookUploadView;
import com.ixreno.ewrite.ui.uinotebook.view.CloseNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBookListView;
import com.ixreno.ewrite.ui.uinotebook.view.RenameNoteBookView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.widget.CircleProgressView;
import com.ixreno.ewrite.widget.ConstomDialog;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.ixreno.ewrite.widget.GuideDialog;
import com.ixreno.ewrite.widget.HeaderGridView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * fragment_notebooks
 */
@CreatePresenter(presenter = {GetNoteBookListPresenter.class,CreateNoteBookPresenter.class,CreateNotePresenter.class,DeleteNoteBookPresenter.class
                              ,RenameNoteBookPresenter.class,CloseNoteBookPresenter.class,ChangeNoteBookUploadPresenter.class})
public class NoteBookFragment extends BaseAutoJumpMvpFragment implements View.OnClickListener,GetNoteBookListView,CreateNoteBookView,CreateNoteView
                            ,RenameNoteBookView,DeleteNoteBookView,CloseNoteBookView,ChangeNoteBookUploadView{

    // Static so the static getServiceNoteBook can reach it without a fragment instance; the null
    // check there covers the time before any presenter is set.
    @PresenterVariable
    static GetNoteBookListPresenter getNoteBookListPresenter;
    @PresenterVariable
    CreateNoteBookPresenter createNoteBookPresenter;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;
    @PresenterVariable
    DeleteNoteBookPresenter deleteNoteBookPresenter;
    @PresenterVariable
    RenameNoteBookPresenter renameNoteBookPresenter;
    @PresenterVariable
    CloseNoteBookPresenter closeNoteBookPresenter;
    @PresenterVariable
    ChangeNoteBookUploadPresenter changeNoteBookUploadPresenter;
    // Battery bar whose width setPenPower sets from the pen's power level; public and static so it
    // can be updated without a fragment instance.
    public  static  TextView tv_power;

    public static FrameLayout fl_chonecting;

    private EditText et_select_notebook;
    private ImageView iv_has_disLine,iv_selecet,iv_create_notebook;
    // Static so the static reFlash can update them; reFlash treats a null iv_botebook_right as a
    // sign that the views have not been looked up yet.
    private static ImageView iv_botebook_right,iv_has_disLine_nopen;
    // Shown by reFlash only while a pen is connected and MainActivity.isReadDisLineData is set.
    public static ImageView iv_hasdata;
    private HeaderGridView gv_notebook_main;
    //设置动画加载效果
    public static CircleProgressView iv_botebook_right2;
    // Empty-state view shown instead of the grid when there are no notebooks; tapping it opens the
    // create dialog.
    private static RelativeLayout rl_nodata;
    private SwipeRefreshLayout mRefreshLayout;
    // Last list read from the local database. Popup, dialog and callback code index it by
    // position, so it must match the adapter's order; most of them reload it first so that a stale
    // copy does not shift the index.
    public  static List<NotesBook> booklist;
    // Null until initGridView runs and again after onDestroy; reflashData and the refresh paths
    // test it to choose between updating the grid and building it.
    private static NoteBooksAdapter noteBooksAdapter;
    // Held in fields because deleteNoteBookSuccess dismisses the delete dialog and
    // renameNoteBookSuccess reads the new name from the rename dialog after the request returns.
    private ConstomDialog deleteNoteBookDialog ;
    private ConstomDialog_Edittext renameNoteBookDialog;
    // Arguments of the latest note upload started in changeNoteBookUploadSuccess, kept so
    // showError can send it again.
    private String reNoteEncoding,reNoteName,reBookId,reBookEncoding,reBgUrlId,rePoint;
    private File reFile;
    // Drives the looping progress ring; cancelled in onDestroy.
    private ValueAnimator valueAnimator;

    // Runs setup in a fixed order. The keyboard is closed, then initView looks up the views; it
    // must come before initData, since the local grid build and later refreshes use them. Then
    // come the EventBus registration, the first data load, the search action and the first-launch
    // guide. The registration check keeps a repeated init from registering twice.
    @Override
    protected void init() {

        //关闭软键盘
        HexKeyboardUtil.closeInoutDecorView(getActivity());
        initView();
        // Registers this fragment, whose GettingFlashData handler rebuilds the grid; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
        // The search key is trimmed, and an empty key only shows a toast. A non-empty key opens
        // SearchAllNoteActivity with bookid 0 and the key under searchKey. Returning false leaves
        // the action unconsumed, so the editor's default handling still runs.
        et_select_notebook.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HexKeyboardUtil.closeInoutDecorView(getActivity());
                    String searchKey=et_select_notebook.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKey))
                    {
                        Intent intent = new Intent(getActivity(), SearchAllNoteActivity.class);
                        intent.putExtra("bookid", 0);
                        intent.putExtra("searchKey", searchKey);
                        startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(),"不能搜索空字符",Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        // The guide shows until guideShowDialog stores "no"; on first launch the key is missing,
        // the default "" is returned and the guide opens.
        SharedPreferences sp = getActivity().getSharedPreferences("isFirstEnter",Context.MODE_PRIVATE);
        String isFirstEnter = sp.getString("isFirstEnter","");
        if(!isFirstEnter.equals("no"))
        {
            guideShowDialog();
        }

    }

    // Static refresh from the local database for callers outside the fragment. It does nothing
    // before initGridView has created the adapter, or after onDestroy. A null or empty list shows
    // the empty view, but unlike reflshListUI it leaves the grid's own visibility unchanged.
    public static void  reflashData()
    {
        if(noteBooksAdapter!=null)
        {
            booklist = LitePalUtils.getInstance().findNotesBookList();
            if (booklist != null && booklist.size() != 0) {
                rl_nodata.setVisibility(View.GONE);
            } else {
                rl_nodata.setVisibility(View.VISIBLE);

            }
            noteBooksAdapter.setmList(booklist);
            noteBooksAdapter.notifyDataSetChanged();
        }

    }

    // Uses the static presenter; before this fragment was first created there is no list to refresh.
    public static  void  getServiceNoteBook(){
        if (getNoteBookListPresenter != null) getNoteBookListPresenter.getNoteBookList();
    }

    // With a network the grid is built later, in getNoteBookListSuccess, after the server list is
    // merged locally; without one it is built at once from the local database.
    private void initData() {
        // 获取笔记本的数据
        boolean netIsConnect = NetWorkUtils.getNetIsConnect(getActivity());
        if (netIsConnect){
            getNoteBookListPresenter.getNoteBookList();
        }else {
            initGridView();
        }

    }

    // Creates the adapter over the local list, adds the header view and wires both click paths. A
    // null list counts as empty here and shows the empty view. Refresh paths call this only while
    // the adapter is null and use reflshListUI otherwise.
    private void initGridView() {
        booklist = LitePalUtils.getInstance().findNotesBookList();
        if (booklist != null && booklist.size()!=0)
        {
            rl_nodata.setVisibility(View.GONE);
            gv_notebook_main.setVisibility(View.VISIBLE);
        }
        else {
            rl_nodata.setVisibility(View.VISIBLE);
            gv_notebook_main.setVisibility(View.GONE);
        }
        // Stored in the static field, which lets reflashData and the event handler refresh this
        // grid later.
        noteBooksAdapter = new NoteBooksAdapter(getActivity(), booklist);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headview_listview,null);
        gv_notebook_main.addHeaderView(headerView);
        gv_notebook_main.setAdapter(noteBooksAdapter);
        //点击笔记图标弹出pop
        noteBooksAdapter.setOnItemImageClickListener(new NotesAdapter.OnItemClickListener() {
            // The image tap passes the adapter's own position, which initPop uses directly as a
            // booklist index with no header offset.
            @Override
            public void onItemClick(View view, int postion, Notes notes) {
                //点击展示 pop
                initPop(postion);
            }
        });
        // A tap on the cell whose id equals getCount()-1 opens the dialog in create mode (isRename
        // 1, position 100). If getCount() is 4, id 3 creates a notebook and ids 0 to 2 open
        // notebooks.
        gv_notebook_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //点击 item跳转到笔记信息
                //判断当前的点击的是否是添加
                if(id!=noteBooksAdapter.getCount()-1){
                    Intent intent = new Intent(getActivity(), NotesActivity.class);
                    List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                    // Grid positions include the header cells, so position-2 is the booklist
                    // index: position 2 opens notebook 0. NotesActivity receives that notebook's
                    // id, name and encoding, each read from a fresh database query.
                    intent.putExtra("bookId",notesBookList.get(position-2).getBookId());
                    intent.putExtra("bookname",LitePalUtils.getInstance().findNotesBookList().get(position-2).getName());
                    intent.putExtra("noteBookEncoding",LitePalUtils.getInstance().findNotesBookList().get(position-2).getBookEncoding());
                    startActivity(intent);
                }
                //添加
                else {
                    //弹出创建笔记本的输入框
                    showDialog_rename(1,100);
                }

            }
        });
    }

    // Each time the fragment becomes visible, this clears the search text and reloads notebooks:
    // from the server when online, otherwise from the local database, building the grid if needed.
    // It shows the second guide on the first visit with a connected pen, then updates the pen
    // indicators through reFlash.
    @Override
    public void onResume() {
        super.onResume();
        //清除上次的信息
        if(et_select_notebook!=null)
        {
            // The null check covers a resume before initView has looked up the field.
            et_select_notebook.getText().clear();
        }

        // 获取笔记本的数据
        boolean netIsConnect = NetWorkUtils.getNetIsConnect(getActivity());
        if (netIsConnect){
            getNoteBookListPresenter.getNoteBookList();
        }

        else {
            if (noteBooksAdapter!=null)
            {
                reflshListUI();
            }
            else {
                initGridView();
            }
        }


        // The second guide is tied to the isFirstConnect preference, which guide2ShowDialog sets
        // to "no", so it appears once after a pen is first connected.
        if(EwriteApplication.getInstance().isHasconnect())
        {
            SharedPreferences sp = getActivity().getSharedPreferences("isFirstConnect",Context.MODE_PRIVATE);
            String isFirstEnter = sp.getString("isFirstConnect","");
            if(!isFirstEnter.equals("no"))
            {
                guide2ShowDialog();
            }
        }

        //检查连接状态
        reFlash();


    }

    // Reloads the local list, switches between the empty view and the grid, and pushes the list to
    // the existing adapter, which must not be null. Only a non-null empty list shows the empty
    // view; a null list takes the else branch and keeps the grid visible.
    private void reflshListUI() {
        booklist = LitePalUtils.getInstance().findNotesBookList();
        if (booklist != null && booklist.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
            gv_notebook_main.setVisibility(View.GONE);
        } else {
            rl_nodata.setVisibility(View.GONE);
            gv_notebook_main.setVisibility(View.VISIBLE);

        }
        noteBooksAdapter.setmList(booklist);
        noteBooksAdapter.notifyDataSetChanged();
        // Both listeners are set again on each refresh, replacing the previous ones; they behave
        // as in initGridView, including the position-2 header offset and the create cell.
        noteBooksAdapter.setOnItemImageClickListener(new NotesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, Notes notes) {
                //点击展示 pop
                initPop(postion);
            }
        });
        gv_notebook_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //点击 item跳转到笔记信息
                //判断当前的点击的是否是添加
                if(id!=noteBooksAdapter.getCount()-1){
                    Intent intent = new Intent(getActivity(), NotesActivity.class);
                    List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                    intent.putExtra("bookId",notesBookList.get(position-2).getBookId());
                    intent.putExtra("bookname",LitePalUtils.getInstance().findNotesBookList().get(position-2).getName());
                    intent.putExtra("noteBookEncoding",LitePalUtils.getInstance().findNotesBookList().get(position-2).getBookEncoding());
                    startActivity(intent);
                }
                //添加
                else {
                    //弹出创建笔记本的输入框
                    showDialog_rename(1,100);
                }

            }
        });
    }

    // Static so pen-connection code elsewhere can update the header without a fragment instance.
    // It returns without effect until initView has set iv_botebook_right.
    public static void reFlash() {
        //检查有无连接
        if(iv_botebook_right!=null)
        {
            if(EwriteApplication.getInstance().isHasconnect())
            {
                // Connected: show the connected icon, hide the no-pen icon and update the battery
                // bar.
                iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
                iv_has_disLine_nopen.setVisibility(View.INVISIBLE);
                //检查电量

                if (MainActivity.power!=1){
                    // A power value of 1 leaves the battery bar as it is; any other value is
                    // passed to setPenPower.
                    setPenPower(MainActivity.power);
                }

            }
            else {
                // Not connected: show the disconnected icon and the no-pen icon, then ask LeProxy
                // to disconnect the selected address.
                iv_botebook_right.setBackgroundResource(R.drawable.duankai);
                iv_has_disLine_nopen.setVisibility(View.VISIBLE);
                //毁掉连接
                LeProxy.getInstance().disconnect(EwriteApplication.getmSelectedAddress());
            }
            //检查有无离线笔记
            if(MainActivity.isReadDisLineData&&EwriteApplication.getInstance().isHasconnect())
            {
                // The offline-data marker needs both the read flag and a live connection; if
                // either is missing, the marker is hidden.
                iv_hasdata.setVisibility(View.VISIBLE);
            }
             else {
                iv_hasdata.setVisibility(View.GONE);
            }
        }

    }

    // Looks up the views into their fields, static ones included, and routes their taps to
    // onClick. It also sets up the swipe refresh and starts the progress-ring animation. Every
    // view used by reflashData, reFlash and setPenPower is set here.
    private void initView() {

        tv_power = (TextView) findViewById(R.id.tv_power);
        fl_chonecting = (FrameLayout) findViewById(R.id.fl_chonecting);
        et_select_notebook = (EditText) findViewById(R.id.et_select_notebook);
        iv_has_disLine = (ImageView) findViewById(R.id.iv_has_disLine);
        iv_has_disLine_nopen = (ImageView) findViewById(R.id.iv_has_disLine_nopen);
        iv_hasdata = (ImageView) findViewById(R.id.iv_hasdata);
        iv_selecet = (ImageView) findViewById(R.id.iv_selecet);
        iv_create_notebook = (ImageView) findViewById(R.id.iv_create_notebook);
        gv_notebook_main = (HeaderGridView) findViewById(R.id.gv_notebook_main);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        rl_nodata.setVisibility(View.GONE);  //当前不显示nodata

        iv_botebook_right =(ImageView) findViewById(R.id.iv_botebook_right);
        iv_has_disLine.setOnClickListener(this);
        iv_has_disLine_nopen.setOnClickListener(this);
        iv_selecet.setOnClickListener(this);
        iv_create_notebook.setOnClickListener(this);
        rl_nodata.setOnClickListener(this);
        iv_botebook_right.setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        // A pull runs the same load as onResume: a server fetch when online, otherwise a local
        // refresh or a first grid build.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 获取笔记本的数据

                boolean netIsConnect = NetWorkUtils.getNetIsConnect(getActivity());
                if (netIsConnect){
                    getNoteBookListPresenter.getNoteBookList();
                }else {
                    if(noteBooksAdapter!=null){
                        reflshListUI();
                    }else {
                        initGridView();
                    }

                }
        // The spinner is stopped at once, without waiting for a server reply; the sync-end event
        // handler also stops it.
        mRefreshLayout.setRefreshing(false);
            }
        });

        // A tap on this ring only shows a toast and starts nothing.
        iv_botebook_right2 = (CircleProgressView)findViewById(R.id.iv_botebook_right2);
        iv_botebook_right2.setOnClickListener(this);

        // Runs 0 to 100 linearly every 2000 ms and restarts. 100000 repeats last about 200000 s,
        // roughly 55 hours, unless onDestroy cancels it.
        valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(100000);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated float runs from 0 to 100 and is cut to an int for the ring, so 57.8
                // shows as 57.
                float animatedValue = (float) animation.getAnimatedValue();
                iv_botebook_right2.setCurrent((int)animatedValue);
            }
        });
        valueAnimator.start();
    }


    /** 设置画笔电量**/
    public static void setPenPower(int power) {
        // Makes the bar visible and sets its layout width to ten pixels per level: 0 gives 0, 3
        // gives 30 and 5 gives 50. A value outside 0 to 5 matches no case, and the previous width
        // is reapplied unchanged. initView must already have set tv_power.
        tv_power.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_power.getLayoutParams();
        switch (power){
            case 0:
                params.width = 0;
                break;
            case 1:
                params.width = 10;
                break;
            case 2:
                params.width = 20;
                break;
            case 3:
                params.width = 30;
                break;
            case 4:
                params.width = 40;
                break;
            case 5:
                params.width = 50;
                break;
        }
        tv_power.setLayoutParams(params);
    }

    private void initPop(final int position) {
        //初始化view
        final View popView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_notesactivity,null,false);

        //初始化popupwindow
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        // The activity window is dimmed to half opacity while the popup is up; the dismiss
        // listener restores full opacity.
        setBackgroundAlpha(0.5f);

        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);

        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置popupWindow的显示位置
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


        //设置popupWindow的消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //设置背景透明度l
                setBackgroundAlpha(1f);

            }
        });

        // booklist is reloaded so that position indexes the current database order. A notebook
        // with isLock "1" gets the continue action, and any other value gets the finish action;
        // exactly one of the two pairs is visible.
        booklist = LitePalUtils.getInstance().findNotesBookList();
        //判断isLock
        if("1".equals(booklist.get(position).getIsLock()))
        {
            popView.findViewById(R.id.iv_has_finish).setVisibility(View.GONE);
            popView.findViewById(R.id.tv_has_finish).setVisibility(View.GONE);
            popView.findViewById(R.id.iv_continue).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.tv_continue).setVisibility(View.VISIBLE);
        }else {
            popView.findViewById(R.id.iv_has_finish).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.tv_has_finish).setVisibility(View.VISIBLE);
            popView.findViewById(R.id.iv_continue).setVisibility(View.GONE);
            popView.findViewById(R.id.tv_continue).setVisibility(View.GONE);
        }

        //点击重命令
        popView.findViewById(R.id.pop_rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击出现重命名的弹窗
                showDialog_rename(0, position);
                popupWindow.dismiss();

            }
        });
        //点击删除
        popView.findViewById(R.id.pop_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showDialog(position);
            }
        });
        //完成
        popView.findViewById(R.id.tv_has_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //网络请求
                if (NetWorkUtils.getNetIsConnect(getActivity())){
                    // Closing sends isLock "1" and the encoding with "_" and a yyyyMMddHHmmss
                    // timestamp appended, so encoding "X" becomes "X_" plus fourteen digits.
                    // closeNoteBookSuccess then updates the local row.
                    closeNoteBookPresenter.closeNoteBook(String.valueOf( booklist.get(position).getBookId())
                            ,"1",booklist.get(position).getBookEncoding()+"_"+DateUtil.getDateToString("yyyyMMddHHmmss"),position);
                }else {
                    //写入离线修改数据
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CLOSE_NOTE_BOOK);
                    // Offline, the close is queued with the same arguments, and the local row is
                    // updated directly to isLock "1" and the suffixed encoding, matched by bookId.
                    // The list is read again after the save, so the adapter shows what was stored.
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CLOSE_NOTE_BOOK,booklist.get(position).getBookId()
                            ,"1",booklist.get(position).getBookEncoding()+"_"+DateUtil.getDateToString("yyyyMMddHHmmss"));
                    booklist = LitePalUtils.getInstance().findNotesBookList();
                    booklist.get(position).setIsLock("1");
                    booklist.get(position).setBookEncoding(booklist.get(position).getBookEncoding()+"_"+DateUtil.getDateToString("yyyyMMddHHmmss"));
                    booklist.get(position).saveOrUpdate("bookId=?",booklist.get(position).getBookId());
                    booklist = LitePalUtils.getInstance().findNotesBookList();
                    noteBooksAdapter.setmList(booklist);
                    noteBooksAdapter.notifyDataSetChanged();

                }
                popupWindow.dismiss();
            }
        });
        //继续
        popView.findViewById(R.id.tv_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // split[0] is the encoding before the first "_", without the suffix a close
               // appended.
               String[] split = booklist.get(position).getBookEncoding().split("_");
             //比较本地数据库表数据 是否已有同型号笔记
                for (int i=0;i<booklist.size();i++)
                {
                    // If any notebook's encoding equals that base exactly, one with the same
                    // encoding is open, so the reopen stops and a dialog asks the user to close
                    // that one first. A notebook closed through this screen still carries its
                    // suffix, so it does not match itself.
                    if(split[0].equals(booklist.get(i).getBookEncoding()))
                    {
                        showCloseCurUseNoteBookDialog();
                        popupWindow.dismiss();
                        return;
                   }
                }

                //网络请求
                if (NetWorkUtils.getNetIsConnect(getActivity())) {
                    // Reopening sends isLock "0" and the base encoding; closeNoteBookSuccess then
                    // strips the suffix locally.
                    closeNoteBookPresenter.closeNoteBook(String.valueOf(booklist.get(position).getBookId())
                            , "0", split[0], position);
                }
                else {
                    //写入离线修改数据
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CLOSE_NOTE_BOOK);
                    // Offline, the reopen is queued, and the local row gets isLock "0" and the
                    // base encoding at once.
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CLOSE_NOTE_BOOK,booklist.get(position).getBookId()
                            ,"0",split[0]);
                    booklist = LitePalUtils.getInstance().findNotesBookList();
                    booklist.get(position).setIsLock("0");
                    booklist.get(position).setBookEncoding(split[0]);
                    booklist.get(position).saveOrUpdate("bookId=?",booklist.get(position).getBookId());
                    booklist = LitePalUtils.getInstance().findNotesBookList();
                    noteBooksAdapter.setmList(booklist);
                    noteBooksAdapter.notifyDataSetChanged();
                }
                popupWindow.dismiss();
            }
        });

        //checkbox 云同步
        CheckBox checkBox = (CheckBox) popView.findViewById(R.id.pop_checkbox);
        // The initial state is set before the listener is attached, so opening the popup does not
        // send an upload request.
        if("1".equals(booklist.get(position).getIsUpLoad()))
        {
            checkBox.setChecked(true);
        }else {
        checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle asks the server to set the upload flag to "1" or "0"; the local row
                // and any note uploads follow in changeNoteBookUploadSuccess.
                if (isChecked)
                {
                    changeNoteBookUploadPresenter.changeNoteBookUpload(booklist.get(position).getBookId(),"1",position);
                }else {
                    changeNoteBookUploadPresenter.changeNoteBookUpload(booklist.get(position).getBookId(),"0",position);
                }
            }
        });
    }
    // Information dialog with a single confirm button, shown when a notebook cannot be reopened
    // because one with the same encoding is open.
    public   void  showCloseCurUseNoteBookDialog(){
        final ConstomDialog mdialog = new ConstomDialog(getActivity());
        mdialog.setTv("笔记本中存在同型号笔记本，请先关闭");
        mdialog.setButton_exitText("好的");
        mdialog.setButton_cancelVisible(false);
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing())
                {
                    mdialog.dismiss();
                }
                mdialog.dismiss();
            }
        });
        mdialog.show();
    }


    // Asks for confirmation, then deletes the notebook at position. Online,
    // deleteNoteBookPresenter is called and deleteNoteBookSuccess removes the rows; offline, the
    // delete is queued and the rows are removed here. Both paths dismiss the dialog after starting
    // the work.
    public  void showDialog(final int position) {
        deleteNoteBookDialog = new ConstomDialog(getActivity());
        deleteNoteBookDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteNoteBookDialog.isShowing())
                {
                    if (NetWorkUtils.getNetIsConnect(getActivity()))
                    {
                        deleteNoteBookPresenter.deleteNoteBook(booklist.get(position).getBookId(),position);
                    }else {
                        //记录离线修改数据
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTEBOOK);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTEBOOK,booklist.get(position).getBookId());
                        /** 数据库中全部删除 按主键的方式*/
                        NotesBook bcLove = DataSupport.where("bookId = ?", booklist.get(position).getBookId()).find(NotesBook.class, true).get(0);
                        // Passing true to find loads the notebook's notes as well, so each note is
                        // deleted before the notebook row. get(0) needs a row with that bookId to
                        // exist.
                        for (int i=0;i<bcLove.getList().size();i++)
                        {
                            bcLove.getList().get(i).delete();
                        }
                        // The row is deleted through the cached booklist object, then reflshListUI
                        // reloads the list and updates the grid.
                        booklist.get(position).delete();
                        reflshListUI();
                    }

                    deleteNoteBookDialog.dismiss();
                }
            }
        });

        deleteNoteBookDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteNoteBookDialog!=null&&deleteNoteBookDialog.isShowing())
                {
                    deleteNoteBookDialog.dismiss();
                }
            }
        });
        deleteNoteBookDialog.show();
    }

    /**
     * 设置PopupWindow背景变暗
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window; 0.5 dims it behind a popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    // Shared create and rename dialog: isRename 1 creates a notebook, and any other value renames
    // the one at position. Create callers pass position 100, and the name field is prefilled only
    // when isRename is not 1 and position is not 100.
    public void showDialog_rename(final int isRename, final int position) {
        renameNoteBookDialog = new ConstomDialog_Edittext(getActivity());
        if (isRename!=1&&position!=100)
        {
            renameNoteBookDialog.setEtv(booklist.get(position).getName());
        }

        renameNoteBookDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names longer than 20 characters, counted as Java string length, or empty names
                // show a toast and return, keeping the dialog open. The text is not trimmed, so a
                // single space passes.
                if (renameNoteBookDialog.isShowing()) {
                    //判断输入的是否是1~20个中文 或英文
                    if (renameNoteBookDialog.getText().toString().length()>20||renameNoteBookDialog.getText().toString().equals("")){
                        Toast.makeText(getActivity(),"请输入1~20个字符",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(isRename==1)
                    {
                        //判断是否联网
                        if (NetWorkUtils.getNetIsConnect(getActivity()))
                        {
                            // Online creation passes the name, "1", a timestamp, "", the sync_type
                            // preference (default "1") and "0"; the grid is refreshed in
                            // createNoteBookSuccess.
                            createNoteBookPresenter.ceateNoteBook(
                                    renameNoteBookDialog.getText().toString(),"1", DateUtil.getDateToString("yyyyMMddHHmmss"),"",String.valueOf(SPUtils.get(getActivity(),"sync_type","1")),"0");
                        }
                        else {
                        //记录离线修改数据
                        String bookId = DateUtil.getDateToString("yyyyMMddHHmmss");
                        // Offline, one yyyyMMddHHmmss timestamp serves as both the notebook id and
                        // its encoding. The create is queued with the name, "1", that id, the
                        // sync_type preference and the id again.
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTEBOOK);

                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTEBOOK, renameNoteBookDialog.getText().toString()
                                , "1",bookId,String.valueOf(SPUtils.get(getActivity(),"sync_type","1")),bookId);
                        //离线创建笔记本
                        NotesBook makeBook = new NotesBook();
                        //笔记本id
                        makeBook.setBookId(bookId);
                        //笔记本编码
                        makeBook.setBookEncoding(bookId);
                        //笔记本名称
                        makeBook.setName(renameNoteBookDialog.getText().toString());
                        // The local notebook starts open (isLock "0"), with create_model "1", the
                        // sync_type preference as its upload flag and a note count of "0".
                        makeBook.setIsLock("0");
                        //1   判断是实体笔记本还是虚拟笔记本/web及app创建
                        makeBook.setCreate_model("1");
                        //云同步设置的笔记本
                        makeBook.setIsUpLoad(String.valueOf(SPUtils.get(getActivity(),"sync_type","1")));
                        makeBook.setCount("0");

                        makeBook.save();
                         //存数据库
                         LitePalUtils.getInstance().saveNotesBook(makeBook);

                        // The adapter is given the reloaded list; empty-view visibility is handled
                        // after the branch.
                        booklist = LitePalUtils.getInstance().findNotesBookList();
                        //给adapter设置数据
                        noteBooksAdapter.setmList(booklist);
                        noteBooksAdapter.notifyDataSetChanged();
                    }
                    }else {
                    //判断是否联网
                        if (NetWorkUtils.getNetIsConnect(getActivity())){
                            // 网络请求
                            renameNoteBookPresenter.renameNoteBook(
                                    renameNoteBookDialog.getText().toString(), booklist.get(position).getBookId(),position);
                        }else {
                        //记录离线修改数据
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.RENAME_NOTEBOOK);
                            // Online, the rename request carries position, and
                            // renameNoteBookSuccess later reads the name from this same dialog.
                            // Offline, the new name is queued with the bookId and saved below.
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.RENAME_NOTEBOOK, renameNoteBookDialog.getText().toString()
                                    , booklist.get(position).getBookId());

                            NotesBook noteBooks = new NotesBook();
                            // The local id is the bookId parsed as a long, so a non-numeric bookId
                            // throws NumberFormatException. saveOrUpdate matches the existing row
                            // by bookId and overwrites its fields, including the new name.
                            noteBooks.setId(Long.parseLong(booklist.get(position).getBookId()));
                            noteBooks.setBookId(booklist.get(position).getBookId());
                            noteBooks.setBookEncoding(booklist.get(position).getBookEncoding());
                            noteBooks.setName(renameNoteBookDialog.getText().toString());
                            noteBooks.setIsLock(booklist.get(position).getIsLock());
                            noteBooks.setCreate_model(booklist.get(position).getCreate_model());
                            noteBooks.setIsUpLoad(booklist.get(position).getIsUpLoad());
                            noteBooks.saveOrUpdate("bookId=?",booklist.get(position).getBookId());
                                    reflshListUI();

                        }
                        }
                        // Visibility follows booklist as it stands now. After an online create
                        // this is the list from before the request; createNoteBookSuccess
                        // refreshes it when the reply arrives.
                        if (booklist != null && booklist.size() != 0) {
                            rl_nodata.setVisibility(View.GONE);
                            gv_notebook_main.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.VISIBLE);
                            gv_notebook_main.setVisibility(View.GONE);
                        }
                        //关闭软键盘
                        HexKeyboardUtil.closeDialogInputDecorView(getActivity(),renameNoteBookDialog);
                    // Dismissal happens only after valid input has been handled.
                    renameNoteBookDialog.dismiss();
                }
            }
        });

        renameNoteBookDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameNoteBookDialog!=null&&renameNoteBookDialog.isShowing())
                {
                    //关闭软键盘
                    HexKeyboardUtil.closeDialogInputDecorView(getActivity(),renameNoteBookDialog);
                    renameNoteBookDialog.dismiss();
                }
            }
        });
        renameNoteBookDialog.show();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notebooks;
    }

    // Routes taps from the header views. The create button opens CreateNotesActivity when a pen is
    // connected and ConnectPenActivity otherwise. Both pen-management icons open
    // ManagerPenActivity with hasConnect "0".
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
                //创建笔记
            case R.id.iv_botebook_right:

                //判断当前是否已经连接
                if(EwriteApplication.getInstance().isHasconnect())
                {
                    startActivity(new Intent(getActivity(),CreateNotesActivity.class));
                }else {
                    startActivity(new Intent(getActivity(),ConnectPenActivity.class));
                }

                break;
            case  R.id.iv_botebook_right2:
                Toast.makeText(getActivity(),"正在同步离线笔记，暂不可创建笔记",Toast.LENGTH_SHORT).show();
                        break;
            // With no notebook the grid, and its create cell, is hidden: the empty view creates one.
            case R.id.rl_nodata:
                showDialog_rename(1,100);
                break;
               //创建标签
            case R.id.iv_create_notebook:
                startActivity(new Intent(getActivity(), MyFlagActivity.class));
                break;
               //管理笔功能
            case R.id.iv_has_disLine:
                Intent intent = new Intent(getActivity(), ManagerPenActivity.class);
                intent.putExtra("hasConnect","0");
                startActivity(intent);
                break;
            case R.id.iv_has_disLine_nopen:
                Intent intent2 = new Intent(getActivity(), ManagerPenActivity.class);
                intent2.putExtra("hasConnect","0");
                startActivity(intent2);
                break;
        }
    }

    /**
     * 搜索笔记
     */
    private void gotoSearch(final EditText textView) {
        // Other search binding: unlike the listener in init, it consumes the search action by
        // returning true and passes the untrimmed text under name. Other actions are left
        // unconsumed.
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(TextUtils.isEmpty(textView.getText().toString().trim())){
                        Toast.makeText(getActivity(),"不能搜索空字符",Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    Intent intent = new Intent(getActivity(), SearchAllNoteActivity.class);
                    intent.putExtra("bookid", 0);
                    intent.putExtra("name", textView.getText().toString());
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }

    // First-launch guide (type 1). The create button is hidden while the guide is up and shown
    // again on dismiss. The flag is written before show, so the guide is not offered again even if
    // it is closed unused; apply saves asynchronously.
    public void guideShowDialog() {
        final GuideDialog mdialog = new GuideDialog(getActivity(),1);
        mdialog.setCanceledOnTouchOutside(false);
        // The guide's connect button goes to note creation if a pen is connected, otherwise to pen
        // connection.
        mdialog.setOnConnectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//判断当前是否已经连接
                if (EwriteApplication.getInstance().isHasconnect()) {
                    startActivity(new Intent(getActivity(), CreateNotesActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ConnectPenActivity.class));
                }
                mdialog.dismiss();
            }
        });
        mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_botebook_right.setVisibility(View.VISIBLE);
            }
        });
        iv_botebook_right.setVisibility(View.INVISIBLE);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("isFirstEnter",Context.MODE_PRIVATE).edit();
        editor.putString("isFirstEnter","no");
        editor.apply();
        mdialog.show();
    }

    // Second guide (type 2), whose button goes straight to CreateNotesActivity. Like the first
    // guide, it hides the create button while open and stores isFirstConnect as "no" before
    // showing.
    public void guide2ShowDialog() {
        final GuideDialog mdialog = new GuideDialog(getActivity(),2);
        mdialog.setCanceledOnTouchOutside(false);
        mdialog.setOnConnectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), CreateNotesActivity.class));
                mdialog.dismiss();
            }
        });
        mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                iv_botebook_right.setVisibility(View.VISIBLE);
            }
        });
        iv_botebook_right.setVisibility(View.INVISIBLE);

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("isFirstConnect",Context.MODE_PRIVATE).edit();
        editor.putString("isFirstConnect","no");
        editor.apply();
        mdialog.show();
    }

    // Delivered on the main thread. Only the message "同步结束" is handled, and getMessage must not
    // return null. The grid is refreshed, or built if the adapter is null, and the pull-to-refresh
    // spinner is stopped.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void GettingFlashData(GettingFlashData gettingFlashData) {
        if (gettingFlashData.getMessage().equals("同步结束")) {
            if (noteBooksAdapter != null) {
                List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                // As in reflshListUI, only a non-null empty list shows the empty view.
                if (notesBookList != null && notesBookList.size() == 0) {
                    rl_nodata.setVisibility(View.VISIBLE);
                    gv_notebook_main.setVisibility(View.GONE);
                } else {
                    rl_nodata.setVisibility(View.GONE);
                    gv_notebook_main.setVisibility(View.VISIBLE);

                }
                noteBooksAdapter.setmList(LitePalUtils.getInstance().findNotesBookList());
                noteBooksAdapter.notifyDataSetChanged();
            } else {
                initGridView();
            }
            mRefreshLayout.setRefreshing(false);

        }
    }

    // Unregisters from EventBus and nulls the static adapter, so reflashData and the refresh paths
    // stop using this grid, then stops the progress animation and the ring.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        noteBooksAdapter =null;

        // valueAnimator and the ring are set in initView, so init must have run before
        // destruction.
        valueAnimator.cancel();
        iv_botebook_right2.destroy();

    }


    @Override
    public void showProgressUI(boolean pullToRefresh) {
    }

    // Any error reported to this view sends the upload stored in the re* fields again, with "old"
    // in place of "new". Before any upload has started, those fields are null.
    @Override
    public void showError(String s) {
        //重试
        createNotePresenter.createNote(reBookEncoding,reNoteEncoding,reNoteName,reBookId,reFile,reBgUrlId,rePoint,"old","");

    }

    // SyncDataManager merges the server list into the local database first, so the refresh that
    // follows reads the merged rows.
    @Override
    public void getNoteBookListSuccess(List<NetNoteBookBean> noteBookBeanList) {
        SyncDataManager.getInstance().syncNoteBookListData(noteBookBeanList);
        if (noteBooksAdapter!=null){
            reflshListUI();
        }else {
            initGridView();
        }

    }

    // Maps the server reply onto a new local notebook: id, encoding, title, lock flag, physics as
    // create_model and the upload flag, with a note count of "0". It is saved, then the grid is
    // reloaded.
    @Override
    public void createNoteBookSuccess(NetNoteBookBean noteBookBean,String str) {
        //创建笔记本
        NotesBook noteBooks = new NotesBook();
        noteBooks.setBookId(noteBookBean.getId());
        noteBooks.setBookEncoding(noteBookBean.getBookcoding());
        noteBooks.setName(noteBookBean.getTitle());
        noteBooks.setIsLock(noteBookBean.getSwitchX());
        noteBooks.setCreate_model(noteBookBean.getPhysics());
        //云同步
        noteBooks.setIsUpLoad(noteBookBean.getUnpload());
        noteBooks.setCount("0");
        noteBooks.save();
        //存数据库
        LitePalUtils.getInstance().saveNotesBook(noteBooks);
        //存数据库后更新显示


        reflshListUI();
    }

    // Nothing is updated locally when a note upload succeeds.
    @Override
    public void createNoteSuccess(NetNoteBean netNoteBean, String type,String  backdropid,String backdrop,String bookEncoding,
                                  String noteEncoding) {
    }

    // The new name is read from the rename dialog's current text, so the dialog must still hold
    // what was submitted. The row id is the bookId parsed as a long, and saveOrUpdate matches by
    // bookId.
    @Override
    public void renameNoteBookSuccess(int position) {
        NotesBook noteBooks = new NotesBook();
        noteBooks.setId(Long.parseLong(booklist.get(position).getBookId()));
        noteBooks.setBookId(booklist.get(position).getBookId());
        noteBooks.setBookEncoding(booklist.get(position).getBookEncoding());
        noteBooks.setName(renameNoteBookDialog.getText().toString());
        noteBooks.setIsLock(booklist.get(position).getIsLock());
        noteBooks.setCreate_model(booklist.get(position).getCreate_model());
        noteBooks.setIsUpLoad(booklist.get(position).getIsUpLoad());
        noteBooks.saveOrUpdate("bookId=?",booklist.get(position).getBookId());

       reflshListUI();
    }

    // Same removal as the offline delete path: the notebook is loaded with its notes, each note is
    // deleted, then the notebook. The grid is reloaded and the delete dialog dismissed. position
    // must still index the same notebook in booklist.
    @Override
    public void deleteNoteBookSuccess(int position) {
        /** 数据库中全部删除 按主键的方式*/
        NotesBook bcLove = DataSupport.where("bookId = ?", booklist.get(position).getBookId()).find(NotesBook.class, true).get(0);
        for (int i=0;i<bcLove.getList().size();i++)
        {
            bcLove.getList().get(i).delete();
        }
        booklist.get(position).delete();
        reflshListUI();
        deleteNoteBookDialog.dismiss();
    }

    @Override
    public void closeNoteBookSuccess(int position,String isLock) {
        // The list is reloaded so that position indexes current rows.
        booklist = LitePalUtils.getInstance().findNotesBookList();
        // For "1", a timestamp suffix is appended locally. For any other value, the encoding is
        // cut at the first "_", so "X_" plus fourteen digits becomes "X", and an encoding with no
        // "_" stays unchanged.
        if("1".equals(isLock))
        {
            booklist.get(position).setIsLock(isLock);
            booklist.get(position).setBookEncoding(booklist.get(position).getBookEncoding()+"_"+DateUtil.getDateToString("yyyyMMddHHmmss"));
            booklist.get(position).saveOrUpdate("bookId=?",booklist.get(position).getBookId());
        }else {
            booklist.get(position).setIsLock(isLock);
            booklist.get(position).setBookEncoding(booklist.get(position).getBookEncoding().split("_")[0]);
            booklist.get(position).saveOrUpdate("bookId=?",booklist.get(position).getBookId());
        }

       //更新笔记本列表的状态及编码
        booklist = LitePalUtils.getInstance().findNotesBookList();
        // The adapter gets a fresh read taken after the save.
        noteBooksAdapter.setmList(booklist);
        noteBooksAdapter.notifyDataSetChanged();
    }

    // Applies the server's new upload flag to the local notebook. For "1" it also loads each
    // note's image into a bitmap, writes it to a file named after the note encoding, and starts a
    // createNote upload with "new". For any other value it only sets the flag to "0".
    @Override
    public void changeNoteBookUploadSuccess(String uplond,int position) {
        //更新上传状态
        NotesBook bcLove = DataSupport.where("bookId = ?", booklist.get(position).getBookId()).find(NotesBook.class, true).get(0);
        if (bcLove!=null)
        {
            if("1".equals(uplond))
            {
                bcLove.setIsUpLoad("1");
                bcLove.saveOrUpdate("bookId = ?", booklist.get(position).getBookId());
                for (int i=0;i<bcLove.getList().size();i++)
                {
                    Notes notes = bcLove.getList().get(i);
                    // Each image is loaded through an Observer, and the re* fields are overwritten
                    // in every onNext, so they hold the last note whose image arrived. A failed
                    // load reaches the empty onError, and that note is not uploaded.
                    GlideUtils.getUrlToBitmap(getActivity(), notes.getUrlImg()).subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onNext(Bitmap bitmap) {
                                    reBookEncoding=booklist.get(position).getBookEncoding();
                                    reNoteEncoding=notes.getNoteEncoding();
                                    reNoteName=notes.getName();
                                    reBookId=booklist.get(position).getBookId();
                                    reFile=PenSendMsgUtil.bitmapToFile(bitmap, notes.getNoteEncoding());
                                    reBgUrlId=notes.getBackdropid();
                                    rePoint=notes.getPoints();
                                    createNotePresenter.createNote(booklist.get(position).getBookEncoding(),notes.getNoteEncoding(),notes.getName(), booklist.get(position).getBookId(), PenSendMsgUtil.bitmapToFile(bitmap, notes.getNoteEncoding()),notes.getBackdropid(),notes.getPoints(),"new","");
                                }
                                @Override
                                public void onError(Throwable e) {

                                }
                                @Override
                                public void onComplete() {
                                }
                            });
                }

            }else {
                // Turning upload off only changes the local flag; no notes are touched.
                bcLove.setIsUpLoad("0");
                bcLove.saveOrUpdate("bookId = ?", booklist.get(position).getBookId());
            }

        }
    }

}
