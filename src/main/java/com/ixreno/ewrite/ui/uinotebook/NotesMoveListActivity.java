/*
 * Shows the notes of the notebook toBookId in a grid and moves the notes of notebook bookId into
 * it when the save button is tapped. The intent extras give both ids and the moveIdStr list, and a
 * sticky Event_MoveNotesList supplies the Notes objects being moved. The list display always reads
 * the local LitePal tables through getNotesList. When online, GetNoteListPresenter first fetches
 * the server list and getNoteListSuccess syncs it into those tables. The move goes one of three
 * ways: each note is recreated through CreateNotePresenter, the whole list goes through
 * MoveNotesPresenter, or it is queued in OutlineWorkManager while the local books are updated at
 * once. A popup menu and a per-note bottom sheet add multi-select delete and move, single delete,
 * single move, share and display toggles.
 */
package com.ixreno.ewrite.ui.uinotebook;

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
import com.ixreno.ewrite.adapter.NotesAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.event.Event_MoveNotes;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.event.MoveToBookEvent;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uiconnectpen.ConnectPenActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteListPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.MoveNotesPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteListView;
import com.ixreno.ewrite.ui.uinotebook.view.MoveNotesView;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog;
import com.ixreno.ewrite.widget.HeaderGridView;
import com.ixreno.ewrite.widget.PopupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

@CreatePresenter(presenter = {GetNoteListPresenter.class, DeleteNotePresenter.class, MoveNotesPresenter.class, CreateNotePresenter.class})
public class NotesMoveListActivity extends BaseMvpActivity implements View.OnClickListener, GetNoteListView, DeleteNoteView, MoveNotesView, CreateNoteView {

    public static List<String> list;

    @PresenterVariable
    GetNoteListPresenter getNoteListPresenter;
    @PresenterVariable
    DeleteNotePresenter deleteNotePresenter;
    @PresenterVariable
    MoveNotesPresenter moveNotesPresenter;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;

    private boolean mShowTitle;
    private boolean mShowDay;
    private boolean mShowPoints;
    private boolean mShowPageCode;
    private PopupWindow mPopupWindow;
    // Null until initGridView builds it, and null again after onDestroy. onRefresh, onResume and
    // getNoteListSuccess test it to choose between building the grid and refreshing it.
    private NotesAdapter notesAdapter;
    // Reassigned on every getNotesList call. Adapter positions, deletID and the checked positions
    // all index into this list, so they are only valid until the next reload.
    private List<Notes> notesList;
    // bookId is the notebook the notes leave and toBookId the one they enter; the grid, refreshes
    // and deletes all work on toBookId.
    private String bookId;
    private String noteId;
    private String bookName;
    private String toBookId;
    // Comma-separated "noteId-pageCode" pairs, for example "12-A1,13-B2"; the save handler splits
    // it on "," and then on "-".
    private String moveIdStr;
    // Filled only by the sticky Event_MoveNotesList handler; the save handler and both success
    // callbacks iterate it.
    private List<Notes> moveNotesList;
    // Image bytes keyed by note encoding, stored before each createNote request so
    // createNoteSuccess can attach the image to the note it builds from the server reply.
    private Map<String, byte[]> tagNotes = new HashMap<>();
    // Position of the note last opened in LookNotesActivity; the Event_MoveNotes handler reads it
    // to pick which note to move.
    private int deletID;

    // Positions checked while the delete/move bar is visible. The popup entries replace it with a
    // fresh list and hand that list to the adapter.
    private List<Integer> mListhasSelect;

    private TextView text_delormove;
    private HeaderGridView gv_notebook_main;
    private RelativeLayout rl_nodata;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_save;
    private RelativeLayout pop_rl1_button;
    private RelativeLayout pop_rl2_button;
    private ImageView iv_botebook_right;
    private ImageView iv_hasselecet1;
    private ImageView iv_hasselecet2;
    private ImageView iv_hasselecet3;
    private ImageView iv_hasselecet4;
    private ImageView iv_hasselecet5;
    private LinearLayout ll_delete_button;
    // Written by the popup menu listener and read by the pop_rl1_button case in onClick; it is 0
    // until a menu entry sets it.
    private int mType_Move_or_Delete;// 0:删除；1:移动
    private TranslateAnimation showAnimout;
    private TranslateAnimation showAnimin;


