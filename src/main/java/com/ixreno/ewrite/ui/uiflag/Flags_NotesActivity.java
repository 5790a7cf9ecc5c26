/*
 * Shows the notes that carry one flag in a grid, loaded from the server through a presenter when
 * the device is online and rebuilt from the local LitePal store when it is offline. init reads the
 * flag id and name from the Intent, loads the display options from SPUtils, binds the views and
 * then starts the first load. Server results arrive in getNoteListSuccess, which refills notesList
 * and either builds the grid (initGridView) on first use or refreshes it (refreshUI). A popup menu
 * toggles which note fields are shown and enters a multi-select mode for deleting or moving notes;
 * that mode is marked by ll_delete_button being visible, and the checked grid positions are kept
 * in mListhasSelect. Deletes go to DeleteNotePresenter when online, or are queued with
 * OutlineWorkManager and removed locally when offline.
 */
package com.ixreno.ewrite.ui.uiflag;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.FlagNotesAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.ui.uicommon.SearchAllNoteActivity;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenActivity;
import com.ixreno.ewrite.ui.uiflag.presenter.GetFlagNoteListPresenter;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteListView;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog;
import com.ixreno.ewrite.widget.HeaderGridView;
import com.ixreno.ewrite.widget.PopupWindowUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

/**
 * 显示标签下笔记的类
 */
@CreatePresenter(presenter = {GetFlagNoteListPresenter.class, DeleteNotePresenter.class})
public class Flags_NotesActivity extends BaseMvpActivity implements View.OnClickListener, GetNoteListView, DeleteNoteView {

    private ImageView iv_back;
    private ImageView iv_selecet;
    private ImageView iv_create_notebook;
    private ImageView iv_botebook_right;
    private TextView tv_title;
    private PopupWindow mPopupWindow;
    private HeaderGridView gv_notebook_main;
    private RelativeLayout pop_rl1_button;
    private RelativeLayout pop_rl2_button;
    private ImageView iv_hasselecet1;
    private ImageView iv_hasselecet2;
    private ImageView iv_hasselecet3;
    private ImageView iv_hasselecet4;
    private ImageView iv_hasselecet5;
    private RelativeLayout rl_nodata;
    private SwipeRefreshLayout mRefreshLayout;
    private FlagNotesAdapter notesAdapter;
    private List<Notes> notesList;
    // Display options passed to the adapter; iniType loads the title, day and page-code ones from
    // preferences, while mShowPoints is not assigned anywhere in this class and so reaches the
    // adapter as false.
    private boolean mShowTitle, mShowDay, mShowPoints, mShowPageCode;

    // showAnimout moves the bottom bar from its place down by its own full height (Y goes from 0
    // to 1 of itself), and showAnimin moves it back up from that point; both take 500 ms.
    private TranslateAnimation showAnimout;
    private TranslateAnimation showAnimin;

    private int mType_Move_or_Delete;//删除或者移动的标签 0是删除 1是移动
    // Grid positions checked in select mode, kept in tap order. The popup menu replaces this with
    // a fresh list each time a mode is entered, and the item listener hands it to the adapter
    // after every change.
    private List<Integer> mListhasSelect;
    private TextView text_delormove;
    private LinearLayout ll_delete_button;
    public static List<String> list;

    // Flag name from the "flags" extra; it is shown as the title and, offline, matched against
    // each note's flag list.
    private String flag;

    // Flag id from the "flagId" extra; it is the only key sent to the server when the list is
    // requested.
    private String flagId;

    // Set to the grid position of the note last opened in LookNotesActivity.
    private int deletID;

    // Marked for the presenter mechanism; @CreatePresenter on the class lists this presenter type.
    @PresenterVariable
    GetFlagNoteListPresenter getNoteListPresenter;

    @PresenterVariable
    DeleteNotePresenter deleteNotePresenter;

    @Override
    protected int getContentView() {
        // Keeps the soft keyboard hidden when the screen opens; the window is changed here, before
        // the layout id is returned.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return R.layout.activity_notes_flag;
    }

