/*
 * Lets the user pick a destination notebook for moving notes: a two-column grid shows the locally
 * stored notebooks, with a placeholder entry at position 0 that opens a dialog for creating a new
 * notebook. The grid is always rebuilt from LitePalUtils' local store. When the device is online,
 * the activity first asks GetNoteBookListPresenter for the server list, and getNoteBookListSuccess
 * syncs that list into local storage before the rebuild. Picking a real notebook forwards the
 * source ids and the target's id, name and encoding to NotesMoveListActivity, and any result from
 * that request finishes this screen. A new notebook is created through CreateNoteBookPresenter
 * when online, or queued with OutlineWorkManager and saved locally when offline.
 */
package com.ixreno.ewrite.ui.uinotebook;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.MoveNotesAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteBookListPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBookListView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@CreatePresenter(presenter = {CreateNoteBookPresenter.class, GetNoteBookListPresenter.class})
public class MoveNotesActivity extends BaseMvpActivity implements View.OnClickListener, GetNoteBookListView, CreateNoteBookView {

    // Request code for NotesMoveListActivity; onActivityResult finishes this activity on it
    // whatever the resultCode.
    public static final int MOVE_NOTE = 0x01;

    private ImageView iv_back;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv_selected_list;
    private MoveNotesAdapter mMoveNotesAdapter;
    // bookId, noteId and moveIdStr come from the launching intent in initData and are passed on
    // unchanged with each click; an absent extra leaves the field null.
    private String bookId;
    private String noteId;
    // Sent through String.valueOf, so a null moveIdStr reaches NotesMoveListActivity as the text
    // "null".
    private String moveIdStr;
    // Local notebooks with the placeholder inserted at index 0, so adapter position p corresponds
    // to stored notebook p-1.
    private List<NotesBook> booklist;
    @PresenterVariable
    GetNoteBookListPresenter getNoteBookListPresenter;
    @PresenterVariable
    CreateNoteBookPresenter createNoteBookPresenter;

    @Override
    public void init() {
        // Views must be looked up first, since the layout manager and adapter are set on
        // rv_selected_list right after.
        initview();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        rv_selected_list.setLayoutManager(gridLayoutManager);
        // Builds the grid from local data straight away, so something is shown before any network
        // reply arrives.
        initRecycleView();
        initData();
    }

    private void initData() {
        bookId = getIntent().getStringExtra("bookId");
        noteId = getIntent().getStringExtra("noteId");
        moveIdStr = getIntent().getStringExtra("moveIdStr");
        // Online, the list is rebuilt later in getNoteBookListSuccess; offline, it is rebuilt from
        // local data only.
        if (NetWorkUtils.getNetIsConnect(MoveNotesActivity.this)) {
            getNoteBookListPresenter.getNoteBookList();
        } else {
            initRecycleView();
        }


    }

