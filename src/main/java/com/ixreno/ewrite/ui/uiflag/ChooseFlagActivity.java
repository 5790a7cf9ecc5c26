/*
 * Lets the user pick tags for one note and create new tags, keeping the choice in the local
 * LitePal database and, when the notebook is uploaded and the network is up, on the server. On
 * start it finds the note inside its notebook, then either asks the server for the tag list or
 * reads the local list. The server path runs getFlagList and then getNoteFlag before the list view
 * is built. The shared list listFlagBean holds every tag, and its open flag marks a tag as chosen;
 * taps in the list and on chips flip that flag, save it, and copy the chosen names into the note
 * through setNoteFlagList. Saving sends the chosen ids to the server or queues them offline, and
 * the screen closes once the note is stored or the server confirms.
 */
package com.ixreno.ewrite.ui.uiflag;

import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.FlagsListsAdapter;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uiflag.presenter.CreateFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.GetFlagListPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.NoteChooseFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.view.CreateFlagView;
import com.ixreno.ewrite.ui.uiflag.view.GetFlagListView;
import com.ixreno.ewrite.ui.uiflag.view.NoteChooseFlagView;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteFlagPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteFlagView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 标签列表页添加编辑标签
 */

@CreatePresenter(presenter = {CreateFlagPresenter.class, GetFlagListPresenter.class,
        NoteChooseFlagPresenter.class, GetNoteFlagPresenter.class})
public class ChooseFlagActivity extends BaseMvpActivity implements View.OnClickListener, CreateFlagView, GetFlagListView, NoteChooseFlagView, GetNoteFlagView {
    private RecyclerView rv_flag_list;
    private List<FlagBean> listFlagBean;
    // The note being edited, found by id in the notebook's note list; its flag list holds tag
    // names, not ids, and is what the chip row mirrors.
    private Notes note;
    // Names of the chosen tags as last collected by addFlags or setNoteFlagList; chooseFlag writes
    // this list into the note when the server confirms.
    private ArrayList<String> chooseFlagName;
    private RelativeLayout rl_nodata;
    private String noteBookId;
    private String notePageId;
    @PresenterVariable
    CreateFlagPresenter createFlagPresenter;
    @PresenterVariable
    GetFlagListPresenter getFlagListPresenter;
    @PresenterVariable
    NoteChooseFlagPresenter noteChooseFlagPresenter;
    @PresenterVariable
    GetNoteFlagPresenter getNoteFlagPresenter;
    private ImageView iv_back;
    // Set only when Save creates a new tag online, so createFlagSuccess goes on to send the note's
    // tag choice once the tag exists.
    private boolean isSaveFlag = false;
    private TextView tv_save;
    private SwipeRefreshLayout refreshLayout;
    private EditText et_create_flag;
    private TextView tv_create_flag;
    // Null until initRecycleView runs; the refresh paths test it to choose between building the
    // list and just rebinding it.
    private FlagsListsAdapter mMoveNotesAdapter;
    // Chip row for chosen tags; each child is a TextView whose text is a tag name, and that text
    // is what the code uses to find and remove chips.
    private FlexboxLayout rl_haschecked;

    @Override
    protected int getContentView() {
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has a text
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return R.layout.activity_choose_flag;
    }

