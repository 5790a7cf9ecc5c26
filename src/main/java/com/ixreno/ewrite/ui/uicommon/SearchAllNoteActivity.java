/*
 * Searches notes by name and lists the hits, taking them from the server through
 * SearchNotesPresenter when the network is up and from the local LitePal note books when it is
 * not. The key comes from the launching intent and later from the search box, and init, onResume,
 * pull-to-refresh and the keyboard search action each make the same online/offline choice. Every
 * path clears and refills the one shared notesList; the SearchedAdapter is built on it the first
 * time and afterwards is handed it again and notified. A row's more icon opens a popup to move,
 * delete or share that note; online deletes go to DeleteNotePresenter, offline ones are queued
 * with OutlineWorkManager and done locally.
 */
package com.ixreno.ewrite.ui.uicommon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.SearchedAdapter;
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
import com.ixreno.ewrite.ui.uicommon.presenter.SearchNotesPresenter;
import com.ixreno.ewrite.ui.uicommon.view.SearchNotesView;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.MoveNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

@CreatePresenter(presenter = {SearchNotesPresenter.class, DeleteNotePresenter.class})
public class SearchAllNoteActivity extends BaseMvpActivity implements View.OnClickListener,SearchNotesView, DeleteNoteView {

    @PresenterVariable
    SearchNotesPresenter searchNotesPresenter;

    private EditText et_select_notebook;
    private ListView rv_selected_list;
    private ImageView iv_back,iv_selecet;
    private RelativeLayout rl_nodata;
    private TextView tv_cancle_right;
    private SearchedAdapter mSearchedAdapter;
    // Shared result list: the search paths and refresh clear and refill this same instance rather
    // than replacing it, so the adapter and the click handlers always index the current results.
    private List<Notes> notesList = new ArrayList<>();
    private SwipeRefreshLayout mRefreshLayout;
    // Current search text: first the intent's searchKey extra, then the trimmed box text on a
    // keyboard search, or empty after the cancel button.
    private String searchKey;
    private int bookid;
    @Override
    protected int getContentView() {
        // Set before the layout id is returned so the window opens with the soft keyboard hidden
        // even though the box holds text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return R.layout.activity_searchallnote;
    }