    private void initRecycleView() {
        booklist = LitePalUtils.getInstance().findNotesBookList();
        // Placeholder entry at position 0 opens the "create notebook" dialog
        NotesBook noteBook = new NotesBook();
        // Fills the placeholder with a fixed name, unlocked flag "0", an empty list, a
        // yyyyMMddHHmmss timestamp encoding and id 0, so it carries non-null values like a stored
        // notebook.
        noteBook.setName("FFFF");
        noteBook.setIsLock("0");
        noteBook.setList(new ArrayList<>());
        noteBook.setBookEncoding(DateUtil.getDateToString("yyyyMMddHHmmss"));
        noteBook.setId(0L);
        // Inserting at the front shifts every stored notebook down by one position, which the
        // click handler undoes with position - 1.
        booklist.add(0, noteBook);
        mMoveNotesAdapter = new MoveNotesAdapter(R.layout.item_movenotes, booklist);
        rv_selected_list.setAdapter(mMoveNotesAdapter);
        mMoveNotesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the placeholder. Any other position re-queries the local list and
                // uses index position - 1; for example, tapping position 3 picks the third stored
                // notebook, at index 2.
                if (position == 0) {
                    showDialog_rename();
                } else {
                    Intent intent = new Intent(MoveNotesActivity.this, NotesMoveListActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("toBookId", LitePalUtils.getInstance().findNotesBookList().get(position - 1).getBookId());
                    intent.putExtra("bookName", LitePalUtils.getInstance().findNotesBookList().get(position-1).getName());
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("moveIdStr", String.valueOf(moveIdStr));
                    // The target notebook's encoding is kept on the application object so it is
                    // available outside this intent.
                    EwriteApplication.getInstance().setToId(LitePalUtils.getInstance().findNotesBookList().get(position -1).getBookEncoding());
                    // Started for a result so that onActivityResult can close this picker once the
                    // move screen returns.
                    startActivityForResult(intent, MOVE_NOTE);
                }
            }
        });
    }

    // Builds the same placeholder-first list as initRecycleView but hands it to the existing
    // adapter instead of creating one, so it needs mMoveNotesAdapter to be non-null. The click
    // listener is reattached with identical behaviour.
    private void reflshListUI() {
        booklist = LitePalUtils.getInstance().findNotesBookList();
        NotesBook noteBook = new NotesBook();
        noteBook.setName("FFFF");
        noteBook.setIsLock("0");
        noteBook.setList(new ArrayList<>());
        noteBook.setBookEncoding(DateUtil.getDateToString("yyyyMMddHHmmss"));
        noteBook.setId(0L);
        booklist.add(0, noteBook);
        mMoveNotesAdapter.setmList(booklist);
        mMoveNotesAdapter.setNewData(booklist);
        mMoveNotesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position == 0) {
                    showDialog_rename();
                } else {
                    Intent intent = new Intent(MoveNotesActivity.this, NotesMoveListActivity.class);
                    intent.putExtra("bookId", bookId);
                    intent.putExtra("toBookId", LitePalUtils.getInstance().findNotesBookList().get(position - 1).getBookId());
                    intent.putExtra("bookName", LitePalUtils.getInstance().findNotesBookList().get(position-1).getName());
                    intent.putExtra("noteId", noteId);
                    intent.putExtra("moveIdStr", String.valueOf(moveIdStr));
                    EwriteApplication.getInstance().setToId(LitePalUtils.getInstance().findNotesBookList().get(position - 1).getBookEncoding());
                    startActivityForResult(intent, MOVE_NOTE);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes every time the activity comes to the foreground, so notebooks created or moved
        // elsewhere show up on return.
        if (NetWorkUtils.getNetIsConnect(MoveNotesActivity.this)) {
            getNoteBookListPresenter.getNoteBookList();
        } else {
            // The null check chooses between updating the existing adapter and creating one, since
            // reflshListUI dereferences mMoveNotesAdapter and onDestroy clears it.
            if (mMoveNotesAdapter != null) {
                reflshListUI();
            } else {
                initRecycleView();
            }
        }

    }

    private void initview() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rv_selected_list = (RecyclerView) findViewById(R.id.rv_selected_list);

        iv_back.setOnClickListener(this);
        // Pull-to-refresh follows the same online/offline branching as onResume.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWorkUtils.getNetIsConnect(MoveNotesActivity.this)) {
                    getNoteBookListPresenter.getNoteBookList();
                } else {
                    if (mMoveNotesAdapter != null) {
                        reflshListUI();
                    } else {
                        initRecycleView();
                    }
                }
                // Stops the spinner as soon as the request is sent or the local rebuild finishes,
                // not when a server reply arrives.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    // Shows the text dialog used to create a notebook from the placeholder entry. The confirm
    // listener checks the name, then creates it online or offline.
    public void showDialog_rename() {
        final ConstomDialog_Edittext renameNoteBookDialog = new ConstomDialog_Edittext(this);
        renameNoteBookDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (renameNoteBookDialog.isShowing()) {
                    // An empty name or one over 20 characters shows a toast and returns, leaving
                    // the dialog open. For example, a 21-character name is rejected, while 1 to 20
                    // characters pass.
                    if (renameNoteBookDialog.getText().toString().length() > 20 || renameNoteBookDialog.getText().toString().equals("")) {
                        Toast.makeText(MoveNotesActivity.this, "请输入1~20个字符", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (NetWorkUtils.getNetIsConnect(MoveNotesActivity.this)) {
                            // Online path: sends create_model "1", a fresh timestamp as the book
                            // encoding, an empty note encoding, sync_type from SPUtils (default
                            // "1") and note count "0". The list is refreshed in
                            // createNoteBookSuccess.
                            createNoteBookPresenter.ceateNoteBook(renameNoteBookDialog.getText().toString(), "1", DateUtil.getDateToString("yyyyMMddHHmmss"), "", String.valueOf(SPUtils.get(MoveNotesActivity.this, "sync_type", "1")), "0");

                        } else {
                            // Offline path: one timestamp serves as the queued record's key and as
                            // the local bookId and encoding, so the pending request and the local
                            // row share the same value.
                            String dateToString = DateUtil.getDateToString("yyyyMMddHHmmss");
                            // Records a pending CREATE_NOTEBOOK operation with OutlineWorkManager,
                            // then queues its data.
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTEBOOK);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTEBOOK,renameNoteBookDialog.getText().toString(),"1",dateToString,String.valueOf(SPUtils.get(MoveNotesActivity.this, "sync_type", "1")),dateToString);
                            NotesBook notesBook = new NotesBook();
                            notesBook.setBookId(dateToString);
                            notesBook.setBookEncoding(dateToString);
                            notesBook.setName(renameNoteBookDialog.getText().toString());
                            notesBook.setIsLock("0");
                            notesBook.setCreate_model("1");
                            notesBook.setIsUpLoad(String.valueOf(SPUtils.get(MoveNotesActivity.this, "sync_type", "1")));
                            notesBook.setCount("0");
                            notesBook.save();
                            LitePalUtils.getInstance().saveNotesBook(notesBook);
                            // Refreshes at once, because offline there is no server reply to
                            // trigger it.
                            reflshListUI();
                        }
                    }
                    // Reached only after the name passed validation, on either path.
                    renameNoteBookDialog.dismiss();
                }
            }
        });
        renameNoteBookDialog.getText();
        // The cancel button only dismisses the dialog; nothing is created.
        renameNoteBookDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (renameNoteBookDialog != null && renameNoteBookDialog.isShowing()) {
                    renameNoteBookDialog.dismiss();
                }
            }
        });

        renameNoteBookDialog.show();
    }

    private void setAdapterOnclick() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for MOVE_NOTE closes the picker, whether or not a move happened.
        switch (requestCode) {
            case MOVE_NOTE:
                finish();
                break;
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_move_notes;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes any later callback take the initRecycleView branch.
        mMoveNotesAdapter = null;
    }

    @Override
    public void createNoteBookSuccess(NetNoteBookBean bean, String noteEncoding) {
        NotesBook notesBook = new NotesBook();
        notesBook.setId(Long.parseLong(bean.getId()));
        notesBook.setBookId(bean.getId());
        notesBook.setBookEncoding(bean.getBookcoding());
        notesBook.setName(bean.getTitle());
        notesBook.setIsLock(bean.getSwitchX());
        notesBook.setCreate_model(bean.getPhysics());
        notesBook.setIsUpLoad(bean.getUnpload());
        notesBook.setCount("0");
        notesBook.save();
        LitePalUtils.getInstance().saveNotesBook(notesBook);
        reflshListUI();
    }

    @Override
    public void getNoteBookListSuccess(List<NetNoteBookBean> netNoteBookBeanList) {
        SyncDataManager.getInstance().syncNoteBookListData(netNoteBookBeanList);
        if (mMoveNotesAdapter != null) {
            reflshListUI();
        } else {
            initRecycleView();
        }
    }
}
