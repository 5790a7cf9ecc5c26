/*
 * Shows the notes of one notebook, keyed by the "bookId" intent extra, in a grid and lets the user
 * search, sort, move, delete, share and paste them. Every load goes through the same decision: a
 * notebook whose isUpLoad is "1" asks GetNoteListPresenter for the server list when online, and
 * getNoteListSuccess merges that into the local database before redrawing. Every other case reads
 * the local database directly. The grid is drawn from getNotesList(), which re-queries the
 * database and sorts by currentSortType on each call. Delete and move work on positions in that
 * full list, so positions taken from the grid, which may show a search result, are first mapped
 * through bookPositions. Presenter callbacks call refreshUI once the adapter exists and
 * initGridView before that.
 */
package com.ixreno.ewrite.ui.uinotebook;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.NotesAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseAutoJumpMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.event.Event_MoveNotes;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uicommon.presenter.SearchNotesPresenter;
import com.ixreno.ewrite.ui.uicommon.view.SearchNotesView;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteListPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteListView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.SortUtil;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog;
import com.ixreno.ewrite.widget.HeaderGridView;
import com.ixreno.ewrite.widget.PopupWindowUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 笔记本内的笔记列表（gridview展示）
 */
@CreatePresenter(presenter = {GetNoteListPresenter.class, DeleteNotePresenter.class, SearchNotesPresenter.class,
        CreateNotePresenter.class})