    @Override
    public void init() {
        //初始化数据
        notesList = new ArrayList<>();
        // mShowPoints is left false here; iniType then overwrites these three defaults from the
        // stored preferences.
        mShowDay = true;
        mShowTitle = true;
        mShowPageCode = true;
        // A missing extra leaves flagId or flag null, and that null is then sent to the presenter
        // and used as the title.
        if (getIntent() != null) {
            flagId = getIntent().getStringExtra("flagId");
            flag = getIntent().getStringExtra("flags");
        }
        //初始化界面样式等
        iniType();
        //初始化控件
        iniView();


        // Runs after iniView because initGridView and refreshUI use the views bound there.
        initData();//从网络请求数据，回调成功后刷新ui


    }

    private void iniView() {
        mListhasSelect = new ArrayList<>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_delete_button = (LinearLayout) findViewById(R.id.ll_delete_button);
        iv_selecet = (ImageView) findViewById(R.id.iv_selecet);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        iv_create_notebook = (ImageView) findViewById(R.id.iv_create_notebook);//添加笔记
        gv_notebook_main = (HeaderGridView) findViewById(R.id.gv_notebook_main);
        iv_botebook_right = (ImageView) findViewById(R.id.iv_botebook_right);
        pop_rl1_button = (RelativeLayout) findViewById(R.id.pop_rl1_button);
        pop_rl2_button = (RelativeLayout) findViewById(R.id.pop_rl2_button);
        text_delormove = (TextView) findViewById(R.id.text_delormove);
        pop_rl1_button.setOnClickListener(this);
        iv_botebook_right.setOnClickListener(this);
        // The icon shows whether the pen is connected; onResume sets it again, since the state can
        // change while another screen is open.
        if (EwriteApplication.getInstance().isHasconnect()) {
            iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
        } else {
            iv_botebook_right.setBackgroundResource(R.drawable.duankai);
        }
        pop_rl2_button.setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Online, a pull only starts a request and the list is redrawn later in
        // getNoteListSuccess; offline, the list is rebuilt from the local store straight away,
        // creating the grid if it does not exist yet.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWorkUtils.getNetIsConnect(Flags_NotesActivity.this))  {
                    getNoteListPresenter.getFlagNoteList(flagId);
                } else {
                    if (notesAdapter != null) {
                        refreshUI();
                    } else {
                        initGridView(); //初始化视图
                    }
                }
                // The spinner is stopped right away, so it does not wait for the network result.
                mRefreshLayout.setRefreshing(false);
            }
        });

        iv_back.setOnClickListener(this);
        iv_create_notebook.setOnClickListener(this);
        iv_selecet.setOnClickListener(this);
        // Both animations move only on the Y axis, measured as fractions of the bar's own size.
        showAnimout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        showAnimout.setDuration(500);
        showAnimin = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimin.setDuration(500);

        tv_title.setText(flag);
    }

    // Chooses the first source of data: online, the presenter's callback builds the grid later;
    // offline, the grid is built at once from stored notes.
    private void initData() {
        if (NetWorkUtils.getNetIsConnect(this)) {
            getNoteListPresenter.getFlagNoteList(flagId);
        } else {
            initGridView(); //初始化视图
        }
    }

    // Builds the adapter, adds the header view and sets the item listener. Every caller reaches
    // this only while notesAdapter is still null, so the header view is added once per screen.
    private void initGridView() {
        // Online, notesList was already filled by getNoteListSuccess; offline, it is rebuilt from
        // the local store first.
        if (!NetWorkUtils.getNetIsConnect(this)) {
            getNotesList();
        }
        // Shows the empty-state view for a null or empty list; unlike refreshUI, the grid's own
        // visibility is not changed here.
        if (notesList == null || notesList.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }
        notesAdapter = new FlagNotesAdapter(this, notesList, mShowTitle, mShowDay, mShowPoints, mShowPageCode, false);
        View view = LayoutInflater.from(this).inflate(R.layout.headview_listview, null);
        gv_notebook_main.addHeaderView(view);
        gv_notebook_main.setAdapter(notesAdapter);

        // The listener keeps this list object, and every load refills it in place, so later taps
        // index the current contents.
        setAdapterOnclick(notesList);
    }

    // Both branches hand the same list object to the adapter, because getNotesList refills
    // notesList and returns it; offline, that refill from the store happens first.
    private void refreshUI() {
        if (!NetWorkUtils.getNetIsConnect(this)) {
            notesAdapter.setmList(getNotesList());
        } else {
            notesAdapter.setmList(notesList);
        }

        // An empty list hides the grid and shows the empty-state view; a non-empty list does the
        // reverse.
        if (notesList == null || notesList.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
            gv_notebook_main.setVisibility(View.GONE);
        } else {
            rl_nodata.setVisibility(View.GONE);
            gv_notebook_main.setVisibility(View.VISIBLE);
        }
        notesAdapter.notifyDataSetChanged();
    }

    // Clears notesList and refills it from the local store: each notebook is read again with its
    // notes loaded eagerly (the true argument to find), and each note whose flag list contains the
    // flag name is kept once. Example: with flag "work", notes with flags ["work"], null and
    // ["home","work"] give a list of the first and third. Duplicates are skipped through
    // List.contains, which uses Notes equality, and get(0) requires the second query to find the
    // notebook that the first query returned.
    private List<Notes> getNotesList() {
        notesList.clear();
        List<NotesBook> noteBookList = LitePalUtils.getInstance().findNotesBookList();
        for (int i = 0; i < noteBookList.size(); i++) {
            List<NotesBook> noteBooks = DataSupport.where("bookId = ?", noteBookList.get(i).getBookId()).find(NotesBook.class, true);
            List<Notes> lists = noteBooks.get(0).getList();
            for (int index = 0; index < lists.size(); index++) {
                if (lists.get(index).getFlagList() != null && lists.get(index).getFlagList().contains(flag)) {
                    if (!notesList.contains(lists.get(index))) {
                        notesList.add(lists.get(index));
                    }
                }
            }
        }
        return notesList;
    }

    // Runs on first start and on every return, for example from LookNotesActivity or
    // MoveNotesActivity, so any changes made there are picked up by reloading. On first start
    // online, this asks the server a second time after initData's request.
    @Override
    protected void onResume() {
        super.onResume();
        if (iv_botebook_right != null) {
            if (EwriteApplication.getInstance().isHasconnect()) {
                iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
            } else {
                iv_botebook_right.setBackgroundResource(R.drawable.duankai);
            }
        }
        if (NetWorkUtils.getNetIsConnect(this)) {
            getNoteListPresenter.getFlagNoteList(flagId);
        } else {
            if (notesAdapter != null) {
                refreshUI();
            } else {
                initGridView(); //初始化视图
            }
        }
    }

    // Sets the check marks of the new popup's three display entries from the stored preferences,
    // with a missing key counting as "yes". The first two marks keep whatever the layout gives
    // them.
    private void clearimageVisiable() {
        if ("yes".equals(SPUtils.get(this, "showTitle", "yes"))) {
            iv_hasselecet3.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet3.setVisibility(View.INVISIBLE);
        }
        if ("yes".equals(SPUtils.get(this, "showDay", "yes"))) {
            iv_hasselecet4.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet4.setVisibility(View.INVISIBLE);
        }
        if ("yes".equals(SPUtils.get(this, "showPagecode", "yes"))) {
            iv_hasselecet5.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet5.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 根据配置文件，初始化界面样式
     */
    private void iniType() {
        if ("yes".equals(SPUtils.get(this, "showTitle", "yes"))) {   //获取配置文件中的显示标题索引
            mShowTitle = true;
        } else {
            mShowTitle = false;
        }
        if ("yes".equals(SPUtils.get(this, "showDay", "yes"))) {  //获取配置文件中的显示日期索引
            mShowDay = true;
        } else {
            mShowDay = false;
        }
        if ("yes".equals(SPUtils.get(this, "showPagecode", "yes"))) {  //获取配置文件中的显示页码索引
            mShowPageCode = true;
        } else {
            mShowPageCode = false;
        }
    }

    // Inflates a new menu view each time the popup opens and binds the iv_hasselecet fields to
    // that view's marks, so the fields always point at the popup currently shown.
    private View getPopupWindowContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_content_layout, null);
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete_many) {
                    // Delete mode: the bottom bar slides in, the adapter is told to show its
                    // selection state, a fresh empty selection list is handed to the adapter, and
                    // the bar's action text becomes the delete label.
                    mType_Move_or_Delete = 0;
                    // Entering delete mode clears the checked positions.
                    iv_hasselecet1.setVisibility(View.INVISIBLE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();
                    text_delormove.setText("删除");
                } else if (v.getId() == R.id.move_many) {
                    // Move mode differs from delete mode only in the saved type and the action
                    // text; pop_rl1_button reads the type later.
                    mType_Move_or_Delete = 1;
                    iv_hasselecet2.setVisibility(View.INVISIBLE);
                    iv_hasselecet1.setVisibility(View.INVISIBLE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();
                    text_delormove.setText("移动");
                } else if (v.getId() == R.id.show_title) {//显示标题
                    // The mark's visibility is used as the current setting, which holds because
                    // clearimageVisiable set it from the same preference when the popup was built.
                    // The new value is saved and the adapter redraws with all three flags.
                    if (iv_hasselecet3.getVisibility() == View.VISIBLE) { //不显示标题
                        iv_hasselecet3.setVisibility(View.INVISIBLE);
                        SPUtils.put(Flags_NotesActivity.this, "showTitle", "no");  //向配置中添加数据
                        mShowTitle = false;        //显示标题索引
                    } else {
                        iv_hasselecet3.setVisibility(View.VISIBLE);
                        SPUtils.put(Flags_NotesActivity.this, "showTitle", "yes");
                        mShowTitle = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_data) {//显示日期
                    if (iv_hasselecet4.getVisibility() == View.VISIBLE) { //不显示日期
                        iv_hasselecet4.setVisibility(View.INVISIBLE);
                        SPUtils.put(Flags_NotesActivity.this, "showDay", "no");
                        mShowDay = false;
                    } else {
                        iv_hasselecet4.setVisibility(View.VISIBLE);
                        SPUtils.put(Flags_NotesActivity.this, "showDay", "yes");
                        mShowDay = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_pagecode) {//显示个人页码
                    if (iv_hasselecet5.getVisibility() == View.VISIBLE) { //不显示个人页码
                        // This branch hides the mark with GONE where the others use INVISIBLE; the
                        // check above compares against VISIBLE, so both count as off.
                        iv_hasselecet5.setVisibility(View.GONE);
                        SPUtils.put(Flags_NotesActivity.this, "showPagecode", "no");
                        mShowPageCode = false;
                    } else {
                        iv_hasselecet5.setVisibility(View.VISIBLE);
                        SPUtils.put(Flags_NotesActivity.this, "showPagecode", "yes");
                        mShowPageCode = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                }
                // Every menu entry closes the popup, and dismissing it restores the window alpha
                // and sets the item listener again.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        };
        view.findViewById(R.id.delete_many).setOnClickListener(menuClickListener);
        view.findViewById(R.id.move_many).setOnClickListener(menuClickListener);
        view.findViewById(R.id.show_title).setOnClickListener(menuClickListener);
        view.findViewById(R.id.show_data).setOnClickListener(menuClickListener);
        view.findViewById(R.id.show_pagecode).setOnClickListener(menuClickListener);

        iv_hasselecet1 = (ImageView) view.findViewById(R.id.iv_hasselecet1);
        iv_hasselecet2 = (ImageView) view.findViewById(R.id.iv_hasselecet2);
        iv_hasselecet3 = (ImageView) view.findViewById(R.id.iv_hasselecet3);
        iv_hasselecet4 = (ImageView) view.findViewById(R.id.iv_hasselecet4);
        iv_hasselecet5 = (ImageView) view.findViewById(R.id.iv_hasselecet5);

        // The divider and the paste entries of the shared layout are hidden, as this screen has no
        // paste action.
        view.findViewById(R.id.line1).setVisibility(View.GONE);//去除分隔线
        view.findViewById(R.id.menu_title_paste).setVisibility(View.GONE);
        view.findViewById(R.id.menu_item_paste).setVisibility(View.GONE);
        //根据配置文件初始化显示界面
        clearimageVisiable();

        return view;
    }

    // One listener handles two targets: the more icon opens the per-note action sheet, and a tap
    // on the note itself either toggles its check in select mode or opens the note.
    private void setAdapterOnclick(final List<Notes> list) {
        notesAdapter.setOnItemImageClickListener(new FlagNotesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.iv_gengduo) {
                    initPop_share(position);
                } else if (view.getId() == R.id.rl_notes) {
                    if (ll_delete_button.getVisibility() == View.VISIBLE) {
                        if (mListhasSelect.contains(position)) {
                            // remove is given the index found by indexOf, so the Integer is
                            // removed by index rather than by value. Example: taps on 2, 5 and 2
                            // leave [5].
                            mListhasSelect.remove(mListhasSelect.indexOf(position));
                        } else {
                            mListhasSelect.add(position);
                        }
                        notesAdapter.setHasChecked(mListhasSelect);
                        notesAdapter.notifyDataSetChanged();
                    } else {
                        // Opens the note using its page id, book id and book encoding from the
                        // listener's list at this position.
                        Intent intent = new Intent(Flags_NotesActivity.this, LookNotesActivity.class);
                        intent.putExtra("notePageId", list.get(position).getNoteId());
                        intent.putExtra("noteBookId", list.get(position).getBookid());
                        intent.putExtra("noteBookEncoding", list.get(position).getBookEncoding());
                        deletID = position;
                        startActivity(intent);
                    }
                }
            }
        });
    }

    // Opens the menu next to the anchor and dims the activity to half alpha until the popup is
    // dismissed.
    private void showPopupWindow(View view) {
        View contentView = getPopupWindowContentView();
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//添加pop窗口关闭事件
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                setAdapterOnclick(notesList);
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // PopupWindowUtil computes the x and y; the x is then moved 60 pixels left, a raw pixel
        // amount, so the visible shift depends on screen density.
        int[] xplay = PopupWindowUtil.calculatePopWindowPos(view, contentView);
        int xOffset = xplay[0] - 60;//向左偏移，显示在图标的左边
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, xOffset, xplay[1]);
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which is how the popups dim what lies
        // behind them.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus only when registered, since unregistering an object that is
        // not registered is not needed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        notesAdapter = null;
    }


    // Bottom sheet for one note with move, delete and share actions; the position is fixed when
    // the sheet is created and indexes notesList when an action is tapped.
    private void initPop_share(final int position) {
        View inflate = LayoutInflater.from(Flags_NotesActivity.this).inflate(R.layout.pop_button_share, null, false);
        final PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);//获取焦点
        setBackgroundAlpha(0.5f);//设置遮罩层透明度
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popupWindow.setOutsideTouchable(false);//有歧义，如果为真，则点击外面会失去焦点
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the root layout and placed at the bottom, centred horizontally.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        //移动笔记至。。。
        inflate.findViewById(R.id.pop_rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the note id, book id and a "noteId-noteEncoding" string such as "12-3" to
                // MoveNotesActivity. The same one-note list is stored on the application object
                // and posted as a sticky event, which EventBus keeps and delivers to subscribers
                // that register later.
                Intent intent = new Intent(Flags_NotesActivity.this, MoveNotesActivity.class);
                intent.putExtra("noteId", notesList.get(position).getNoteId());

                intent.putExtra("bookId", notesList.get(position).getBookid());
                intent.putExtra("moveIdStr", (notesList.get(position).getNoteId() + "-" + notesList.get(position).getNoteEncoding()));
                startActivity(intent);
                List<Notes> moveList = new ArrayList<>();
                moveList.add(notesList.get(position));
                EventBus.getDefault().postSticky(new Event_MoveNotesList(moveList));
                EwriteApplication.getInstance().setList(moveList);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        //删除
        inflate.findViewById(R.id.pop_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog opens first, then the sheet closes; its dismiss listener
                // restores the window alpha.
                showDialog_delete_one(position);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //分享
        inflate.findViewById(R.id.pop_rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online, the server thumbnail URL is shared; offline, the note's stored image
                // bytes are turned into a bitmap and shared instead.
                if (NetWorkUtils.getNetIsConnect(Flags_NotesActivity.this)) {
                    ShareUtil.showUMengShare(Flags_NotesActivity.this, notesList.get(position).getUrlImg());
                } else {
                    ShareUtil.showUMengShare(Flags_NotesActivity.this, PenSendMsgUtil.Bytes2Bimap(notesList.get(position).getImg()));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_create_notebook:
                // Every entry of the menu acts on the grid, which exists once a list was shown.
                if (notesAdapter != null) {
                    showPopupWindow(iv_create_notebook);
                }
                break;
            case R.id.iv_selecet:
                startActivity(new Intent(this, SearchAllNoteActivity.class).putExtra("searchKey", ""));
                break;
            case R.id.pop_rl1_button:
                // Acts on the selection according to the mode chosen from the menu: 0 asks to
                // confirm a delete, anything else moves the notes; an empty selection only shows a
                // toast.
                if (mType_Move_or_Delete == 0) {
                    List<Integer> has = notesAdapter.getHasChecked();
                    if (has == null || has.size() == 0) {
                        Toast.makeText(this, "尚未选取笔记", Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog_delete(has);
                    }
                } else {
                    List<Integer> has = notesAdapter.getHasChecked();
                    if (has == null || has.size() == 0) {
                        Toast.makeText(this, "尚未选取笔记", Toast.LENGTH_SHORT).show();
                    } else {
                        // Move mode closes the bar before leaving, while delete mode keeps it open
                        // until the dialog is confirmed.
                        ll_delete_button.startAnimation(showAnimout);
                        ll_delete_button.setVisibility(View.GONE);
                        notesAdapter.updateShowP(false);
                        // Builds "noteId-noteEncoding" pairs separated by commas and drops the
                        // final comma. Example: checked positions [0, 2] holding notes (7,1) and
                        // (9,4) give "7-1,9-4" and movePosition {0, 2}. The book id is taken from
                        // the first checked note only.
                        StringBuilder str = new StringBuilder();
                        int[] movePosition = new int[has.size()];
                        for (int i = 0; i < has.size(); i++) {
                            movePosition[i] = has.get(i);
                            str.append(notesList.get(has.get(i)).getNoteId() + "-" + notesList.get(has.get(i)).getNoteEncoding() + ",");
                        }
                        List<Notes> moveList = new ArrayList<>();
                        for (int i = 0; i < has.size(); i++) {
                            moveList.add(notesList.get(has.get(i)));
                        }
                        EwriteApplication.getInstance().setList(moveList);
                        EventBus.getDefault().postSticky(new Event_MoveNotesList(moveList));
                        Intent intent = new Intent(this, MoveNotesActivity.class);
                        intent.putExtra("moveIdStr", String.valueOf(str.deleteCharAt(str.length() - 1)));
                        intent.putExtra("movePosition", movePosition);
                        intent.putExtra("bookId", notesList.get(has.get(0)).getBookid());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.pop_rl2_button:
                // The bar's cancel button leaves select mode without changing the selection list.
                ll_delete_button.startAnimation(showAnimout);
                ll_delete_button.setVisibility(View.GONE);
                notesAdapter.updateShowP(false);
                break;
            case R.id.iv_botebook_right:
                // Opens the connect screen only while no pen is connected; when one is connected
                // the tap does nothing.
                if (!EwriteApplication.getInstance().isHasconnect()) {
                    startActivity(new Intent(Flags_NotesActivity.this, ConnectPenActivity.class));
                }
                break;
        }

    }


    // Confirm dialog for a multi-delete. Confirming builds a comma-terminated id string (positions
    // [0, 2] holding ids 7 and 9 give "7,9,") along with the positions, then either sends them to
    // the presenter or, offline, queues them and deletes the local rows. In both cases select mode
    // is then closed.
    public void showDialog_delete(final List<Integer> list) {
        final ConstomDialog mdialog = new ConstomDialog(this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The work runs only while the dialog is still showing.
                if (mdialog.isShowing()) {
                    StringBuilder str = new StringBuilder();
                    int[] deletePosition = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        deletePosition[i] = list.get(i);
                        str.append(notesList.get(list.get(i)).getNoteId() + ",");
                    }
                    if (NetWorkUtils.getNetIsConnect(Flags_NotesActivity.this)) {
                        // The positions are sent with the request and returned to
                        // deleteNoteSuccess, which uses them to find the notes to remove locally.
                        deleteNotePresenter.deleteNote(String.valueOf(str), deletePosition);
                    } else {
                        // Offline, the delete is queued under DELETE_NOTE for later sync, and the
                        // local rows are removed right away.
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, String.valueOf(str));
                        for (int i = 0; i < list.size(); i++) {
                            // Rows are deleted by position before refreshUI; offline, refreshUI
                            // then reloads notesList from the store, so the deleted notes drop
                            // out.
                            notesList.get(list.get(i)).delete();
                        }
                        refreshUI();
                    }
                    ll_delete_button.startAnimation(showAnimout);
                    ll_delete_button.setVisibility(View.GONE);
                    notesAdapter.updateShowP(false);
                    mdialog.dismiss();
                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    /**
     * 删除单条笔记的对话框
     */
    public void showDialog_delete_one(final int position) {
        final ConstomDialog mdialog = new ConstomDialog(this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    if (NetWorkUtils.getNetIsConnect(Flags_NotesActivity.this)) {
                        // Online, the single note id is sent without a trailing comma, together
                        // with a one-element position array.
                        deleteNotePresenter.deleteNote(notesList.get(position).getNoteId(), new int[]{position});
                    } else {
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, notesList.get(position).getNoteId());
                        notesList.get(position).delete();
                        refreshUI();
                    }
                }
                // Confirming always closes the dialog, even when the guard above skipped the work.
                mdialog.dismiss();
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    // Rebuilds notesList from the server beans, skipping null entries. Each note gets its book
    // encoding from the local notebook whose bookId equals the bean's file id; with several
    // matches the last one wins, and with none it stays unset. Long.parseLong throws
    // NumberFormatException for a non-numeric id. The grid is created on the first result and
    // refreshed afterwards.
    @Override
    public void getNoteListSuccess(List<NotesListBean> flagNotesList) {

        notesList.clear();
        List<NotesBook> noteBookList = LitePalUtils.getInstance().findNotesBookList();
        for (int i = 0; i < flagNotesList.size(); i++) {
            NotesListBean bean = flagNotesList.get(i);
            if (flagNotesList.get(i) != null) {
                Notes notes = new Notes();
                notes.setId(Long.parseLong(bean.getId()));
                notes.setBookid(bean.getFileid());
                for (int index = 0; index < noteBookList.size(); index++) {
                    if (bean.getFileid().equals(noteBookList.get(index).getBookId())) {
                        notes.setBookEncoding(noteBookList.get(index).getBookEncoding());
                    }
                }
                notes.setNoteId(bean.getId());
                notes.setNoteEncoding(bean.getPagecode());
                notes.setName(bean.getTitle());

                notes.setPageid(bean.getPageid());
                notes.setTime(bean.getCtime());
                notes.setUrlImg(bean.getThumburl());
                notes.setLatesttime(bean.getLatesttime());
                notesList.add(notes);
            }
        }
        if (notesAdapter != null) {
            refreshUI();
        } else {
            initGridView(); //初始化视图
        }
    }

    // Runs after the presenter reports a server delete; the positions index notesList as it stood
    // when the delete was confirmed.
    @Override
    public void deleteNoteSuccess(String ids, int[] position) {
        ToastUtil.showShortToast("删除成功");
        for (int i = 0; i < position.length; i++) {
            // The list holds the server's notes, not stored rows, so the stored rows are removed
            // by note id; the flag's notes are fetched again to show what the server kept.
            DataSupport.deleteAll(Notes.class, "noteId = ?", notesList.get(position[i]).getNoteId());
        }
        // Asks the server again; the reply goes through getNoteListSuccess, which replaces
        // notesList and redraws the grid.
        getNoteListPresenter.getFlagNoteList(flagId);
    }
}