    @Override
    public void init() {
        // Data comes first because offline initData already builds the recycler view, while
        // initView only wires listeners.
        initData();
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_save = findViewById(R.id.tv_save);
        refreshLayout = findViewById(R.id.refreshLayout);
        et_create_flag = findViewById(R.id.et_create_flag);
        tv_create_flag = findViewById(R.id.tv_create_flag);
        tv_save.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_create_flag.setOnClickListener(this);
        // Online, pull-to-refresh restarts the server chain; offline, it rebinds from the local
        // table, or builds the list if no adapter exists yet. The spinner is stopped at once, not
        // when the server answers.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetWorkUtils.getNetIsConnect(ChooseFlagActivity.this)) {
                    getFlagListPresenter.getFlagList();
                } else {
                    if (mMoveNotesAdapter != null) {
                        refreshUI();
                    } else {
                        initRecycleView();
                    }
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            noteBookId = getIntent().getStringExtra("noteBookId");
            notePageId = getIntent().getStringExtra("notePageId");
            // Loads the notebook with its associated notes and takes the first match; get(0) needs
            // at least one notebook with this id.
            List<Notes> list = DataSupport.where("bookId = ?", noteBookId).find(NotesBook.class, true).get(0).getList();
            // Linear search for the note with the given page id; note stays null if none matches.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getNoteId().equals(notePageId)) {
                    note = list.get(i);
                    break;
                }
            }
        }

        // Online, the tag list comes from the server and the view is built later in getNoteFlag;
        // offline, it is built here from the local table.
        if (NetWorkUtils.getNetIsConnect(this)) {
            getFlagListPresenter.getFlagList();
        } else {

            listFlagBean = LitePalUtils.getInstance().findFlagBeanList();

            // Every open flag is cleared first so the selection starts blank, then tags named in
            // the note's flag list are reopened. Each change is written back by name, and the
            // whole list is saved again on each pass.
            for (int i = 0; i < listFlagBean.size(); i++) {
                listFlagBean.get(i).setOpen(false);

                listFlagBean.get(i).saveOrUpdate("name = ?", listFlagBean.get(i).getName());

                LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
            }

            // Matching is by name: with note tags ["work"] and local tags work and home, only work
            // ends up open.
            for (int i = 0; i < listFlagBean.size(); i++) {
                if (note.getFlagList() != null) {
                    for (int j = 0; j < note.getFlagList().size(); j++) {
                        if (listFlagBean.get(i).getName().equals(note.getFlagList().get(j))) {
                            listFlagBean.get(i).setOpen(true);

                            listFlagBean.get(i).saveOrUpdate("name = ?", listFlagBean.get(i).getName());
                            LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                        }
                    }
                }
            }
            initRecycleView();
        }
    }

    // Builds a single-column list over listFlagBean and shows the placeholder when it is empty;
    // setAdapterOnclick then draws the chips and sets the item click handler.
    private void initRecycleView() {
        rv_flag_list = findViewById(R.id.rv_flag_list);
        rl_nodata = findViewById(R.id.rl_nodata);
        rl_haschecked = findViewById(R.id.rl_haschecked);

        GridLayoutManager manager = new GridLayoutManager(this, 1);
        rv_flag_list.setLayoutManager(manager);
        if (listFlagBean.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }
        mMoveNotesAdapter = new FlagsListsAdapter(R.layout.item_flags_list, listFlagBean);
        rv_flag_list.setAdapter(mMoveNotesAdapter);
        setAdapterOnclick();
    }

    // Reloads tags from the local table so the adapter shows what was just saved; rl_nodata and
    // the adapter must already exist, so call this only after initRecycleView.
    private void refreshUI() {
        listFlagBean = LitePalUtils.getInstance().findFlagBeanList();

        if (listFlagBean.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }

        // The adapter gets the same list twice: once through its own setBeanList and once as
        // BaseQuickAdapter data.
        mMoveNotesAdapter.setBeanList(listFlagBean);
        mMoveNotesAdapter.setNewData(listFlagBean);

        // Running setAdapterOnclick again adds chips for note tags not yet shown and replaces the
        // item click listener.
        setAdapterOnclick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.tv_create_flag: {
                // Names are compared after trimming and with exact case; a duplicate stops here
                // before anything is sent or saved, and this check runs before the empty-name
                // check.
                String flagName = et_create_flag.getText().toString().trim();
                for (int i = 0; i < listFlagBean.size(); i++) {
                    if (listFlagBean.get(i).getName().equals(flagName)) {
                        Toast.makeText(this, "该标签已存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if(flagName.length()>0){
                // Online, the server creates the tag and createFlagSuccess stores it; offline, it
                // is stored locally at once.
                if (NetWorkUtils.getNetIsConnect(this)) {
                    createFlagPresenter.createFlag(flagName);

                } else {
                    //添加标签离线
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_FLAG);
                    // Offline creation queues CREATE_FLAG with the name, so the flag can be sent
                    // to the server later.
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_FLAG, flagName);

                    FlagBean flagBean = new FlagBean();
                    // Offline tags get a timestamp string with millisecond precision as their id.
                    flagBean.setFlagId(DateUtil.getDateToString("yyyyMMddHHmmssSSS"));
                    flagBean.setName(flagName);
                    // A new tag is marked chosen, so it joins the note's selection straight away.
                    flagBean.setOpen(true);
                    flagBean.setNumber("0");
                    if (flagBean.save()) {
                        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                        listFlagBean.add(flagBean);
                        LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                        et_create_flag.getText().clear();

                        HexKeyboardUtil.closeInoutDecorView(this);
                    }
                    // Runs whether or not the local save succeeded.
                    setNoteFlagList();
                    refreshUI();
                }
                }else{
                    Toast.makeText(this,"标签不能为空",Toast.LENGTH_SHORT).show();

                }
                break;
            }
            case R.id.tv_save: {
                // 保存
                NotesBook notesBook = DataSupport.where("bookId = ?", noteBookId).find(NotesBook.class, true).get(0);

                String flagName = et_create_flag.getText().toString().trim();
                if (flagName.length() > 0) {
                    boolean isExist = false;
                    for (int j = 0; j < listFlagBean.size(); j++) {
                        if (listFlagBean.get(j).getName().equals(flagName)) {
                            isExist = true;
                        }
                    }
                    // An existing name is not marked chosen here; only tags already open are
                    // saved.
                    if (isExist) {
                        addFlags(notesBook.getIsUpLoad());

                    } else {
                        // 笔记本已上传
                        if ("1".equals(notesBook.getIsUpLoad())) {
                            if (NetWorkUtils.getNetIsConnect(this)) {

                                // addFlags waits for createFlagSuccess, because the new tag's
                                // server id must be in the id list that is sent.
                                isSaveFlag = true;
                                createFlagPresenter.createFlag(flagName);

                            } else {
                                //添加标签离线
                                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_FLAG);
                                OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_FLAG, flagName);

                                FlagBean flagBean = new FlagBean();
                                // Here the id is raw epoch milliseconds, not the formatted
                                // timestamp used by the create button.
                                flagBean.setFlagId(System.currentTimeMillis() + "");
                                flagBean.setName(flagName);
                                flagBean.setOpen(true);
                                flagBean.save();
                                listFlagBean.add(flagBean);
                                LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);

                                addFlags(notesBook.getIsUpLoad());
                            }
                        } else {
                            //添加标签离线
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_FLAG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_FLAG, flagName);

                            FlagBean flagBean = new FlagBean();
                            flagBean.setFlagId(System.currentTimeMillis() + "");
                            flagBean.setName(flagName);
                            flagBean.setOpen(true);
                            flagBean.save();
                            listFlagBean.add(flagBean);
                            LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);

                            addFlags(notesBook.getIsUpLoad());
                        }
                    }

                } else {
                    addFlags(notesBook.getIsUpLoad());

                }

                break;
            }
        }
    }

    // Collects the open tags into a name list and a comma-joined id string, e.g. ids 7 and 9 give
    // "7,9," and then "7,9" once the trailing comma is cut. For an uploaded notebook, online sends
    // to the server and waits for chooseFlag to store and close; offline queues the ids and stores
    // now. Otherwise the note is only stored locally.
    private void addFlags(String isUpLoad) {
        chooseFlagName = new ArrayList<>();
        StringBuilder flagId = new StringBuilder();
        if (listFlagBean != null && listFlagBean.size() > 0) {
            for (int j = 0; j < listFlagBean.size(); j++) {
                if (listFlagBean.get(j).getIsOpen()) {
                    chooseFlagName.add(listFlagBean.get(j).getName());
                    flagId.append(listFlagBean.get(j).getFlagId() + ",");
                }
            }
        }
        if ("1".equals(isUpLoad)) {

            if (NetWorkUtils.getNetIsConnect(this)) {
                // With no chosen tags an empty id string is sent, which is how the note's tags are
                // cleared on the server.
                if (flagId.toString().length() == 0) {
                    noteChooseFlagPresenter.noteChooseFlag(notePageId, "");
                } else {
                    noteChooseFlagPresenter.noteChooseFlag(notePageId, String.valueOf(flagId.deleteCharAt(flagId.length() - 1)));
                }


            } else {
                //选择标签离线
                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHOOSE_NOTE_FLAG);
                // Offline, CHOOSE_NOTE_FLAG is queued with the note id and the id list, so the
                // selection can be sent later.
                OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHOOSE_NOTE_FLAG, notePageId,
                        flagId.length() == 0 ? "" : String.valueOf(flagId.deleteCharAt(flagId.length() - 1)));

                note.setFlagList(chooseFlagName);
                note.saveOrUpdate("noteId = ?", notePageId);
                finish();
            }
        } else {
            // The notebook was never uploaded, so the choice is kept only in the local note.
            note.setFlagList(chooseFlagName);
            note.saveOrUpdate("noteId = ?", notePageId);
            finish();
        }
    }

    // Set when a chip is removed through its close icon. While it is true, the loop in
    // setAdapterOnclick adds no chips from the note's list; that pass clears it again.
    boolean isRemoveView = false;

    // First adds a chip for each name in the note's flag list that is not "-1" and not already
    // shown; a null or empty list removes all chips. Then sets the list's item click handler.
    private void setAdapterOnclick() {

        if (note.getFlagList() != null && note.getFlagList().size() > 0) {
            for (int i = 0; i < note.getFlagList().size(); i++) {
                if (!note.getFlagList().get(i).equals("-1")) {
                    boolean isexist = false;
                    // Checks the existing chip texts so repeated calls from refreshUI do not stack
                    // chips for the same name.
                    for (int k = 0; k < rl_haschecked.getChildCount(); k++) {
                        TextView childAt = (TextView) rl_haschecked.getChildAt(k);
                        if (childAt.getText().toString().equals(note.getFlagList().get(i))) {
                            isexist = true;
                        }
                    }
                    if (!isexist) {
                        TextView textView = new TextView(this);
                        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                                FlexboxLayout.LayoutParams.WRAP_CONTENT);

                        // Margins, padding and icon size are in pixels, not dp.
                        layoutParams.setMargins(50, 10, 50, 10);
                        textView.setText(note.getFlagList().get(i));
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setPadding(30, 10, 30, 10);
                        Drawable drawable
                                = getResources().getDrawable(R.drawable.chahao_d);
                        drawable.setBounds(0, 0, 33, 33);
                        // The close icon sits at the right end of the chip as a compound drawable.
                        textView.setCompoundDrawables(null, null, drawable, null);
                        // Tapping the chip removes it, un-chooses the tag with the same name,
                        // saves it, updates the note in memory and rebinds the list.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isRemoveView = true;
                                rl_haschecked.removeView(textView);
                                for (int j = 0; j < listFlagBean.size(); j++) {
                                    if (listFlagBean.get(j).getName().equals(textView.getText().toString())) {
                                        listFlagBean.get(j).setOpen(false);
                                        listFlagBean.get(j).saveOrUpdate("name = ?", listFlagBean.get(j).getName());
                                        LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);

                                        setNoteFlagList();
                                        refreshUI();
                                    }
                                }
                            }
                        });
                        textView.setBackgroundResource(R.drawable.round_blue_12dp);
                        textView.setLayoutParams(layoutParams);
                        if (!isRemoveView) {
                            rl_haschecked.addView(textView);
                            isRemoveView = false;
                        }
                    }
                }
            }
        } else {
            // The note has no tags, so the chip row is emptied.
            rl_haschecked.removeAllViews();
        }
        isRemoveView = false;

        // Item clicks toggle a tag: an unchosen tag is chosen and gets a chip; a chosen tag loses
        // the chip that matches its name and is un-chosen.
        mMoveNotesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                TextView textView = new TextView(ChooseFlagActivity.this);

                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(50, 10, 50, 10);
                // position indexes listFlagBean, which is the adapter's data.
                if (!listFlagBean.get(position).getIsOpen()) {
                    listFlagBean.get(position).setOpen(true);
                    textView.setText(listFlagBean.get(position).getName());
                    textView.setTextColor(getResources().getColor(R.color.white));
                    textView.setPadding(30, 10, 30, 10);
                    Drawable drawable
                            = getResources().getDrawable(R.drawable.chahao_d);
                    drawable.setBounds(0, 0, 33, 33);
                    textView.setCompoundDrawables(null, null, drawable, null);

                    // Same removal as the chips from the note's list, but this handler does not
                    // set isRemoveView.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rl_haschecked.removeView(textView);
                            for (int j = 0; j < listFlagBean.size(); j++) {
                                if (listFlagBean.get(j).getName().equals(textView.getText().toString())) {
                                    listFlagBean.get(j).setOpen(false);
                                    listFlagBean.get(j).saveOrUpdate("name = ?", listFlagBean.get(j).getName());
                                    LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                                    setNoteFlagList();
                                    refreshUI();
                                }
                            }
                        }
                    });
                    textView.setBackgroundResource(R.drawable.round_blue_12dp);
                    textView.setLayoutParams(layoutParams);
                    rl_haschecked.addView(textView);

                    listFlagBean.get(position).saveOrUpdate("name = ?", listFlagBean.get(position).getName());
                    LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                    setNoteFlagList();

                    // refreshUI reloads and runs setAdapterOnclick again; the chip just added is
                    // found by its text, so it is not added twice.
                    refreshUI();

                } else {
                    // The removal path rebinds the adapter directly instead of calling refreshUI,
                    // so listFlagBean keeps the same list object.
                    for (int i = 0; i < rl_haschecked.getChildCount(); i++) {
                        TextView childAt = (TextView) rl_haschecked.getChildAt(i);
                        if (listFlagBean.get(position).getName().equals(childAt.getText().toString())) {
                            rl_haschecked.removeViewAt(i);
                            listFlagBean.get(position).setOpen(false);
                            listFlagBean.get(position).saveOrUpdate("name = ?", listFlagBean.get(position).getName());

                            mMoveNotesAdapter.setBeanList(listFlagBean);
                            mMoveNotesAdapter.setNewData(listFlagBean);
                            LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                            setNoteFlagList();
                        }
                    }
                }
            }
        });
    }

    // Rebuilds chooseFlagName from the open tags in list order and sets it on the note in memory
    // only; the note reaches the database through addFlags, chooseFlag or getNoteFlag.
    private void setNoteFlagList() {
        chooseFlagName = new ArrayList<>();
        StringBuilder flagId = new StringBuilder();
        if (listFlagBean != null && listFlagBean.size() > 0) {
            for (int j = 0; j < listFlagBean.size(); j++) {
                if (listFlagBean.get(j).getIsOpen()) {
                    chooseFlagName.add(listFlagBean.get(j).getName());
                    flagId.append(listFlagBean.get(j).getFlagId() + ",");
                }
            }
        }
        note.setFlagList(chooseFlagName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the adapter reference when the screen is destroyed.
        mMoveNotesAdapter = null;
    }

    @Override
    public void getNoteFlag(List<NetFlagBean> result) {
        SyncDataManager.getInstance().syncNoteFlagListData(noteBookId, notePageId, result);

        listFlagBean = LitePalUtils.getInstance().findFlagBeanList();

        if (result != null && result.size() > 0) {
            for (int j = 0; j < listFlagBean.size(); j++) {
                for (int k = 0; k < result.size(); k++) {
                    // Matching here is by id, unlike the name matching in initData and
                    // getFlagList.
                    if (listFlagBean.get(j).getFlagId().equals(result.get(k).getId())) {
                        listFlagBean.get(j).setOpen(true);
                        listFlagBean.get(j).saveOrUpdate("name = ?", listFlagBean.get(j).getName());

                        LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                        setNoteFlagList();
                        note.saveOrUpdate("noteId = ?", notePageId);
                    }
                }
            }
        } else {
            // The note's tags are emptied and the empty list is saved under the note's id.
            note.getFlagList().clear();
            note.setFlagList(new ArrayList<>());
            note.saveOrUpdate("noteId = ?", notePageId);
        }

        if (mMoveNotesAdapter != null) {
            refreshUI();
        } else {
            initRecycleView();
        }

        // Runs after refreshUI or initRecycleView, so rl_nodata and the adapter exist here.
        if (listFlagBean.size() == 0) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            rl_nodata.setVisibility(View.GONE);
        }

        mMoveNotesAdapter.setBeanList(listFlagBean);
        mMoveNotesAdapter.setNewData(listFlagBean);
    }

    @Override
    public void getFlagList(List<NetFlagBean> result) {
        SyncDataManager.getInstance().syncFlagListData(result);
        listFlagBean = LitePalUtils.getInstance().findFlagBeanList();
        for (int i = 0; i < listFlagBean.size(); i++) {
            listFlagBean.get(i).setOpen(false);

            listFlagBean.get(i).saveOrUpdate("name = ?", listFlagBean.get(i).getName());
            LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
        }
        for (int i = 0; i < listFlagBean.size(); i++) {
            if (note.getFlagList() != null && note.getFlagList().size() > 0) {
                for (int j = 0; j < note.getFlagList().size(); j++) {
                    if (listFlagBean.get(i).getName().equals(note.getFlagList().get(j))) {
                        listFlagBean.get(i).setOpen(true);

                        listFlagBean.get(i).saveOrUpdate("name = ?", listFlagBean.get(i).getName());
                        LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);
                    }
                }
            }
        }

        getNoteFlagPresenter.getNoteFlag(notePageId);
    }

    @Override
    public void createFlagSuccess(NetFlagBean netFlagBean) {
        ToastUtil.showShortToast("添加标签成功");
        FlagBean flagBean = new FlagBean();
        flagBean.setFlagId(String.valueOf(netFlagBean.getId()));
        flagBean.setName(netFlagBean.getName());
        flagBean.setOpen(true);
        flagBean.setNumber(netFlagBean.getNumber());
        flagBean.setCtime(netFlagBean.getCtime());

        flagBean.save();
        listFlagBean.add(flagBean);
        LitePalUtils.getInstance().saveFlagBeanList(listFlagBean);

        setNoteFlagList();
        refreshUI();
        if (isSaveFlag) {
            addFlags("1");
        }
    }

    @Override
    public void chooseFlag(String result) {
        ToastUtil.showShortToast("保存成功");
        note.setFlagList(chooseFlagName);
        note.saveOrUpdate("noteId=?", notePageId);
        finish();
    }
}