public class NotesActivity extends BaseAutoJumpMvpActivity implements View.OnClickListener, GetNoteListView,
        DeleteNoteView, SearchNotesView, CreateNoteView {
    private ImageView iv_back;
    // Latest search text, written by the text watcher and the search key handler and read later by
    // delayRun.
    private String select_string;
    // Bottom bar for multi-select; its visibility is also the flag that makes a grid tap toggle a
    // selection instead of opening the note.
    private LinearLayout ll_delete_button;
    // Menu view built once in initPopupWindow; every PopupWindow made by showPopupWindow wraps
    // this same view, so its check-mark and sort-icon states persist between openings.
    private View contentView;
    private PopupWindow mPopupWindow;
    private RelativeLayout pop_rl1_button;
    private RelativeLayout pop_rl2_button;
    private RelativeLayout rl_nodata;
    private NotesAdapter notesAdapter;
    // Grid positions (not book positions) toggled during multi-select; replaced by a fresh empty
    // list each time delete or move mode starts.
    private List<Integer> mListhasSelect;
    // 0 while the bottom bar is in delete mode, 1 in move mode; decides what pop_rl1_button does.
    private int mType_Move_or_Delete;
    private HeaderGridView gv_notebook_main;
    private ImageView iv_botebook_right;
    private TextView text_delormove;
    private EditText et_select_notebook;
    private ImageView iv_selecet;
    private ImageView iv_create_notebook;
    public static List<String> list;
    private TranslateAnimation showAnimout;
    private TranslateAnimation showAnimin;
    // Notebook key used in every "bookId = ?" query in this class; read once from the intent in
    // init.
    private String bookId;
    private boolean mShowTitle;
    private boolean mShowPageCode;
    private boolean mShowDay;
    private boolean mShowPoints;
    // Names of every flag stored locally, loaded once in init, so a flag added while this screen
    // is open is not matched by offline search.
    private List<String> mflags = new ArrayList<>();
    // Check marks inside the menu; marks 3, 4 and 5 mirror the showTitle, showDay and showPagecode
    // preferences, and their visibility is read as the current state when toggling.
    private ImageView iv_hasselecet1;
    private ImageView iv_hasselecet2;
    private ImageView iv_hasselecet3;
    private ImageView iv_hasselecet4;
    private ImageView iv_hasselecet5;
    // Sort icons in the menu; sortUIShow makes exactly one of the three visible for sort types 0,
    // 1 and 2.
    private ImageView iv_select_time_rise;
    private ImageView iv_select_time_drop;
    private ImageView iv_select_note_encoding;

    // Read by sortUIShow on every list load and by the item click handler; the default of 1 shows
    // the newest notes first.
    private int currentSortType = 1; // 0 时间升序 1 时间降序  2 按笔记编码排序

    @PresenterVariable
    GetNoteListPresenter getNoteListPresenter;
    @PresenterVariable
    DeleteNotePresenter deleteNotePresenter;
    @PresenterVariable
    SearchNotesPresenter searchNotesPresenter;
    private SwipeRefreshLayout mRefreshLayout;
    // Notebook code from the intent, forwarded to LookNotesActivity and used when a pasted note is
    // created.
    private String noteBookEncoding;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;

    @Override
    protected int getContentView() {
        // Registering here subscribes setNoData for the whole life of the screen; onDestroy
        // unregisters.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//始终隐藏软键盘
        EventBus.getDefault().register(this);
        return R.layout.activity_notes;
    }

    @Override
    public void init() {
        // These defaults are overwritten straight away by iniType from the stored preferences.
        mShowDay = true;
        mShowTitle = true;
        mShowPageCode = true;
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bookId");
            noteBookEncoding = getIntent().getStringExtra("noteBookEncoding");
        }

        // A null list from findFlagBeanList would throw here, so it is expected to return an empty
        // list when no flags exist.
        List<FlagBean> list = LitePalUtils.getInstance().findFlagBeanList();
        for (int i = 0; i < list.size(); i++) {
            mflags.add(list.get(i).getName());
        }
        // Order matters: initPopupWindow must run before initData because sortUIShow, reached from
        // initGridView, sets the visibility of sort icons that only exist after the menu view is
        // inflated.
        iniType();
        iniView();
        initPopupWindow();
        initData();
    }

    private void iniView() {
        mListhasSelect = new ArrayList<Integer>();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_delete_button = (LinearLayout) findViewById(R.id.ll_delete_button);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        et_select_notebook = (EditText) findViewById(R.id.et_select_notebook);
        iv_selecet = (ImageView) findViewById(R.id.iv_selecet);
        iv_create_notebook = (ImageView) findViewById(R.id.iv_create_notebook);
        gv_notebook_main = (HeaderGridView) findViewById(R.id.gv_notebook_main);
        iv_botebook_right = (ImageView) findViewById(R.id.iv_botebook_right);
        pop_rl1_button = (RelativeLayout) findViewById(R.id.pop_rl1_button);
        pop_rl2_button = (RelativeLayout) findViewById(R.id.pop_rl2_button);
        text_delormove = (TextView) findViewById(R.id.text_delormove);
        pop_rl1_button.setOnClickListener(this);
        iv_botebook_right.setOnClickListener(this);
        // The right-hand icon shows pen state; onResume repeats this because the connection can
        // change while another screen is on top.
        if (EwriteApplication.getInstance().isHasconnect()) {
            iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
        } else {
            iv_botebook_right.setBackgroundResource(R.drawable.duankai);
        }
        pop_rl2_button.setOnClickListener(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull to refresh makes the same uploaded/online decision as initData; in the online case
        // the grid is redrawn later in getNoteListSuccess. If no NotesBook row matches bookId,
        // nothing is redrawn.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                List<NotesBook> notesBooks = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
                if (notesBooks != null && notesBooks.size() > 0) {
                    if ("1".equals(notesBooks.get(0).getIsUpLoad())) {
                        // 上传过的笔记本才需要请求笔记
                        if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                            getNoteListPresenter.getNoteList(bookId);
                        } else {
                            if (notesAdapter != null) {
                                refreshUI(getNotesList());
                            } else {
                                initGridView(getNotesList());
                            }
                        }
                    } else {
                        if (notesAdapter != null) {
                            refreshUI(getNotesList());
                        } else {
                            initGridView(getNotesList());
                        }
                    }
                }
                // The spinner stops at once, even while a server request is still pending.
                mRefreshLayout.setRefreshing(false);
            }
        });
        iv_back.setOnClickListener(this);
        iv_create_notebook.setOnClickListener(this);
        iv_selecet.setOnClickListener(this);
        // showAnimout slides the bar down by its own height and showAnimin slides it up from below
        // it, each taking 500 ms.
        showAnimout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        showAnimout.setDuration(500);
        showAnimin = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimin.setDuration(500);
        et_select_notebook.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancelling the pending run and reposting it debounces typing: entering "abc"
                // quickly cancels the runs for "a" and "ab" and searches only for "abc", 100 ms
                // after the last key.
                if (delayRun != null) {
                    handler.removeCallbacks(delayRun);
                }
                select_string = s.toString();

                //延迟0.1秒 Runnable

                handler.postDelayed(delayRun, 100);
            }
        });
        et_select_notebook.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the same search at once instead of waiting for the debounce;
                // returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HexKeyboardUtil.closeInoutDecorView(NotesActivity.this);

                    // Unlike the watcher, the text is trimmed first, so a query of only spaces
                    // counts as empty and shows the whole notebook.
                    select_string = et_select_notebook.getText().toString().trim();
                    if (!TextUtils.isEmpty(select_string)) {
                        // 联网情况下走服务器搜索
                        if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                            searchNotesPresenter.getSearchNotesList(select_string, bookId);
                        } else {    // 未联网走本地搜索
                            getNotesList();
                            List<Notes> notes = new ArrayList<>();
                            // Each getNotesList() call re-runs the database query and sort, so
                            // this loop queries once per use rather than once per search.
                            for (int i = 0; i < getNotesList().size(); i++) {
                                // Name matching is a case-sensitive prefix test: the query "Ma"
                                // keeps "Math" and "Map" but not "math" or "Ema".
                                if (getNotesList().get(i).getName().equals(select_string.trim()) || getNotesList().get(i).getName().startsWith(select_string.trim())) {
                                    notes.add(getNotesList().get(i));
                                }
                                // Flag matching applies only when the query equals a known flag
                                // name exactly; a note is then kept if any of its flags equals the
                                // query, and notes without a flag list are skipped.
                                if (mflags.contains(select_string)) {
                                    if (getNotesList().get(i).getFlagList() == null) continue;
                                    for (int j = 0; j < getNotesList().get(i).getFlagList().size(); j++) {
                                        if (getNotesList().get(i).getFlagList().get(j).equals(select_string)) {
                                            if (notes.contains(getNotesList().get(i))) continue;
                                            notes.add(getNotesList().get(i));
                                        }
                                    }
                                }
                            }
                            refreshUI(notes);
                        }
                    } else {    // 空则展示全部
                        if (notesAdapter != null) {
                            refreshUI(getNotesList());
                        } else {
                            initGridView(getNotesList());
                        }
                    }
                }

                return false;
            }
        });
    }

    // Created while the activity is constructed on the main thread, so delayRun executes on the UI
    // thread and may touch views.
    private Handler handler = new Handler();
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Unlike the search key path, the emptiness and flag checks use the untrimmed text and
            // only the name match trims, so " a" is non-empty, matches names starting with "a",
            // and matches a flag only if that flag is literally " a".
            if (!TextUtils.isEmpty(select_string)) {
                if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                    searchNotesPresenter.getSearchNotesList(select_string, bookId);
                } else {
                    getNotesList();
                    List<Notes> notes = new ArrayList<>();
                    for (int i = 0; i < getNotesList().size(); i++) {
                        if (getNotesList().get(i).getName().equals(select_string.trim()) || getNotesList().get(i).getName().startsWith(select_string.trim())) {
                            notes.add(getNotesList().get(i));
                        }
                        if (mflags.contains(select_string)) {
                            if (getNotesList().get(i).getFlagList() == null) continue;
                            for (int j = 0; j < getNotesList().get(i).getFlagList().size(); j++) {
                                if (getNotesList().get(i).getFlagList().get(j).equals(select_string)) {
                                    if (notes.contains(getNotesList().get(i))) continue;
                                    notes.add(getNotesList().get(i));
                                }
                            }
                        }

                    }
                    refreshUI(notes);
                }
            } else {
                // Clearing the box, as onResume does, ends here and shows the full notebook.
                if (notesAdapter != null) {
                    refreshUI(getNotesList());
                } else {
                    initGridView(getNotesList());
                }
            }
        }
    };

    private void initData() {
        // The eager find also loads the book's notes; only the first matching row is used, and
        // when none matches nothing is drawn.
        List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        if (books != null && books.size() > 0) {
            if ("1".equals(books.get(0).getIsUpLoad())) {
                // 上传过的笔记本才需要请求笔记
                if (NetWorkUtils.getNetIsConnect(this)) {
                    getNoteListPresenter.getNoteList(bookId);
                } else {
                    if (notesAdapter != null) {
                        refreshUI(getNotesList());
                    } else {
                        initGridView(getNotesList());
                    }
                }
            } else {
                if (notesAdapter != null) {
                    refreshUI(getNotesList());
                } else {
                    initGridView(getNotesList());
                }
            }
        }
    }

    private void initGridView(List<Notes> list) {
        // Sorts the list in place, so callers' lists come back reordered.
        sortUIShow(list);
        if (list != null && list.size() != 0) {
            rl_nodata.setVisibility(View.GONE);
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
        }
        // Creates the adapter once; later loads must go through refreshUI, because calling this
        // again would add a second header view to the grid.
        notesAdapter = new NotesAdapter(NotesActivity.this, list, mShowTitle, mShowDay, mShowPoints, mShowPageCode, true, bookId);
        View headview = LayoutInflater.from(NotesActivity.this).inflate(R.layout.headview_listview, null);
        gv_notebook_main.addHeaderView(headview);
        gv_notebook_main.setAdapter(notesAdapter);
        setAdapterOnclick(list);
    }

    // Needs an existing adapter, so callers check notesAdapter first. An empty list hides the grid
    // as well as showing the no-data view, which initGridView does not do.
    private void refreshUI(List<Notes> list) {
        sortUIShow(list);
        notesAdapter.setmList(list);
        if (list != null && list.size() != 0) {
            rl_nodata.setVisibility(View.GONE);
            gv_notebook_main.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
            gv_notebook_main.setVisibility(View.GONE);
        }
        // Rebinding the click listener keeps the list it captured equal to the list now shown.
        setAdapterOnclick(list);
        notesAdapter.notifyDataSetChanged();
    }

    private void sortUIShow(List<Notes> list) {
        // Sorts in place and shows only the matching icon; a type other than 0, 1 or 2 leaves both
        // the list and the icons unchanged.
        switch (currentSortType) {
            case 0:
                iv_select_time_rise.setVisibility(View.VISIBLE);
                iv_select_time_drop.setVisibility(View.GONE);
                iv_select_note_encoding.setVisibility(View.GONE);
                SortUtil.sortNoteListByTimeRise(list);
                break;
            case 1:
                iv_select_time_rise.setVisibility(View.GONE);
                iv_select_time_drop.setVisibility(View.VISIBLE);
                iv_select_note_encoding.setVisibility(View.GONE);
                SortUtil.sortNoteListByTimeDrop(list);
                break;
            case 2:
                iv_select_time_rise.setVisibility(View.GONE);
                iv_select_time_drop.setVisibility(View.GONE);
                iv_select_note_encoding.setVisibility(View.VISIBLE);
                SortUtil.sortNoteListByNoteEncoding(list);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the text fires the watcher with an empty string, so delayRun also redraws the
        // full notebook 100 ms later.
        if (et_select_notebook != null)
            et_select_notebook.getText().clear();
        if (iv_botebook_right != null) {
            if (EwriteApplication.getInstance().isHasconnect()) {
                iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
            } else {
                iv_botebook_right.setBackgroundResource(R.drawable.duankai);
            }
        }

        // Reloads on every return to this screen, so notes created, moved or deleted elsewhere
        // appear without a manual refresh.
        List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        if (books != null && books.size() > 0) {
            if ("1".equals(books.get(0).getIsUpLoad())) {
                // 上传过的笔记本才需要请求笔记
                if (NetWorkUtils.getNetIsConnect(this)) {
                    getNoteListPresenter.getNoteList(bookId);
                } else {
                    if (notesAdapter != null) {
                        refreshUI(getNotesList());
                    } else {
                        initGridView(getNotesList());
                    }
                }
            } else {
                if (notesAdapter != null) {
                    refreshUI(getNotesList());
                } else {
                    initGridView(getNotesList());
                }
            }
        }
    }

    private List<Notes> getNotesList() {
        // Each call builds a new list from a fresh eager query: it is empty when no book matches
        // and is always sorted by currentSortType, so positions from one call match another only
        // while neither the data nor the sort type has changed.
        List<Notes> list = new ArrayList<Notes>();
        List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
        if (books != null && books.size() > 0) {
            list = books.get(0).getList();
        }
        sortUIShow(list);
        return list;
    }

    private void clearimageVisiable() {
        // A missing key counts as "yes", so every field is shown on first use.
        if ("yes".equals(SPUtils.get(NotesActivity.this, "showTitle", "yes"))) {
            iv_hasselecet3.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet3.setVisibility(View.GONE);
        }
        if ("yes".equals(SPUtils.get(NotesActivity.this, "showDay", "yes"))) {
            iv_hasselecet4.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet4.setVisibility(View.GONE);
        }
        if ("yes".equals(SPUtils.get(NotesActivity.this, "showPagecode", "yes"))) {
            iv_hasselecet5.setVisibility(View.VISIBLE);
        } else {
            iv_hasselecet5.setVisibility(View.GONE);
        }
    }

    private void iniType() {
        // Reads the same keys and defaults as clearimageVisiable; the two must agree, because menu
        // toggles read the check marks while the adapter uses these booleans.
        if ("yes".equals(SPUtils.get(this, "showTitle", "yes"))) {
            mShowTitle = true;

        } else {
            mShowTitle = false;
        }
        if ("yes".equals(SPUtils.get(this, "showDay", "yes"))) {
            mShowDay = true;

        } else {
            mShowDay = false;
        }
        if ("yes".equals(SPUtils.get(this, "showPagecode", "yes"))) {
            mShowPageCode = true;

        } else {
            mShowPageCode = false;
        }
    }

    /**
     * 初始化PopupWindow
     */
    private void initPopupWindow() {
        // Building the view here, not when the menu opens, gives sortUIShow its icons before the
        // first list is drawn.
        contentView = getPopupWindowContentView();
        iv_hasselecet1 = (ImageView) contentView.findViewById(R.id.iv_hasselecet1);
        iv_hasselecet2 = (ImageView) contentView.findViewById(R.id.iv_hasselecet2);
        iv_hasselecet3 = (ImageView) contentView.findViewById(R.id.iv_hasselecet3);
        iv_hasselecet4 = (ImageView) contentView.findViewById(R.id.iv_hasselecet4);
        iv_hasselecet5 = (ImageView) contentView.findViewById(R.id.iv_hasselecet5);
        iv_select_time_rise = (ImageView) contentView.findViewById(R.id.iv_selecet_time_rise);
        iv_select_time_drop = (ImageView) contentView.findViewById(R.id.iv_selecet_time_drop);
        iv_select_note_encoding = (ImageView) contentView.findViewById(R.id.iv_selecet_note_encoding);
        clearimageVisiable();
    }

    /**
     * 更多菜单：
     * 删除多条笔记、移动多条笔记、
     * 显示笔记标题、时间、页码、
     * 粘贴笔记、切换排序方式
     */
    private View getPopupWindowContentView() {
        // One listener serves every menu row, dispatching on the view id; every branch falls
        // through to closing the menu.
        View inflate = LayoutInflater.from(this).inflate(R.layout.popup_content_layout, null);
        View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.delete_many) { //删除多条笔记
                    // Delete mode: the adapter shows selection marks, the bar slides in, and the
                    // assignment inside clearMListCheced gives the field and the adapter the same
                    // fresh empty list.
                    mType_Move_or_Delete = 0;
                    iv_hasselecet1.setVisibility(View.GONE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();
                    text_delormove.setText("删除");
                } else if (v.getId() == R.id.move_many) {//移动多条笔记
                    mType_Move_or_Delete = 1;
                    iv_hasselecet2.setVisibility(View.GONE);
                    iv_hasselecet1.setVisibility(View.GONE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();
                    text_delormove.setText("移动");
                } else if (v.getId() == R.id.show_title) {//标题
                    // The check mark's visibility is the current state; the toggle flips it,
                    // stores "yes" or "no", and pushes all three display flags to the adapter.
                    if (iv_hasselecet3.getVisibility() == View.VISIBLE) {
                        iv_hasselecet3.setVisibility(View.GONE);
                        SPUtils.put(NotesActivity.this, "showTitle", "no");
                        mShowTitle = false;
                    } else {
                        iv_hasselecet3.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesActivity.this, "showTitle", "yes");
                        mShowTitle = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_data) {//时间
                    if (iv_hasselecet4.getVisibility() == View.VISIBLE) {
                        iv_hasselecet4.setVisibility(View.GONE);
                        SPUtils.put(NotesActivity.this, "showDay", "no");
                        mShowDay = false;
                    } else {
                        iv_hasselecet4.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesActivity.this, "showDay", "yes");
                        mShowDay = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_pagecode) {//页码
                    if (iv_hasselecet5.getVisibility() == View.VISIBLE) {
                        iv_hasselecet5.setVisibility(View.GONE);
                        SPUtils.put(NotesActivity.this, "showPagecode", "no");
                        mShowPageCode = false;
                    } else {
                        iv_hasselecet5.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesActivity.this, "showPagecode", "yes");
                        mShowPageCode = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.menu_item_paste) {
                    // 粘贴笔记到此本中
                    ArrayList<Point> points = JsonUtils.JsonToList((String) SPUtils.get(NotesActivity.this, "copy_points", ""));
                    // The new id is the copied note's id with the current time appended at second
                    // precision, so pasting the same note at two different seconds yields two
                    // distinct ids.
                    String newId = (String) SPUtils.get(NotesActivity.this, "copy_note_id", "") + DateUtil.getDateToString("yyyyMMddHHmmss");
                    // Nothing is sent when no points were copied; on success createNoteSuccess
                    // stores the note and opens it.
                    if (points != null && points.size() > 0) {
                        createNotePresenter.createNoteNoImg(newId, "", bookId, noteBookEncoding, "0", JsonUtils.ListToJson(points), "new");
                    }
                } else if (v.getId() == R.id.show_time_rise) {
                    // Changing the sort type and reloading lets sortUIShow both reorder the notes
                    // and move the check icon.
                    currentSortType = 0;
                    refreshUI(getNotesList());
                } else if (v.getId() == R.id.show_time_drop) {
                    currentSortType = 1;
                    refreshUI(getNotesList());
                } else if (v.getId() == R.id.show_note_encoding) {
                    currentSortType = 2;
                    refreshUI(getNotesList());
                }

                // Dismissing runs the listener set in showPopupWindow, which restores full opacity
                // and rebinds item clicks to the full notebook.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        };

        inflate.findViewById(R.id.delete_many).setOnClickListener(menuListener);
        inflate.findViewById(R.id.move_many).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_title).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_data).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_pagecode).setOnClickListener(menuListener);
        inflate.findViewById(R.id.menu_item_paste).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_time_rise).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_time_drop).setOnClickListener(menuListener);
        inflate.findViewById(R.id.show_note_encoding).setOnClickListener(menuListener);
        return inflate;
    }

    /**
     * adapter点击事件
     *
     * @param list 当前展示的笔记
     */
    private void setAdapterOnclick(final List<Notes> list) {
        /**
         * 笔记adapter点击事件
         */
        notesAdapter.setOnItemImageClickListener(new NotesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, final Notes t) {
                // The overflow button converts the tapped grid position into book positions; a
                // note whose id is not in the local book opens no popup, and an id found twice
                // opens one popup per match.
                if (view.getId() == R.id.iv_gengduo) { //分享，移动，删除单条笔记
                    for (int bookPosition : bookPositions(Collections.singletonList(position))) {
                        initPop_share(bookPosition);
                    }
                } else {
                    if (view.getId() == R.id.rl_notes) {
                        if (ll_delete_button.getVisibility() == View.VISIBLE) {

                            // Removing by index found through indexOf is needed because
                            // remove(position) with an int would remove by index, not by value.
                            if (mListhasSelect.contains(position)) {
                                mListhasSelect.remove(mListhasSelect.indexOf(position));
                            } else {
                                mListhasSelect.add(position);
                            }
                            notesAdapter.setHasChecked(mListhasSelect);
                            notesAdapter.notifyDataSetChanged();
                        } else {
                            // Re-sorts the captured list by the current type before opening the
                            // note.
                            switch (currentSortType) {
                                case 0:
                                    SortUtil.sortNoteListByTimeRise(list);
                                    break;
                                case 1:
                                    SortUtil.sortNoteListByTimeDrop(list);
                                    break;
                                case 2:
                                    SortUtil.sortNoteListByNoteEncoding(list);
                                    break;
                            }
                            Intent inotes = new Intent(NotesActivity.this, LookNotesActivity.class);
                            inotes.putExtra("noteBookId", bookId);
                            inotes.putExtra("notePageId", t.getNoteId());
                            inotes.putExtra("noteBookEncoding", noteBookEncoding);
                            // Keeps the grid position of the opened note for setNoData, which
                            // indexes the full notebook list with it.
                            deletID = position;
                            startActivity(inotes);
                        }
                    }
                }
            }
        });
    }

    /**
     * The grid can show a search result while the actions index the whole book (getNotesList()),
     * so each shown position becomes the place of the same note in the book.
     */
    private List<Integer> bookPositions(List<Integer> shown) {
        // For each shown position, every index in the full list whose note id equals the adapter
        // item's id is added, in the order given. For example, a search showing only note C at
        // grid position 0 of a book sorted as [A, B, C] yields [2]; an empty input yields an empty
        // list.
        List<Integer> positions = new ArrayList<Integer>();
        List<Notes> all = getNotesList();
        for (int p : shown) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getNoteId().equals(((Notes) notesAdapter.getItem(p)).getNoteId())) positions.add(i);
            }
        }
        return positions;
    }

    // Grid position of the note most recently opened from this screen.
    private int deletID;

    //移动最近打开的笔记
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNoData(Event_MoveNotes mEvent_moveNotes) {
        startActivity(new Intent(this, MoveNotesActivity.class));
        List<Notes> plist = new ArrayList<Notes>();
        plist.add(getNotesList().get(deletID));
        EwriteApplication.getInstance().setList(plist);
        EventBus.getDefault().postSticky(new Event_MoveNotesList(plist));
    }

    /**
     * 弹出PopupWindow
     */
    private void showPopupWindow(View anchor) {
        // A new focusable window wraps the shared menu view each time the menu opens; the activity
        // window is dimmed to half opacity while it shows.
        mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        setBackgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
                setAdapterOnclick(getNotesList());
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] pos = PopupWindowUtil.calculatePopWindowPos(anchor, contentView);
        // Moves the computed x position 60 pixels to the left before showing at the top-left
        // gravity.
        pos[0] = pos[0] - 60;
        mPopupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, pos[0], pos[1]);
    }

    /**
     * 设置背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 while a popup is open, 1 once it is
        // dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 点击更多里的分享，移动，删除单条笔记
     */
    private void initPop_share(final int position) {
        // The position argument indexes the full notebook list, as produced by bookPositions. The
        // sheet spans the full width at the bottom of ll_main, and dismissing it restores full
        // opacity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_button_share, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        setBackgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
            }
        });
        contentView.findViewById(R.id.pop_rl1).setOnClickListener(new View.OnClickListener() {//移动
            @Override
            public void onClick(View v) {
                Intent imove = new Intent(NotesActivity.this, MoveNotesActivity.class);
                // MoveNotesActivity receives the note id, the book id and a single
                // "noteId-noteEncoding" entry, the same format as one item of the batch move
                // string.
                imove.putExtra("noteId", getNotesList().get(position).getNoteId());
                imove.putExtra("bookId", bookId);
                imove.putExtra("moveIdStr", getNotesList().get(position).getNoteId() + "-" + getNotesList().get(position).getNoteEncoding());
                startActivity(imove);
                List<Notes> plist = new ArrayList<Notes>();
                plist.add(getNotesList().get(position));
                EventBus.getDefault().postSticky(new Event_MoveNotesList(plist));
                EwriteApplication.getInstance().setList(plist);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        contentView.findViewById(R.id.pop_rl2).setOnClickListener(new View.OnClickListener() {//删除
            @Override
            public void onClick(View v) {
                // The confirm dialog opens first and the sheet closes afterwards.
                showDialog_delete_one(position);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }

            }
        });
        contentView.findViewById(R.id.pop_rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online sharing passes the note's image URL; offline sharing decodes the image
                // bytes stored with the note into a bitmap.
                if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                    ShareUtil.showUMengShare(NotesActivity.this, getNotesList().get(position).getUrlImg());
                } else {
                    ShareUtil.showUMengShare(NotesActivity.this, PenSendMsgUtil.Bytes2Bimap(getNotesList().get(position).getImg()));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_botebook_right://已连接则新建笔记，否则连接手写笔
                if (EwriteApplication.getInstance().isHasconnect()) {
                    Intent iNotes = new Intent(this, CreateNotesActivity.class);
                    iNotes.putExtra("bookId", bookId);
                    startActivity(iNotes);
                } else {
                    startActivity(new Intent(this, ConnectPenActivity.class));
                }
                break;
            case R.id.iv_create_notebook:
                showPopupWindow(iv_create_notebook);
                break;
            // Confirm button of the multi-select bar: the adapter's checked grid positions are
            // mapped to book positions, and an empty selection only shows a toast and keeps the
            // mode on.
            case R.id.pop_rl1_button:
                if (mType_Move_or_Delete == 0) {
                    List<Integer> list = bookPositions(notesAdapter.getHasChecked());
                    if (list == null || list.size() == 0) {
                        Toast.makeText(this, "尚未选取笔记", Toast.LENGTH_SHORT).show();
                    } else {
                        showDialog_delete(list);
                    }
                } else {
                    List<Integer> list = bookPositions(notesAdapter.getHasChecked());
                    if (list == null || list.size() == 0) {
                        Toast.makeText(this, "尚未选取笔记", Toast.LENGTH_SHORT).show();
                    } else {
                        ll_delete_button.startAnimation(showAnimout);
                        ll_delete_button.setVisibility(View.GONE);
                        notesAdapter.updateShowP(false);
                        // Builds "id-encoding" pairs joined by commas; deleteCharAt drops the
                        // trailing comma, so two notes give "n1-e1,n2-e2". The same book positions
                        // also go out as movePosition.
                        StringBuilder bulder = new StringBuilder();
                        int[] movePosition = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            movePosition[i] = list.get(i);
                            bulder.append(getNotesList().get(list.get(i)).getNoteId() + "-" + getNotesList().get(list.get(i)).getNoteEncoding() + ",");
                        }
                        List<Notes> plist = new ArrayList<Notes>();
                        for (int i = 0; i < list.size(); i++) {
                            plist.add(getNotesList().get(list.get(i)));
                        }
                        EwriteApplication.getInstance().setList(plist);
                        EventBus.getDefault().postSticky(new Event_MoveNotesList(plist));
                        Intent imove = new Intent(this, MoveNotesActivity.class);
                        imove.putExtra("bookId", bookId);
                        imove.putExtra("moveIdStr", bulder.deleteCharAt(bulder.length() - 1) + "");
                        imove.putExtra("movePosition", movePosition);
                        startActivity(imove);
                    }
                }
                break;
            case R.id.pop_rl2_button:
                // Cancel closes the bar and hides the selection marks; the selection list is reset
                // only when a mode starts again.
                ll_delete_button.startAnimation(showAnimout);
                ll_delete_button.setVisibility(View.GONE);
                notesAdapter.updateShowP(false);
                break;
        }
    }

    /**
     * 批量删除笔记
     */
    public void showDialog_delete(final List<Integer> list) {
        final ConstomDialog mdialog = new ConstomDialog(NotesActivity.this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    StringBuilder bulder = new StringBuilder();
                    int[] movePosition = new int[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        movePosition[i] = list.get(i);
                        bulder.append(getNotesList().get(list.get(i)).getNoteId() + ",");
                    }

                    // The checked positions refer to the notes as shown before any of them is deleted.
                    List<Notes> shown = getNotesList();
                    List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
                    if ("1".equals(books.get(0).getIsUpLoad())) {
                        //上传过才需要网络请求
                        if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                            // Local rows are removed later in deleteNoteSuccess using these same
                            // positions.
                            deleteNotePresenter.deleteNote(bulder + "", movePosition);
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, bulder + "");
                            for (int i = 0; i < list.size(); i++) {
                                shown.get(list.get(i)).delete();
                            }
                            refreshUI(getNotesList());
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            shown.get(list.get(i)).delete();
                        }
                        refreshUI(getNotesList());
                    }
                    // The bar closes on every confirmed path, before any server reply arrives.
                    ll_delete_button.startAnimation(showAnimout);
                    ll_delete_button.setVisibility(View.GONE);
                    notesAdapter.updateShowP(false);
                    mdialog.dismiss();
                }
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    /**
     * 删除点击更多里的分享移动删除单条笔记
     */
    public void showDialog_delete_one(final int position) {
        final ConstomDialog mdialog = new ConstomDialog(NotesActivity.this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    List<NotesBook> books = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true);
                    if ("1".equals(books.get(0).getIsUpLoad())) {
                        if (NetWorkUtils.getNetIsConnect(NotesActivity.this)) {
                            deleteNotePresenter.deleteNote(getNotesList().get(position).getNoteId(), new int[]{position});
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, getNotesList().get(position).getNoteId());
                            getNotesList().get(position).delete();
                            refreshUI(getNotesList());
                        }
                    } else {
                        getNotesList().get(position).delete();
                        refreshUI(getNotesList());
                    }
                }
                // Runs whether or not the dialog was showing.
                mdialog.dismiss();
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog != null && mdialog.isShowing()) {
                    mdialog.dismiss();
                }
            }
        });
        mdialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in getContentView, so no event reaches setNoData after this
        // screen is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        notesAdapter = null;
    }

    @Override
    public void getNoteListSuccess(List<NotesListBean> noteList) {
        // 同步网络返回笔记本数据
        SyncDataManager.getInstance().syncNoteListData(noteList, bookId);
        if (notesAdapter != null) {
            refreshUI(getNotesList());
        } else {
            initGridView(getNotesList());
        }

    }

    @Override
    public void deleteNoteSuccess(String deleteId, int[] position) {
        ToastUtil.showShortToast("删除成功");
        List<Notes> notesLists = getNotesList();

        for (int i = 0; i < position.length; i++) {
            notesLists.get(position[i]).delete();
        }
        refreshUI(getNotesList());

    }

    @Override
    public void getSearchNotesList(List<NotesListBean> noteList) {
        // 搜索到的数据需要转换为本地Notes
        getNotesList().clear();
        List<Notes> notesList = new ArrayList<>();
        for (int i = 0; i < noteList.size(); i++) {
            NotesListBean listBean = noteList.get(i);
            Notes notes = new Notes();
            notes.setId(Long.parseLong(listBean.getId()));
            notes.setNoteId(listBean.getId());
            notes.setNoteEncoding(listBean.getPagecode());
            notes.setName(listBean.getTitle());
            notes.setPageid(listBean.getPageid());
            notes.setTime(listBean.getCtime());
            notes.setUrlImg(listBean.getThumburl());
            notes.setLatesttime(listBean.getLatesttime());
            notesList.add(notes);
        }
        if (notesAdapter != null) {
            refreshUI(notesList);
        } else {
            initGridView(notesList);
        }
    }

    @Override
    public void createNoteSuccess(NetNoteBean bean, String type, String backdropid, String backdrop, String bookEncoding, String noteEncoding) {
        // 把粘贴的笔记存入数据库，跳转至查看笔记界面展示该笔记
        Notes note = new Notes();
        note.setNoteId(bean.getId());
        note.setNoteEncoding(bean.getPagecode());
        note.setName(bean.getTitle());
        note.setPageid(bean.getPageid());
        note.setBookid(bean.getFileid());
        note.setBookEncoding(noteBookEncoding);
        note.setIsUpload("1");
        note.setIsPasteNote("1"); // 粘贴笔记
        note.setFlagList(new ArrayList<String>());
        // The creation time is stored at minute precision.
        note.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis()));
        note.setPoints(bean.getShrink());
        note.save();
        List<NotesBook> notesBooks = DataSupport.where("bookId = ?", bean.getFileid()).find(NotesBook.class, true);
        NotesBook notesBook = notesBooks.get(0);
        List<Notes> notesList = notesBook.getList();
        boolean isExit = false;
        for (int i = 0; i < notesList.size(); i++) {
            if (notesList.get(i).getNoteEncoding() == null) continue;
            if (notesList.get(i).getNoteEncoding().equals(note.getNoteEncoding())) {
                isExit = true;
                notesList.remove(i);
                notesList.add(note);
                break;
            }
        }
        if (!isExit) {
            notesList.add(note);
        }
        notesBook.setList(notesList);
        // The viewer opens only when the notebook save reports success.
        if (notesBook.save()) {
            LitePalUtils.getInstance().saveNotesBook(notesBook);
            Intent intent = new Intent(this, LookNotesActivity.class);
            intent.putExtra("noteBookId", note.getBookid());
            intent.putExtra("notePageId", note.getNoteId());
            intent.putExtra("noteBookEncoding", noteBookEncoding);
            startActivity(intent);
        }
    }
}