    // Registering here makes EventBus deliver the pending sticky Event_MoveNotesList right away,
    // so moveNotesList is set as soon as the content view is requested. onDestroy undoes the
    // registration.
    @Override
    protected int getContentView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        EventBus.getDefault().register(this);
        return R.layout.activity_notesmove;
    }

    // The extras are read before the views are bound. iniView has to run before tv_title.setText
    // because iniView is where tv_title is looked up. initData runs last because it needs toBookId
    // and the grid view.
    @Override
    public void init() {
        mShowDay = true;
        mShowTitle = true;
        mShowPageCode = true;
        if (getIntent() != null) {
            bookId = getIntent().getStringExtra("bookId");
            bookName = getIntent().getStringExtra("bookName");
            noteId = getIntent().getStringExtra("noteId");
            toBookId = getIntent().getStringExtra("toBookId");
            moveIdStr = getIntent().getStringExtra("moveIdStr");

        }

        // iniType overwrites the three true defaults just set with the saved "showTitle",
        // "showDay" and "showPagecode" preferences.
        iniType();
        iniView();
        tv_title.setText(bookName);
        initData();
    }

    // Binds the views and listeners, builds the two slide animations and installs the save
    // handler. It also starts a new, empty selection list.
    private void iniView() {
        mListhasSelect = new ArrayList<>();

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        ll_delete_button = (LinearLayout) findViewById(R.id.ll_delete_button);
        gv_notebook_main = (HeaderGridView) findViewById(R.id.gv_notebook_main);

        iv_botebook_right = (ImageView) findViewById(R.id.iv_botebook_right);
        pop_rl1_button = (RelativeLayout) findViewById(R.id.pop_rl1_button);
        pop_rl2_button = (RelativeLayout) findViewById(R.id.pop_rl2_button);

        text_delormove = (TextView) findViewById(R.id.text_delormove);

        pop_rl1_button.setOnClickListener(this);
        iv_botebook_right.setOnClickListener(this);
        // The right icon shows the pen connection state: drawable lianjie when isHasconnect is
        // true, duankai otherwise. onResume repeats this check.
        if (EwriteApplication.getInstance().isHasconnect()) {
            iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
        } else {
            iv_botebook_right.setBackgroundResource(R.drawable.duankai);
        }
        pop_rl2_button.setOnClickListener(this);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // When online, the pull only starts a fetch, and the grid changes later in
        // getNoteListSuccess. When offline, the grid is reloaded from the local database straight
        // away.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWorkUtils.getNetIsConnect(NotesMoveListActivity.this)) {
                    getNoteListPresenter.getNoteList(toBookId);
                } else {
                    if (notesAdapter != null) {
                        refreshUI();
                    } else {
                        initGridView();
                    }
                }
                // The spinner is stopped right after the request is issued, without waiting for
                // the network reply.
                mRefreshLayout.setRefreshing(false);
            }
        });

        iv_back.setOnClickListener(this);

        //从有到无的动画
        showAnimout = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        // showAnimout moves a view from its own place down by its own height (relative Y 0 to 1),
        // and showAnimin plays the reverse. Both last 500 ms and are reused each time the
        // delete/move bar and the right icon swap places.
        showAnimout.setDuration(500);
        //从无到有的动画
        showAnimin = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
        showAnimin.setDuration(500);

        // The save handler picks its path from the network state and from the source book's upload
        // flag. Online with flag "0", every moved note is recreated in the target book. Online
        // with any other flag, the id list is sent to moveNotesNew. Offline, the move is queued
        // and both local books are edited here.
        tv_save.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {

                                           // Both queries load associations eagerly and take the
                                           // first row, so a NotesBook must exist for bookId and
                                           // for toBookId before save is tapped.
                                           NotesBook oldNotesBook = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0);
                                           // 从本地获取移动至笔记本
                                           NotesBook toNotesBook = DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).get(0);
                                           if (NetWorkUtils.getNetIsConnect(NotesMoveListActivity.this)) {
                                               // Each note in moveNotesList becomes one createNote
                                               // request carrying the target book's encoding, the
                                               // note's own encoding and name, its image written to
                                               // a file, its backdrop id and its points, with type
                                               // "new". Each reply comes back through
                                               // createNoteSuccess.
                                               if ("0".equals(oldNotesBook.getIsUpLoad())) {
                                                   for (int i=0;i<moveNotesList.size();i++){
                                                       Notes notes = moveNotesList.get(i);

                                                       // The bytes are stored before the request goes out
                                                       // so they are already present when the reply
                                                       // arrives.
                                                       tagNotes.put(notes.getNoteEncoding(), notes.getImg());
                                                       createNotePresenter.createNote(toNotesBook.getBookEncoding(),notes.getNoteEncoding(),notes.getName(),toBookId,
                                                               PenSendMsgUtil.bitmapToFile(PenSendMsgUtil.Bytes2Bimap(notes.getImg()), notes.getNoteEncoding()),
                                                               notes.getBackdropid(),notes.getPoints(),"new","");
                                                   }
                                               } else {

                                                   // For each "noteId-pageCode" pair, a page code
                                                   // already used as an encoding in the target book
                                                   // gets the current millisecond time appended. For
                                                   // example, with "12-A1,13-B2" and an existing "A1",
                                                   // the result is "12-A1" followed by the clock value,
                                                   // then ",13-B2".
                                                   String[] splitIDPs = moveIdStr.split(",");
                                                   List<Notes> toBooknotesList = toNotesBook.getNotesList();
                                                   // When the target book has no notes, nothing can
                                                   // clash and moveIdStr is sent unchanged.
                                                   if (toBooknotesList != null && toBooknotesList.size() > 0) {
                                                       String mNoteIdsAndPageCodesIsNotOnLine = "";
                                                       for (String splitIDPStr : splitIDPs) {
                                                           String[] splitIDP = splitIDPStr.split("-");
                                                           String pageCode = splitIDP[1];
                                                           for (Notes notes : toBooknotesList) {
                                                               if (notes.getNoteEncoding().equals(pageCode)) {
                                                                   pageCode = pageCode + System.currentTimeMillis();
                                                               }
                                                           }
                                                           // Each pair is added with a trailing comma, and the
                                                           // substring call below removes the last one.
                                                           mNoteIdsAndPageCodesIsNotOnLine = mNoteIdsAndPageCodesIsNotOnLine + splitIDP[0] + "-" + pageCode + ",";
                                                       }
                                                       moveNotesPresenter.moveNotesNew(String.valueOf(mNoteIdsAndPageCodesIsNotOnLine.substring(0, mNoteIdsAndPageCodesIsNotOnLine.length() - 1)),toBookId);
                                                   } else {
                                                       moveNotesPresenter.moveNotesNew(moveIdStr,toBookId);
                                                   }

                                               }

                                           } else {

                                               // The offline path rewrites page codes in the same
                                               // way. It then calls updataOutLineLabel and stores
                                               // the result under MOVE_NOTE with toBookId, so the
                                               // move can be sent later.
                                               String[] splitIDPs = moveIdStr.split(",");
                                               List<Notes> toBooknotesList = toNotesBook.getNotesList();
                                               if (toBooknotesList != null && toBooknotesList.size() > 0) {
                                                   String mNoteIdsAndPageCodesIsNotOnLine = "";
                                                   for (String splitIDPStr : splitIDPs) {
                                                       String[] splitIDP = splitIDPStr.split("-");
                                                       String pageCode = splitIDP[1];
                                                       for (Notes notes : toBooknotesList) {
                                                           if (notes.getNoteEncoding().equals(pageCode)) {
                                                               pageCode = pageCode + System.currentTimeMillis();
                                                           }
                                                       }
                                                       mNoteIdsAndPageCodesIsNotOnLine = mNoteIdsAndPageCodesIsNotOnLine + splitIDP[0] + "-" + pageCode + ",";
                                                   }
                                                   // The label is updated before the data is added, in
                                                   // both branches.
                                                   OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.MOVE_NOTE);
                                                   OutlineWorkManager.getInstance().addOutlineData(
                                                           OutlineWorkManager.MOVE_NOTE,
                                                           String.valueOf(mNoteIdsAndPageCodesIsNotOnLine.substring(0, mNoteIdsAndPageCodesIsNotOnLine.length() - 1)),toBookId);
                                               } else {
                                                   OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.MOVE_NOTE);
                                                   OutlineWorkManager.getInstance().addOutlineData(
                                                           OutlineWorkManager.MOVE_NOTE,
                                                           moveIdStr,toBookId);
                                               }



                                                // Local copy of the move. Every matching entry is
                                                // removed from the old book, its count is lowered
                                                // and the book is saved. Each moved note is then
                                                // added to the target, whose count rises. Counts are
                                                // stored as strings: moving two notes from a book
                                                // with "5" into one with "1" leaves "3" and "3".
                                                for (int i=0;i<moveNotesList.size();i++){
                                                    for (int j=0;j<oldNotesBook.getList().size();j++){
                                                        if (oldNotesBook.getList().get(j).getNoteId().equals(moveNotesList.get(i).getNoteId())){
                                                            oldNotesBook.getList().remove(j);
                                                            oldNotesBook.setCount(String.valueOf(Integer.parseInt(oldNotesBook.getCount())-1));
                                                            oldNotesBook.saveOrUpdate("bookId = ?", bookId);
                                                        }
                                                    }
                                                    toBooknotesList.add(moveNotesList.get(i));
                                                    toNotesBook.setList(toBooknotesList);
                                                    toNotesBook.setCount(String.valueOf(Integer.parseInt(toNotesBook.getCount())+1));
                                                }
                                                // Only the target book's save result decides between
                                                // the success toast, the MoveToBookEvent for
                                                // toBookId with finish(), and the failure toast.
                                                if (toNotesBook.saveOrUpdate("bookId = ?", toBookId)) {
                                                    Toast.makeText(NotesMoveListActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                                    EventBus.getDefault().post(new MoveToBookEvent(toBookId));
                                                    finish();
                                                } else {
                                                    ToastUtil.showShortToast("保存失败");
                                                }

                                               // Runs after either outcome and reloads the grid of
                                               // toBookId from the database.
                                               refreshUI();

                                           }

                                       }

                                   }
        );

    }

    // Because it is sticky, this handler receives the last posted Event_MoveNotesList even if that
    // event was posted before this activity registered.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void setNoData(Event_MoveNotesList event_MoveNotes) {

        moveNotesList = event_MoveNotes.getNotesList();

    }

    // When online, the grid is built only after the server list arrives in getNoteListSuccess;
    // when offline, it is built now from local data.
    private void initData() {
        if (NetWorkUtils.getNetIsConnect(this)) {
            getNoteListPresenter.getNoteList(toBookId);
        } else {
            initGridView();
        }
    }

    // Builds the adapter with the current display flags and toBookId, adds the header view and
    // attaches the click listener. The empty-state view is shown when the list is null or empty.
    private void initGridView() {
        notesList = getNotesList();
        if (notesList != null && notesList.size() != 0) {
            rl_nodata.setVisibility(View.GONE);
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
        }
        // mShowPoints is not assigned in this class, so the adapter gets its default value, false.
        notesAdapter = new NotesAdapter(this, notesList, mShowTitle, mShowDay, mShowPoints, mShowPageCode, false, toBookId);
        View headView_listview = LayoutInflater.from(this).inflate(R.layout.headview_listview, null);
        gv_notebook_main.addHeaderView(headView_listview);
        gv_notebook_main.setAdapter(notesAdapter);
        setAdapterOnclick(notesList);
    }

    // getNotesList also reassigns the notesList field, so the emptiness check below tests the list
    // that was just loaded. Unlike initGridView, this method also hides the grid when it is empty.
    private void refreshUI() {
        notesAdapter.setmList(getNotesList());
        if (notesList != null && notesList.size() != 0) {
            rl_nodata.setVisibility(View.GONE);
            gv_notebook_main.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.VISIBLE);
            gv_notebook_main.setVisibility(View.GONE);
        }
        notesAdapter.notifyDataSetChanged();
        setAdapterOnclick(notesList);
    }

    // Runs the same eager query up to three times. It returns the first matching notebook's note
    // list, or a new empty list when no NotesBook row has bookId equal to toBookId. The result is
    // stored in notesList as well.
    private List<Notes> getNotesList() {
        if (DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true) != null) {
            if (DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).size() > 0) {
                NotesBook notesBook = DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).get(0);
                notesList = notesBook.getList();
            } else {
                notesList = new ArrayList<>();
            }
        } else {
            notesList = new ArrayList<>();
        }
        return notesList;
    }

    // Runs every time the activity returns to the foreground, for example after LookNotesActivity
    // or MoveNotesActivity closes, so the pen icon and the note grid show the latest state.
    @Override
    protected void onResume() {
        super.onResume();
        // Guarded so the icon is only touched once iniView has bound it.
        if (iv_botebook_right != null) {
            if (EwriteApplication.getInstance().isHasconnect()) {
                iv_botebook_right.setBackgroundResource(R.drawable.lianjie);
            } else {
                iv_botebook_right.setBackgroundResource(R.drawable.duankai);
            }
        }
        if (NetWorkUtils.getNetIsConnect(this)) {
            getNoteListPresenter.getNoteList(toBookId);
        } else {
            if (notesAdapter != null) {
                refreshUI();
            } else {
                initGridView();
            }
        }
    }

    // Sets the three display checkmarks in a freshly inflated popup from the saved preferences. A
    // missing preference counts as "yes", so the checkmark is shown.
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

    // A preference counts as on only when it is the string "yes"; when it is missing, the "yes"
    // default turns the option on.
    private void iniType() {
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

    // Each call inflates a new menu and re-points iv_hasselecet1 to iv_hasselecet5 at its views.
    // That is why clearimageVisiable is called only after those lookups.
    private View getPopupWindowContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_content_layout, null);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters selection mode for deleting. Previous checks are cleared, in the adapter
                // and in mListhasSelect, and pop_rl1_button then acts on mType_Move_or_Delete.
                if (v.getId() == R.id.delete_many) {
                    mType_Move_or_Delete = 0;// 0:删除；1:移动
                    iv_hasselecet1.setVisibility(View.INVISIBLE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    iv_botebook_right.startAnimation(showAnimout);
                    iv_botebook_right.setVisibility(View.GONE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();

                    text_delormove.setText("删除");
                } else if (v.getId() == R.id.move_many) {
                    mType_Move_or_Delete = 1;
                    iv_hasselecet2.setVisibility(View.GONE);
                    iv_hasselecet1.setVisibility(View.GONE);
                    notesAdapter.updateShowP(true);
                    ll_delete_button.startAnimation(showAnimin);
                    ll_delete_button.setVisibility(View.VISIBLE);
                    iv_botebook_right.startAnimation(showAnimout);
                    iv_botebook_right.setVisibility(View.GONE);
                    notesAdapter.clearMListCheced(mListhasSelect = new ArrayList<Integer>());
                    notesAdapter.notifyDataSetChanged();
                    text_delormove.setText("移动");
                } else if (v.getId() == R.id.show_title) {
                    if (iv_hasselecet3.getVisibility() == View.VISIBLE) {
                        iv_hasselecet3.setVisibility(View.GONE);
                        SPUtils.put(NotesMoveListActivity.this, "showTitle", "no");
                        mShowTitle = false;
                    } else {
                        iv_hasselecet3.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesMoveListActivity.this, "showTitle", "yes");
                        mShowTitle = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_data) {
                    if (iv_hasselecet4.getVisibility() == View.VISIBLE) {
                        iv_hasselecet4.setVisibility(View.GONE);
                        SPUtils.put(NotesMoveListActivity.this, "showDay", "no");
                        mShowDay = false;
                    } else {
                        iv_hasselecet4.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesMoveListActivity.this, "showDay", "yes");
                        mShowDay = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.show_pagecode) {
                    if (iv_hasselecet5.getVisibility() == View.VISIBLE) {
                        iv_hasselecet5.setVisibility(View.GONE);
                        SPUtils.put(NotesMoveListActivity.this, "showPagecode", "no");
                        mShowPageCode = false;
                    } else {
                        iv_hasselecet5.setVisibility(View.VISIBLE);
                        SPUtils.put(NotesMoveListActivity.this, "showPagecode", "yes");
                        mShowPageCode = true;
                    }
                    notesAdapter.update(mShowTitle, mShowDay, mShowPageCode);
                    notesAdapter.notifyDataSetChanged();
                }
                // Every entry closes the menu, which also fires the dismiss listener that restores
                // the window alpha.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        };

        view.findViewById(R.id.delete_many).setOnClickListener(listener);
        view.findViewById(R.id.move_many).setOnClickListener(listener);
        view.findViewById(R.id.show_title).setOnClickListener(listener);
        view.findViewById(R.id.show_data).setOnClickListener(listener);
        view.findViewById(R.id.show_pagecode).setOnClickListener(listener);
        iv_hasselecet1 = (ImageView) view.findViewById(R.id.iv_hasselecet1);
        iv_hasselecet2 = (ImageView) view.findViewById(R.id.iv_hasselecet2);
        iv_hasselecet3 = (ImageView) view.findViewById(R.id.iv_hasselecet3);
        iv_hasselecet4 = (ImageView) view.findViewById(R.id.iv_hasselecet4);
        iv_hasselecet5 = (ImageView) view.findViewById(R.id.iv_hasselecet5);
        // The paste entries and their divider are hidden in this screen's copy of the menu.
        view.findViewById(R.id.line1).setVisibility(View.GONE);
        view.findViewById(R.id.menu_title_paste).setVisibility(View.GONE);
        view.findViewById(R.id.menu_item_paste).setVisibility(View.GONE);
        clearimageVisiable();
        return view;
    }

    // A tap on the iv_gengduo icon opens the per-note bottom sheet. While the delete/move bar is
    // visible, a tap on the note body toggles its position in the selection. Otherwise the tap
    // opens LookNotesActivity and records the position in deletID.
    private void setAdapterOnclick(final List<Notes> notesLists) {
        notesAdapter.setOnItemImageClickListener(new NotesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Notes notes) {
                if (view.getId() == R.id.iv_gengduo) {
                    initPop_share(position);
                } else if (view.getId() == R.id.rl_notes) {
                    if (ll_delete_button.getVisibility() == View.VISIBLE) {
                        // Toggling example: with [2, 5] selected, tapping 5 leaves [2] and tapping
                        // 7 gives [2, 5, 7]. remove(i) removes by index, not by value.
                        if (mListhasSelect.contains(position)) {
                            for (int i = 0; i < mListhasSelect.size(); i++) {
                                if (mListhasSelect.get(i) == position) {
                                    mListhasSelect.remove(i);
                                }
                            }
                        } else {
                            mListhasSelect.add(position);
                        }
                        notesAdapter.setHasChecked(mListhasSelect);
                        notesAdapter.notifyDataSetChanged();
                    } else {
                        // The viewer gets the displayed book's id, not the note's own bookid,
                        // together with the note id and the note's book encoding.
                        Intent intent = new Intent(NotesMoveListActivity.this, LookNotesActivity.class);
                        intent.putExtra("noteBookId", toBookId);
                        intent.putExtra("notePageId", notes.getNoteId());
                        intent.putExtra("noteBookEncoding", notes.getBookEncoding());
                        deletID = position;
                        startActivity(intent);
                    }
                }

            }
        });
    }

    // Builds a focusable, wrap-content menu and dims the window to half alpha while it is shown.
    // Dismissing the menu restores full alpha and reattaches the item listener using a fresh list
    // from getNotesList.
    private void showPopupWindow(View anchor) {
        View contentView = getPopupWindowContentView();
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundAlpha(0.5f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
                setAdapterOnclick(getNotesList());
            }
        });
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = PopupWindowUtil.calculatePopWindowPos(anchor, contentView);
        // calculatePopWindowPos gives an x,y pair for the anchor. The x value is moved 60 pixels
        // left before the pair is used as top-left offsets with START|TOP gravity.
        location[0] -= 60;
        mPopupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, location[0], location[1]);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }


    // Bottom sheet for the note at position, full width and anchored to the bottom of ll_main.
    // Each action reads notesList.get(position), so it works on the list as it was when the sheet
    // opened.
    private void initPop_share(final int position) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.pop_button_share, null, false);
        final PopupWindow window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        setBackgroundAlpha(0.5f);
        // 设置popWindow的显示和消失动画
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        // Hands one note to MoveNotesActivity, both as the noteId extra and as a one-element list
        // stored in EwriteApplication.
        menuView.findViewById(R.id.pop_rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移动笔记
                Intent intent = new Intent(NotesMoveListActivity.this, MoveNotesActivity.class);
                intent.putExtra("noteId", notesList.get(position).getNoteId());

                startActivity(intent);
                List<Notes> notesMoveOne = new ArrayList();
                notesMoveOne.add(notesList.get(position));
                EwriteApplication.getInstance().setList(notesMoveOne);
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        // Closes the sheet while the confirmation dialog stays open.
        menuView.findViewById(R.id.pop_rl2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog_delete_one(position);
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        // When online, the note's server thumbnail URL is shared; when offline, the stored image
        // bytes are decoded into a bitmap and shared instead.
        menuView.findViewById(R.id.pop_rl3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.getNetIsConnect(NotesMoveListActivity.this)) {
                    //联网状态分享
                    ShareUtil.showUMengShare(NotesMoveListActivity.this, notesList.get(position).getUrlImg());
                } else {
                    //不在联网状态分享图片
                    ShareUtil.showUMengShare(NotesMoveListActivity.this, PenSendMsgUtil.Bytes2Bimap(notesList.get(position).getImg()));
                }
            }
        });
    }

    // Confirmation dialog for deleting one note. The upload flag is read from the note's own
    // notebook. If the flag is "1" and the device is online, the server delete is sent with
    // position p wrapped in an array. If the flag is "1" and the device is offline, the delete is
    // queued and the local row removed at once. For any other flag, only the local row is removed.
    public void showDialog_delete_one(final int p) {

        final ConstomDialog mdialog = new ConstomDialog(this);
        mdialog.setTv("笔记删除后将不能恢复" + "\n" + "确认删除吗？");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    // Only runs while the dialog is still showing, and the dialog is dismissed in
                    // every case.
                    if ("1".equals(DataSupport.where("bookId = ?", notesList.get(p).getBookid()).find(NotesBook.class, true).get(0).getIsUpLoad())) {
                        if (NetWorkUtils.getNetIsConnect(NotesMoveListActivity.this)) {
                            deleteNotePresenter.deleteNote(notesList.get(p).getNoteId(), new int[]{p});
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, notesList.get(p).getNoteId());
                            notesList.get(p).delete();
                            refreshUI();
                        }
                    } else {
                        notesList.get(p).delete();
                        refreshUI();
                    }

                }
                mdialog.dismiss();
            }
        });
        mdialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog != null) {
                    if (mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                }
            }
        });
        mdialog.show();
    }

    // Handles the back icon, the right icon, and the two buttons of the delete/move bar.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Creating a note requires a connected pen; without one, the pen connection screen
            // opens instead. The new-note screen gets bookId under the key "bookid".
            case R.id.iv_botebook_right:
                if (EwriteApplication.getInstance().isHasconnect()) {
                    Intent intentCreate = new Intent(this, CreateNotesActivity.class);
                    intentCreate.putExtra("bookid", bookId);
                    startActivity(intentCreate);
                } else {
                    startActivity(new Intent(this, ConnectPenActivity.class));
                }
                break;
            // The checked positions index notesList. All selected notes are deleted before
            // refreshUI reloads the list, so the positions stay valid during the loop. As for one
            // note, an uploaded book's notes are deleted on the server first when online (the
            // local rows go in deleteNoteSuccess), and the delete is queued under code 8 offline.
            case R.id.pop_rl1_button:
                if (mType_Move_or_Delete == 0) {
                    // 删除多个笔记

                    List<Integer> mListhasSelect = notesAdapter.getHasChecked();
                    ll_delete_button.startAnimation(showAnimout);
                    ll_delete_button.setVisibility(View.GONE);
                    iv_botebook_right.startAnimation(showAnimin);
                    iv_botebook_right.setVisibility(View.VISIBLE);
                    notesAdapter.updateShowP(false);
                    String deleteIds = "";
                    // deletePositions holds the same positions as the checked list so
                    // deleteNoteSuccess can delete those rows later. For positions [0, 2] with
                    // note ids 11 and 13, deleteIds becomes "11,13," with a trailing comma.
                    int[] deletePositions = new int[mListhasSelect.size()];
                    for (int i = 0; i < mListhasSelect.size(); i++) {
                        deletePositions[i] = mListhasSelect.get(i);
                        deleteIds = deleteIds + notesList.get(mListhasSelect.get(i)).getNoteId() + ",";
                    }
                    // The upload flag comes from the displayed book. When online, the break skips
                    // the local delete loop and the toast below.
                    if ("1".equals(DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).get(0).getIsUpLoad())) {
                        if (NetWorkUtils.getNetIsConnect(this)) {
                            deleteNotePresenter.deleteNote(deleteIds, deletePositions);
                            break;
                        }
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, deleteIds);
                    }
                    for (int i = 0; i < mListhasSelect.size(); i++) {
                        notesList.get(mListhasSelect.get(i)).delete();
                    }
                    refreshUI();
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 将多个笔记移动至另一本笔记

                    List<Integer> mListhasSelect = notesAdapter.getHasChecked();
                    // The move path only collects the checked notes, stores them in
                    // EwriteApplication and opens MoveNotesActivity. No extras are passed, and
                    // nothing changes in the database here.
                    ll_delete_button.startAnimation(showAnimout);
                    ll_delete_button.setVisibility(View.GONE);
                    iv_botebook_right.startAnimation(showAnimin);
                    iv_botebook_right.setVisibility(View.VISIBLE);
                    notesAdapter.updateShowP(false);
                    List<Notes> notesMoveList = new ArrayList<Notes>();
                    for (int i = 0; i < mListhasSelect.size(); i++) {
                        notesMoveList.add(notesList.get(mListhasSelect.get(i)));
                    }
                    EwriteApplication.getInstance().setList(notesMoveList);

                    Intent intent = new Intent(NotesMoveListActivity.this, MoveNotesActivity.class);
                    startActivity(intent);
                }
                break;
            // Leaves selection mode without sending anything. The adapter's checked list is
            // cleared the next time a menu entry re-enters the mode.
            case R.id.pop_rl2_button:
                ll_delete_button.startAnimation(showAnimout);
                ll_delete_button.setVisibility(View.GONE);
                iv_botebook_right.startAnimation(showAnimin);
                iv_botebook_right.setVisibility(View.VISIBLE);
                notesAdapter.updateShowP(false);

                break;
        }
    }

    // The isRegistered check avoids an unregister call when the activity is not registered.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        notesAdapter = null;
    }

    // Not sticky, so only events posted while this activity is registered arrive. It moves the
    // note at deletID by the same handover that the single-move action uses.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setNoData(Event_MoveNotes event_moveto) {

        Intent intent = new Intent(NotesMoveListActivity.this, MoveNotesActivity.class);
        startActivity(intent);

        List<Notes> eventNotesList = new ArrayList<>();

        eventNotesList.add(notesList.get(deletID));

        EwriteApplication.getInstance().setList(eventNotesList);
    }

    // The server list is written into the local tables for toBookId first, so the grid always
    // reads local data, whether it came from the network or was already stored.
    @Override
    public void getNoteListSuccess(List<NotesListBean> netNotesListBeenList) {

        SyncDataManager.getInstance().syncNoteListData(netNotesListBeenList, toBookId);
        if (notesAdapter != null) {
            refreshUI();
        } else {
            initGridView();
        }
    }

    // The positions index notesList as it was when the request was made. The local rows are
    // removed before refreshUI reloads the list, so the indexes still point at the same notes.
    @Override
    public void deleteNoteSuccess(String notesId, int[] position) {


        ToastUtil.showShortToast("删除成功");

        for (int i = 0; i < position.length; i++) {

            notesList.get(position[i]).delete();
        }

        refreshUI();
    }

    // Repeats the offline local update after the server move succeeds. The target book is saved
    // after each append, and each matching old entry is removed with its count lowered. It then
    // posts MoveToBookEvent and closes the screen.
    @Override
    public void moveNotesSuccess(String moveNoteBookId) {
        ToastUtil.showShortToast("移动成功");

        NotesBook oldNotesBook = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0);
        // 从本地获取移动至笔记本
        NotesBook toNotesBook = DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).get(0);

        // Example: moving two notes from a book counting "4" into one counting "0" leaves the
        // counts at "2" and "2".
        for (int i=0;i<moveNotesList.size();i++){
            List<Notes> toNotesList = toNotesBook.getList();
            toNotesList.add(moveNotesList.get(i));
            toNotesBook.setList(toNotesList);
            toNotesBook.setCount(String.valueOf(Integer.parseInt(toNotesBook.getCount())+1));
            toNotesBook.saveOrUpdate("bookId = ?", toBookId);
            for (int j=0;j<oldNotesBook.getList().size();j++){
                if (oldNotesBook.getList().get(j).getNoteId().equals(moveNotesList.get(i).getNoteId())){
                    oldNotesBook.getList().remove(j);
                    oldNotesBook.setCount(String.valueOf(Integer.parseInt(oldNotesBook.getCount())-1));
                    oldNotesBook.saveOrUpdate("bookId = ?", bookId);
                }
            }
        }
        EventBus.getDefault().post(new MoveToBookEvent(toBookId));
        finish();

    }

    // Builds a local Notes row from the server reply. The pageCode argument becomes its encoding
    // and its upload flag is "1". The row is saved and appended to the target book, whose count
    // goes up by one.
    @Override
    public void createNoteSuccess(NetNoteBean netNotesListBean,String type,String backdropid,String backdrop,String bookEncoding,String pageCode) {

        ToastUtil.showShortToast("移动成功");

        Notes notes = new Notes();
        notes.setNoteId(netNotesListBean.getId());
        notes.setNoteEncoding(pageCode);
        notes.setName(netNotesListBean.getTitle());
        notes.setPageid(netNotesListBean.getPageid());
        notes.setBookid(netNotesListBean.getFileid());
        notes.setBookEncoding(bookEncoding);
        notes.setIsUpload("1");
        notes.setFlagList(new ArrayList<>());
        notes.setUrlImg(netNotesListBean.getThumburl());

        // The image is looked up by the pagecode in the server reply. It matches tagNotes only
        // when that pagecode equals the encoding stored in the save handler, and otherwise the
        // image is null.
        notes.setImg(tagNotes.get(netNotesListBean.getPagecode()));

        notes.setTime(netNotesListBean.getCtime());
        notes.setPoints(netNotesListBean.getShrink());
        notes.setBackdropid(netNotesListBean.getBackdropid());
        notes.setBackdrop(netNotesListBean.getBackdrop());
        notes.save();

        NotesBook toNotesBook = DataSupport.where("bookId = ?", toBookId).find(NotesBook.class, true).get(0);
        List<Notes> toNotesList = toNotesBook.getList();
        toNotesList.add(notes);
        toNotesBook.setList(toNotesList);
        toNotesBook.setCount(String.valueOf(Integer.parseInt(toNotesBook.getCount())+1));
        toNotesBook.saveOrUpdate("bookId = ?", toBookId);

        // Removes every note in moveNotesList from the old book, lowering its count once per
        // removal, and then posts MoveToBookEvent for toBookId and finishes.
        NotesBook oldNotesBook = DataSupport.where("bookId = ?", bookId).find(NotesBook.class, true).get(0);
        for (int i=0;i<moveNotesList.size();i++){
            for (int j=0;j<oldNotesBook.getList().size();j++){
                if (oldNotesBook.getList().get(j).getNoteId().equals(moveNotesList.get(i).getNoteId())){
                    oldNotesBook.getList().remove(j);
                    oldNotesBook.setCount(String.valueOf(Integer.parseInt(oldNotesBook.getCount())-1));
                    oldNotesBook.saveOrUpdate("bookId = ?", bookId);
                }
            }
        }
        EventBus.getDefault().post(new MoveToBookEvent(toBookId));
        finish();
    }
}