    @Override
    public void init() {
        if (getIntent() != null){
            bookid = getIntent().getIntExtra("bookid",0);
            searchKey = getIntent().getStringExtra("searchKey");
        }
        // Views must be found before initData, which may show the empty layout and attach an
        // adapter to the list.
        iniView();
        initData();
        // Only mirrors the key into the box; searches keep using the searchKey field until the
        // user submits from the keyboard.
        et_select_notebook.setText(searchKey);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same online/offline choice as initData, but offline it reuses an existing
                // adapter instead of building a new one.
                if (NetWorkUtils.getNetIsConnect(SearchAllNoteActivity.this)) {
                    searchNotesPresenter.getSearchNotesList(
                            searchKey,"");
                }else {
                    searchLocalNotes();
                    if (mSearchedAdapter != null){
                        showEmptyLayout(notesList);
                        mSearchedAdapter.setNotesList(notesList);
                        mSearchedAdapter.notifyDataSetChanged();
                    }else {
                        showEmptyLayout(notesList);
                        initGridView(notesList);
                    }
                }
                // The spinner stops at once, so on an online refresh it stops before the server
                // answers.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void iniView() {
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        iv_selecet = (ImageView) findViewById(R.id.iv_selecet);
        et_select_notebook = (EditText) findViewById(R.id.et_select_notebook);
        tv_cancle_right = (TextView) findViewById(R.id.tv_cancle_right);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rv_selected_list = (ListView) findViewById(R.id.rv_selected_list);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_cancle_right.setOnClickListener(this);
        et_select_notebook.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query; any other action falls through
                // untouched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    HexKeyboardUtil.closeInoutDecorView(SearchAllNoteActivity.this);
                    searchKey = et_select_notebook.getText().toString().trim();
                    // Empty or whitespace-only input shows a toast and runs no search, so the list
                    // stays as it was.
                    if (!TextUtils.isEmpty(searchKey)) {
                        if (NetWorkUtils.getNetIsConnect(SearchAllNoteActivity.this)) {
                            searchNotesPresenter.getSearchNotesList(
                                    searchKey,"");
                        }else {
                            searchLocalNotes();
                            if (mSearchedAdapter != null){
                                showEmptyLayout(notesList);
                                mSearchedAdapter.setNotesList(notesList);
                                mSearchedAdapter.notifyDataSetChanged();
                            }else {
                                showEmptyLayout(notesList);
                                initGridView(notesList);
                            }
                        }
                    }else {
                        Toast.makeText(SearchAllNoteActivity.this, "不能搜索空字符", Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning false lets the editor also run its default handling of the action.
                return false;
            }
        });
    }

    private void initData() {

        // Online, the list is filled later in getSearchNotesList; offline it is filled here and
        // the adapter is built at once.
        if (NetWorkUtils.getNetIsConnect(this)) {
            searchNotesPresenter.getSearchNotesList(searchKey,"");
        }else {
            searchLocalNotes();
            showEmptyLayout(notesList);
            initGridView(notesList);
        }
    }

    // Gathers, across all local note books, every note whose name contains searchKey as a
    // case-sensitive substring; for example the key "math" matches "math 1" but not "Mathematics".
    // Each book is queried again by bookId with eager loading so its note list is filled, and only
    // the first row of that query is used.
    private void searchLocalNotes() {
        notesList.clear();
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        for (int j = 0; j < notesBookList.size(); j++) {
            List<NotesBook> notesBooks = DataSupport.where("bookId = ?", notesBookList.get(j).getBookId()).find(NotesBook.class, true);
            NotesBook notesBook = notesBooks.get(0);
            for (int i = 0; i < notesBook.getList().size(); i++) {
                if (notesBook.getList().get(i).getName().contains(searchKey)){
                    notesList.add(notesBook.getList().get(i));
                }
            }
        }
    }

    /**
     * 加载搜索框搜索到的集合
     * @param notesList
     */
    private void initGridView(List<Notes> notesList) {

        // Inside the listener notesList means the parameter, but every caller passes the shared
        // field, so row positions keep matching the list after later refills.
        mSearchedAdapter = new SearchedAdapter(this, notesList);
        mSearchedAdapter.setOnItemImageClickListener(new SearchedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter reports which child was tapped: the more icon opens the action popup
                // and the row layout opens the note.
                switch (view.getId()){
                    case R.id.iv_gengduo:
                        initPop_share(position);
                        break;
                    case R.id.searchallnote_layout:
                        //跳转到笔记详情界面
                        Intent intent = new Intent(SearchAllNoteActivity.this, LookNotesActivity.class);
                        // LookNotesActivity gets the note id, its book id and the book encoding;
                        // for server results that encoding is copied from a matching local book
                        // and may be unset.
                        intent.putExtra("notePageId",notesList.get(position).getNoteId());
                        intent.putExtra("noteBookId",notesList.get(position).getBookid());
                        intent.putExtra("noteBookEncoding",notesList.get(position).getBookEncoding());
                        startActivity(intent);
                        break;
                }
            }
        });
        rv_selected_list.setAdapter(mSearchedAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the search again whenever the screen comes back, such as after returning from
        // MoveNotesActivity, so the list reflects changes made elsewhere.
        if (NetWorkUtils.getNetIsConnect(this)) {
            searchNotesPresenter.getSearchNotesList(searchKey,"");
        }else {
            searchLocalNotes();
            if (mSearchedAdapter != null){
                showEmptyLayout(notesList);
                mSearchedAdapter.setNotesList(notesList);
                mSearchedAdapter.notifyDataSetChanged();
            }else {
                showEmptyLayout(notesList);
                initGridView(notesList);
            }
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                HexKeyboardUtil.closeInoutDecorView(this);
                finish();
                break;
            case R.id.tv_cancle_right:
                HexKeyboardUtil.closeInoutDecorView(this);
                // Clears the box, the key and the list and shows the empty layout; no search runs
                // until the user submits again.
                et_select_notebook.setText("");
                searchKey = "";
                notesList.clear();
                // No adapter yet while the first server search has not answered (or failed).
                if (mSearchedAdapter != null){
                    mSearchedAdapter.setNotesList(notesList);
                    mSearchedAdapter.notifyDataSetChanged();
                }
                showEmptyLayout(notesList);
                break;
        }
    }

    /**
     * 刷新界面
     * @param userBookId
     */
    private void refresh(String userBookId) {
        notesList.clear();
        // With an empty id every note of every local book is listed; otherwise the local search on
        // searchKey runs. The only caller passes searchKey after an offline delete, so a cleared
        // box shows all notes.
        if (TextUtils.isEmpty(userBookId)){
            List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
            for (int i = 0; i < notesBookList.size(); i++) {
                NotesBook notesBook = notesBookList.get(i);
                notesList.addAll(notesBook.getList());
            }
        }else {
            searchLocalNotes();
        }
        showEmptyLayout(notesList);
        // Assumes the adapter exists, which holds because a delete can only start from a row it is
        // showing.
        mSearchedAdapter.setNotesList(notesList);
        mSearchedAdapter.notifyDataSetChanged();
    }


    /**
     * 无笔记的样式
     * @param notesList
     */
    private void showEmptyLayout(List<Notes> notesList) {
        // A null list and an empty list both show the no-data view.
        if (notesList != null && notesList.size() != 0){
            rl_nodata.setVisibility(View.GONE);
        }else {
            rl_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化POP弹窗选择框
     */
    private void initPop_share(int position) {
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_button_share, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives touches and the back key; the window is dimmed to half
        // alpha here and set back to full alpha by the dismiss listener.
        popupWindow.setFocusable(true);
        setBackgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the searchallnote_layout view at the bottom, centred horizontally.
        popupWindow.showAtLocation((View) findViewById(R.id.searchallnote_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        //移动按钮
        contentView.findViewById(R.id.pop_rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchAllNoteActivity.this, MoveNotesActivity.class);
                // MoveNotesActivity gets the note id, book id and a "noteId-noteEncoding" string,
                // for example id 12 with encoding A3 gives "12-A3".
                intent.putExtra("noteId", notesList.get(position).getNoteId());
                intent.putExtra("bookId", notesList.get(position).getBookid());
                intent.putExtra("moveIdStr",notesList.get(position).getNoteId() + "-" + notesList.get(position).getNoteEncoding());
                startActivity(intent);
                List<Notes> list = new ArrayList<>();
                list.add(notesList.get(position));
                // The one-note list is posted as a sticky EventBus event, which stays available to
                // a subscriber registering after the post, and is also stored on the application
                // object.
                EventBus.getDefault().postSticky(new Event_MoveNotesList(list));
                EwriteApplication.getInstance().setList(list);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //删除按钮
        contentView.findViewById(R.id.pop_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm dialog opens first, then the popup closes, and its dismiss listener
                // restores the window alpha.
                showDialog_delete_one(position);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        //分享按钮
        contentView.findViewById(R.id.pop_rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online results carry the thumbnail URL; local ones the stored image bytes.
                if (NetWorkUtils.getNetIsConnect(SearchAllNoteActivity.this)) {
                    ShareUtil.showUMengShare(SearchAllNoteActivity.this, notesList.get(position).getUrlImg());
                } else {
                    ShareUtil.showUMengShare(SearchAllNoteActivity.this, PenSendMsgUtil.Bytes2Bimap(notesList.get(position).getImg()));
                }
            }
        });
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 显示删除单条数据的弹窗
     */
    public void showDialog_delete_one(int position) {
        final ConstomDialog mdialog = new ConstomDialog(this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    // Online, deleteNote gets the note id plus an array holding the row position,
                    // which comes back in deleteNoteSuccess. Offline, the delete is recorded under
                    // DELETE_NOTE with OutlineWorkManager, the local row is deleted and the list
                    // is rebuilt from the database.
                    if (NetWorkUtils.getNetIsConnect(SearchAllNoteActivity.this)) {
                        deleteNotePresenter.deleteNote(notesList.get(position).getNoteId(), new int[]{position});
                    }else {
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, notesList.get(position).getNoteId());
                        notesList.get(position).delete();
                        refresh(searchKey);
                    }
                }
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

    @Override
    public void getSearchNotesList(List<NotesListBean> notesListBeans) {
        notesList.clear();
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        for (int i = 0; i < notesListBeans.size(); i++) {
            NotesListBean bean = notesListBeans.get(i);
            Notes notes = new Notes();
            notes.setId(Long.parseLong(bean.getId()));
            notes.setNoteId(bean.getId());
            notes.setNoteEncoding(bean.getPagecode());
            notes.setBookid(bean.getFileid());
            for (int j = 0; j < notesBookList.size(); j++) {
                if (bean.getFileid().equals(notesBookList.get(j).getBookId())){
                    notes.setBookEncoding(notesBookList.get(j).getBookEncoding());
                }
            }
            notes.setName(bean.getTitle());
            notes.setPageid(bean.getPageid());
            notes.setTime(bean.getCtime());
            notes.setUrlImg(bean.getThumburl());
            notes.setLatesttime(bean.getLatesttime());
            notesList.add(notes);
        }

        if (mSearchedAdapter != null){
            showEmptyLayout(notesList);
            mSearchedAdapter.setNotesList(notesList);
            mSearchedAdapter.notifyDataSetChanged();
        }else {
            initGridView(notesList);
        }
    }

    @Override
    public void deleteNoteSuccess(String data, int[] pagePosition) {
        ToastUtil.showShortToast("删除成功");
        for (int i = 0; i < pagePosition.length; i++) {
            notesList.get(pagePosition[i]).delete();
        }
        // The server is searched again, so the list shows what it kept.
        searchNotesPresenter.getSearchNotesList(searchKey, "");
    }

    @PresenterVariable
    DeleteNotePresenter deleteNotePresenter;
}
