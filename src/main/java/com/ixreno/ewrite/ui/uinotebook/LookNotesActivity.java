/*
 * Shows one stored note page and lets the user edit, save, share, move, tag or delete it, while
 * also drawing live points streamed from a Bluetooth pen. init reads the book and page ids from
 * the intent, creates the handler and registers a local broadcast receiver. initData then loads
 * the page's points from the server or the LitePal database and replays them through the handler
 * as what=1 messages. Pen packets arrive through the receiver, are cut into 40-character records
 * in dealData and reach the handler as what=0 messages; a record on a different page makes the
 * handler save the previous page and load the new one. Saving goes through addSQL, which writes
 * locally, queues offline work in OutlineWorkManager or calls presenters whose success callbacks
 * continue the save, with notSamePage, bit, the point lists and the re* fields carrying state from
 * request to callback.
 */
package com.ixreno.ewrite.ui.uinotebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.api.DataUtil;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.NoteBackGroudAdapter;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.bean.localbean.LocalNoteBackGroudBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetNoteBackGroudBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.event.Event_MoveNotesList;
import com.ixreno.ewrite.event.MoveToBookEvent;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uiflag.ChooseFlagActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.ChangeNoteBackGroudPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.DeleteNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteBackGroudListPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteContentPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBackGroudView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.DeleteNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBackGroudListView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteContentView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.PointUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.ShareUtil;
import com.ixreno.ewrite.utils.SingleThreadPool;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog;
import com.ixreno.ewrite.widget.TuyaView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.umeng.socialize.UMShareAPI;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

@CreatePresenter(presenter = {CreateNoteBookPresenter.class, GetNoteContentPresenter.class, DeleteNotePresenter.class,
        CreateNotePresenter.class, GetNoteBackGroudListPresenter.class, ChangeNoteBackGroudPresenter.class})
public class LookNotesActivity extends BaseMvpActivity implements View.OnClickListener, CreateNoteBookView,
        TuyaView.EditFinishListener, GetNoteContentView
        , DeleteNoteView, CreateNoteView, GetNoteBackGroudListView, ChangeNoteBackGroudView,
        TuyaView.HideChangeBgViewListener {

    /**
     * 是否正在使用状态 这里表示是否正在使用蓝牙笔写字
     */
    private boolean isCurrent;

    /**
     * 判断当前界面状态为看文件，点击可以编辑
     */
    public static final int IS_LOOK = 1;
    /**
     * 判断当前界面状态为编辑文件，点击编辑键之后的状态
     */
    public static final int IS_EDIT_NOTE = 2;
    /**
     * 判断当前界面状态为主界面（实时界面），在默写状态下返回主界面才会有的
     */
    public static final int IS_PEN_WRITE = 0;

    private TextView tv_save;

    /**
     * 存储当前笔记
     */
    private Notes note = new Notes();
    // Last Point built by dealData on the worker thread. Each message carries its own reference in
    // msg.obj, so this field only ever holds the most recent record, not the one being drawn.
    private Point point;
    private TuyaView tuyaview;
    private ImageView iv_canedit;
    private ImageView iv_one;
    private ImageView iv_two;
    private ImageView iv_three;
    private ImageView iv_four;
    private ImageView iv_back;
    private ImageView iv_edit_color;
    private ImageView iv_edit_bg;
    private ImageView iv_choose_edit_rect;
    private ImageView iv_choose_edit_rubber;
    private ImageView iv_remake_left;
    private ImageView iv_remake_right;
    private EditText ed_create_title;
    // Server id of the current book, read from the intent. Event may replace it after the note is
    // moved. The delete dialog, the flag screen and the move screen all look the book up by this
    // id.
    private String noteBookId;
    // Id of the note shown, read from the intent. initData matches it against Notes.getNoteId, and
    // it is also the id sent to the server for the page content.
    private String notePageId;
    /**
     * 将上一页的压缩包名存储起来，再新建一页的时候就会使用到
     */
    private String jpegName;

    // flashdata holds the current packet split on the record marker. fosdata concatenates record
    // bodies of one page; when the page changes, the string is moved into list_flash and
    // restarted.
    private String fosdata = "", flashdata[];
    private List list_flash = new ArrayList<>();
    // Stroke number b of the previous point. The handler treats any point whose b differs from
    // this value as a pen-down, so the first point with a different b starts a new stroke.
    private String last = "-1";
    // Page encoding of the previous point handled. A point on a different page triggers the save
    // of the previous page, and saveLastPage stores that page under this name.
    private String jpgName2;
    /**
     * 上一次接收到的不够40的数据
     */
    private String lastdata;
    // Encoding of the page now shown. A null value tells the handler to look up the stored note of
    // the incoming page and replay it; it is cleared on every page change.
    private String note_encoding;
    // Snapshot of the previous page, taken before the view is cleared at a page change. Saves and
    // their callbacks use it instead of a fresh view capture whenever notSamePage is true.
    private Bitmap bit;
    // Point lists of the previous page, copied from the view at a page change: all points, points
    // still to send in an 'old' request, and deleted points to send in a 'del' request.
    private ArrayList<Point> pointList;
    private ArrayList<Point> oldPointList;
    private ArrayList<Point> delPointList;

    @PresenterVariable
    CreateNoteBookPresenter createNoteBookPresenter;
    @PresenterVariable
    GetNoteContentPresenter getNoteContentPresenter;
    @PresenterVariable
    DeleteNotePresenter deleteNotePresenter;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;
    @PresenterVariable
    GetNoteBackGroudListPresenter getNoteBackGroudListPresenter;
    @PresenterVariable
    ChangeNoteBackGroudPresenter changeNoteBackGroudPresenter;
    // Book encoding used for lookups and saves. It starts from the intent and is replaced with the
    // pen's book id on each page change, so after a page turn saves go to the book the pen
    // reports.
    private String noteBookEncoding;
    // Encoding of a note whose getIsPasteNote is "1". While isPasteNewPage is "1", saves use it
    // and replayed points are assigned this page.
    private String pasteNoteEncoding;

    private RecyclerView notebgRecyclerview;
    private NoteBackGroudAdapter noteBackGroudAdapter;
    // Background of the page as id and URL. An id of "0" means the plain drawable white_stoke_e2;
    // any other id loads the URL. Both values go with every save, and the id is compared with the
    // stored backdrop id to decide whether a background change request is needed.
    private String curTuyaViewBgUrlId = "0";
    private String curTuyaViewBgUrl = "0";
    // Set just before a background change request. The createNoteSuccess that follows that change
    // sees it, stores the note with the current background and ends the save chain instead of
    // taking the type branches.
    private boolean onlyChangeBg = false;
    private List<LocalNoteBackGroudBean> noteBackGroudBeanList;
    // Page of the previous full record in dealData; null until the first one. Compared with each
    // record's page to split fosdata by page.
    private String lastPage;
    // Copied from the note's getIsPasteNote. "1" routes saves through pasteNoteEncoding; the
    // handler sets it to "0" on a page change, so later pages save under the pen's page encoding.
    private String isPasteNewPage;

    private void displayRxFlashData(Intent intent) {
        // Removing the spaces leaves one continuous hex string, which dealData can split on its
        // record marker; the parse itself is handed off so the receiver returns at once.
        final String number = DataUtil.byteArrayToHex(intent.getByteArrayExtra(".LeProxy.EXTRA_DATA")).replace(" ", "");
        SingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dealData(number);//解析返回数据
            }
        });
    }

    // Arguments of the last note or book creation request. createNoteBookSuccess reads them to
    // create the note once the book exists, and showError reads them to re-send the note as an
    // 'old' update.
    private String reBookId;
    private String reNoteEncoding;
    private String reBookEncoding;
    private String reBgUrl;
    private String reBgUrlId;

    // Runs on the SingleThreadPool thread, one call per received packet, in arrival order, so a
    // record cut by a packet boundary continues in the next packet. It is synchronized because
    // every call rewrites the shared flashdata, fosdata, lastPage, lastdata and point fields, and
    // two packets must not interleave.
    private synchronized void dealData(String number) {
        Log.i("flashdata_Y", number);
        // Splitting removes the marker, so each piece is one record body. A packet that begins
        // with the marker gives an empty first piece, which fails the length check below.
        flashdata = number.split("CA9");//接收到的数据，分成多段
        if (lastdata != null) {
            // Joining the held-back tail of the previous packet here rebuilds a record that the
            // packet boundary cut in two.
            flashdata[0] = lastdata + flashdata[0];//上一包末尾不完整的数据拼到本包开头
            lastdata = null;
        }
        // A last piece shorter than 37 characters cannot be a full record, because 37 plus the 3
        // marker characters makes 40. It is held for the next packet; the loop below still visits
        // it but it fails the length check.
        if (flashdata[flashdata.length - 1].length() < 37) {
            lastdata = flashdata[flashdata.length - 1];//如果多段的最后一个字段比一条记录短，则保存下来
        }
        for (int i = 0; i < flashdata.length; i++) {//将多段的数据进行拼接
            // The marker is put back only to measure the record. For example a 37-character body
            // gives 40 and is parsed, while a 36-character one gives 39 and goes to the else
            // branch.
            String pointsStr = "CA9" + flashdata[i];
            if (pointsStr.length() == 40 && pointsStr.startsWith("CA9")) {
                try {
                    Log.i("flashdata_H", pointsStr);
                    // Records of one page accumulate in fosdata. When a record's page differs, the
                    // accumulated string is moved to list_flash, fosdata starts empty and lastPage
                    // moves to the new page.
                    if (lastPage == null || lastPage.equals(PointUtils.getLastPage(flashdata[i]))) {
                        fosdata = fosdata + flashdata[i];//拼接
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    } else {
                        list_flash.add(fosdata);//加入到集合中
                        fosdata = "";
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    }
                    // Records whose v is 5 are still parsed into point but never sent to the
                    // handler, so they are not drawn.
                    int v = PointUtils.getV(flashdata[i]);
                    point = new Point("333333", flashdata[i]);//将list中的一段数据进行转换为Point
                    if (v != 5) {
                        Message msg = Message.obtain();//获取Message
                        msg.obj = point;
                        msg.what = 0;
                        // Marks the page as edited so a later addSQL does not stop at its no-edit
                        // check.
                        tuyaview.setHasEdit(true);//把，是否进行了编辑，设置为true
                        // Drawing happens on the handler's looper, the one init ran on, because
                        // the view must be touched there and not on this worker thread.
                        messageHandler.sendMessage(msg);//放入Message到Handler中（messageHandler）
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A piece ending with this tail closes the current run, and the accumulated
                // fosdata is added to list_flash.
                if (pointsStr.endsWith("CAEA0200003BE6") && fosdata != null) {
                    list_flash.add(fosdata);
                }
                Log.i("flashdata_F", pointsStr);
            }
        }

    }

    @Override
    protected int getContentView() {
        // Registers for MoveToBookEvent when the layout is requested, so Event can replace
        // noteBookId. onDestroy unregisters.
        EventBus.getDefault().register(this);
        return R.layout.activity_looks_notes;
    }

    // Only ACTION_DATA_AVAILABLE is acted on. The filter also lets disconnect and RSSI broadcasts
    // through, and they fall past the check without effect.
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            final String action = intent.getAction();

            if (action.equals(".LeProxy.ACTION_DATA_AVAILABLE")) {
                displayRxFlashData(intent);
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void init() {
        // The extras are read first because initData needs noteBookEncoding and notePageId to find
        // the book and note.
        if (getIntent() != null) {
            noteBookId = getIntent().getStringExtra("noteBookId");
            notePageId = getIntent().getStringExtra("notePageId");
            noteBookEncoding = getIntent().getStringExtra("noteBookEncoding");
        }
        // Bound to the looper of the thread running init, so handleMessage runs there and can
        // update views.
        messageHandler = new MeaasgeHander(Looper.myLooper());//new一个Handle
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Asks the pen at the selected address for a 251-byte MTU, so each notification can carry
        // more records.
        LeProxy.getInstance().requestMtu(EwriteApplication.getmSelectedAddress(), 251);

        // Registered through LocalBroadcastManager and removed in onDestroy, so packets only
        // arrive while this screen exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());

        // initView must come first: initData writes into ed_create_title and tuyaview and posts to
        // messageHandler.
        initView();
        initData();
    }

    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        filter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
        filter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        return filter;
    }

    @SuppressLint("WrongViewCast")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        tv_save = findViewById(R.id.tv_save);
        iv_back = findViewById(R.id.iv_back);
        iv_one = findViewById(R.id.iv_one);
        iv_two = findViewById(R.id.iv_two);
        iv_three = findViewById(R.id.iv_three);
        iv_four = findViewById(R.id.iv_four);
        iv_canedit = findViewById(R.id.iv_canedit);
        iv_edit_color = findViewById(R.id.iv_choose_edit_color);
        iv_edit_bg = findViewById(R.id.iv_choose_edit_bg);
        iv_choose_edit_rect = findViewById(R.id.iv_choose_edit_rect);
        iv_choose_edit_rubber = findViewById(R.id.iv_choose_edit_rubber);
        iv_remake_left = findViewById(R.id.iv_remake_left);
        iv_remake_right = findViewById(R.id.iv_remake_right);
        iv_one.setOnClickListener(this);
        iv_two.setOnClickListener(this);
        iv_three.setOnClickListener(this);
        iv_four.setOnClickListener(this);
        iv_canedit.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        iv_edit_bg.setOnClickListener(this);
        iv_edit_color.setOnClickListener(this);
        iv_choose_edit_rect.setOnClickListener(this);
        iv_choose_edit_rubber.setOnClickListener(this);
        iv_remake_right.setOnClickListener(this);
        iv_remake_left.setOnClickListener(this);
        ed_create_title = findViewById(R.id.ed_create_title);
        iv_back.setOnClickListener(this);

        tuyaview = findViewById(R.id.tuyaview);
        // The view calls back editFinish when editing ends and hideBgView when the background list
        // should close.
        tuyaview.setEditFinishListener(this);
        tuyaview.setHideBgViewListener(this);
        notebgRecyclerview = findViewById(R.id.notebg_recyclerview);

        // The background list scrolls sideways.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        notebgRecyclerview.setLayoutManager(linearLayoutManager);

        // Tapping the title toggles title editing on the view and shows or hides the cursor to
        // match. It also marks the page edited, so leaving the screen saves the title.
        ed_create_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tuyaview.setHasEdit(true);
                if (tuyaview.getIsEditNoteName()) {
                    tuyaview.setEditNoteName(false);
                    ed_create_title.setCursorVisible(false);
                } else {
                    tuyaview.setEditNoteName(true);
                    ed_create_title.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * 初始化布局管理器
     */
    private void initRecyclerView() {
        // Loads the stored background list with eager loading, then puts a "0"/"0" entry at the
        // front; selecting that entry gives id "0", which means the plain drawable.
        noteBackGroudBeanList = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
        noteBackGroudBeanList.add(0, new LocalNoteBackGroudBean("0", "0"));
        noteBackGroudAdapter = new NoteBackGroudAdapter(this, R.layout.adapter_changenotebg_layout, noteBackGroudBeanList, curTuyaViewBgUrlId);
        // Choosing an item records its id and URL as the page background, applies it at once and
        // passes the new id to the adapter so the list shows the current choice.
        noteBackGroudAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                tuyaview.setHasEdit(true);
                curTuyaViewBgUrlId = noteBackGroudBeanList.get(position).getBgId();
                curTuyaViewBgUrl = noteBackGroudBeanList.get(position).getBjurl();
                if ("0".equals(curTuyaViewBgUrlId)) {
                    tuyaview.setBackgroundResource(R.drawable.white_stoke_e2);
                } else {
                    setTuyaViewBackgroud(noteBackGroudBeanList.get(position).getBjurl());
                }
                noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
            }
        });
        notebgRecyclerview.setAdapter(noteBackGroudAdapter);
    }

    private void initData() {
        // Online, the server list is fetched and its callback getNoteBackGroudList builds the
        // list. Offline, the list is built from the database at once.
        if (NetWorkUtils.getNetIsConnect(this)) {
            getNoteBackGroudListPresenter.getNoteBackGroudList();
        } else {
            initRecyclerView();
        }
        //得到所有的笔记本
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        if (notesBookList != null && notesBookList.size() > 0) {
            NotesBook curNoteBook = null;
            // Finds the book whose encoding matches the intent's noteBookEncoding and reloads it
            // by bookId with eager loading, so its notes list is filled. noteBookEncoding must be
            // non-null here.
            for (int j = 0; j < notesBookList.size(); j++) {
                if (noteBookEncoding.equals(notesBookList.get(j).getBookEncoding())) {
                    curNoteBook = DataSupport.where("bookId = ?", notesBookList.get(j).getBookId()).
                            find(NotesBook.class, true).get(0);
                    break;
                }
            }
            if (curNoteBook != null) {
                //笔记本的笔记列表
                List<Notes> list = curNoteBook.getList();
                // Picks the note whose id equals notePageId. If none matches, note stays the empty
                // Notes the field started with.
                for (int k = 0; k < list.size(); k++) {
                    if (list.get(k).getNoteId().equals(notePageId)) {
                        //设置当前显示的笔记
                        note = list.get(k);
                        isPasteNewPage = note.getIsPasteNote();
                        // A pasted note counts as edited from the start, so leaving the screen
                        // always saves it under its own encoding.
                        if ("1".equals(isPasteNewPage)) {
                            tuyaview.setHasEdit(true);
                            pasteNoteEncoding = note.getNoteEncoding();
                        }
                        break;
                    }
                }
                //如果是联网状态下创建,从服务器下载
                if ("1".equals(curNoteBook.getIsUpLoad())) {
                    if (NetWorkUtils.getNetIsConnect(this))
                        getNoteContentPresenter.getNoteContent(notePageId);
                    else {
                        ed_create_title.setText(note.getName());
                        // A null backdrop id falls back to "0", the plain background, and a null
                        // URL to an empty string.
                        curTuyaViewBgUrlId = note.getBackdropid() != null ? note.getBackdropid() : "0";
                        curTuyaViewBgUrl = note.getBackdrop() != null ? note.getBackdrop() : "";
                        if ("0".equals(curTuyaViewBgUrlId)) {
                            tuyaview.setBackgroundResource(R.drawable.white_stoke_e2);
                        } else {
                            setTuyaViewBackgroud(note.getBackdrop());
                        }
                        // A note without stored points shows only its title and background.
                        if (note.getPoints() == null)
                            return;
                        // The points go to the view as its list, then each one is posted as a
                        // what=1 message, so the handler draws them in order with the look methods
                        // instead of treating them as live pen input.
                        final ArrayList<Point> points = JsonUtils.JsonToList(note.getPoints());
                        tuyaview.setmPointList(points);
                        for (int i = 0; i < points.size(); i++) {
                            Message msg = Message.obtain();//获取Message
                            msg.obj = points.get(i);
                            msg.what = 1;

                            messageHandler.sendMessage(msg);//放入Message到Handler中（messageHandler）
                        }
                    }
                } else {
                    ed_create_title.setText(note.getName());
                    curTuyaViewBgUrlId = note.getBackdropid() != null ? note.getBackdropid() : "0";
                    curTuyaViewBgUrl = note.getBackdrop() != null ? note.getBackdrop() : "";
                    if ("0".equals(curTuyaViewBgUrlId)) {
                        tuyaview.setBackgroundResource(R.drawable.white_stoke_e2);
                    } else {
                        setTuyaViewBackgroud(note.getBackdrop());
                    }
                    if (note.getPoints() == null)
                        return;
                    final ArrayList<Point> points = JsonUtils.JsonToList(note.getPoints());
                    tuyaview.setmPointList(points);
                    for (int i = 0; i < points.size(); i++) {
                        Message msg = Message.obtain();//获取Message
                        msg.obj = points.get(i);
                        msg.what = 1;

                        messageHandler.sendMessage(msg);//放入Message到Handler中（messageHandler）
                    }
                }
            }
        }
    }

    @Override
    public void getNoteContentSuccess(NetNoteBean netNoteBean) {
        // The book is looked up by noteBookId, which must name a stored book or get(0) throws.
        NotesBook curNotesBook =
                DataSupport.where("bookId = ?", noteBookId).find(NotesBook.class, true).get(0);
        // Copies the server fields into note and writes it back by noteId, so the local row
        // matches the server before anything is shown.
        note.setBookid(netNoteBean.getFileid());
        note.setBookEncoding(noteBookEncoding);
        note.setNoteId(netNoteBean.getId());
        note.setIsUpload(curNotesBook.getIsUpLoad());
        note.setName(netNoteBean.getTitle());
        note.setPageid(netNoteBean.getPageid());
        note.setNoteEncoding(netNoteBean.getPagecode());
        note.setPoints(netNoteBean.getShrink());
        note.setUrlImg(netNoteBean.getThumburl());
        note.setTime(netNoteBean.getCtime());
        note.setBackdrop(netNoteBean.getBackdrop());
        note.setBackdropid(netNoteBean.getBackdropid());
        note.saveOrUpdate("noteId = ?", netNoteBean.getId());
        ed_create_title.setText(note.getName());
        // The adapter may not exist yet if the background list has not arrived; then only the view
        // background is set, and getNoteBackGroudList later passes curTuyaViewBgUrlId to the new
        // adapter.
        if (note.getBackdrop() != null) {
            curTuyaViewBgUrlId = note.getBackdropid();
            curTuyaViewBgUrl = note.getBackdrop();
            setTuyaViewBackgroud(note.getBackdrop());
            if (noteBackGroudAdapter != null) {
                noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
            }
        }
        // A null or empty point list leaves the view blank.
        final ArrayList<Point> points = JsonUtils.JsonToList(note.getPoints());
        if (points != null && points.size() > 0) {
            tuyaview.setmPointList(points);
            for (int i = 0; i < points.size(); i++) {
                Message msg = Message.obtain();//获取Message
                msg.obj = points.get(i);
                msg.what = 1;
                messageHandler.sendMessage(msg);//放入Message到Handler中（messageHandler）
            }
        }
    }

    @Override
    public void createNoteBookSuccess(NetNoteBookBean bookBean, String noteEncoding) {
        //初始化NotesBook笔记本
        NotesBook book = new NotesBook();
        // The server id becomes both the row id and the bookId; Long.parseLong throws if it is not
        // numeric.
        book.setId(Long.parseLong(bookBean.getId()));
        book.setBookId(bookBean.getId());
        book.setBookEncoding(bookBean.getBookcoding());
        book.setName(bookBean.getTitle());
        book.setIsLock(bookBean.getSwitchX());
        book.setCreate_model(bookBean.getPhysics());
        book.setIsUpLoad(bookBean.getUnpload());
        book.setCount("0");
        book.save();

        //保存笔记本到litepal数据库
        LitePalUtils.getInstance().saveNotesBook(book);

        // Kept so showError can re-send the note against this book.
        reBookId = bookBean.getId();

        //创建笔记
        createNotePresenter.createNote(bookBean.getBookcoding(), noteEncoding,
                ed_create_title.getText().toString().isEmpty() ? "" : ed_create_title.getText().toString(), bookBean.getId(),
                PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview), reNoteEncoding),
                reBgUrlId, JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()), "new", reBgUrl);
    }

    @Override
    public void createNoteSuccess(NetNoteBean bean, String type, String bgId, String bgStr
            , String bookEncoding, String noteEncoding) {

        // Chosen before any branch, so the delete list comes from the same page the finished
        // request was made for.
        final ArrayList<Point> mUpNoteDelPointList = (notSamePage ? delPointList : tuyaview.getDelPointList());

        // A background change has just finished and re-sent the note, so the note is stored with
        // the current background and the chain stops here.
        if (onlyChangeBg) {
            //笔记修改内容成功后再修改背景成功
            onlyChangeBg = false;
            note.setName(ed_create_title.getText().toString());
            note.setPageid(bean.getPageid());
            note.setUrlImg(bean.getThumburl());
            note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
            note.setPoints(bean.getShrink());
            note.setBackdropid(curTuyaViewBgUrlId);
            note.setBackdrop(curTuyaViewBgUrl);
            note.saveOrUpdate("noteId = ?", bean.getId());
            ToastUtil.showShortToast("保存成功");
            tuyaview.setHasEdit(false);
            tuyaview.clearEdit();
            // isFinishSave is only set by the back button and back key, so saves started by other
            // actions keep the screen open.
            if (isFinishSave)
                finish();
            notSamePage = false;
            return;
        }

        // After an "old" update, deleted points are sent next as a "del" request, with the same
        // bitmap and background. The sent points are on the server now, so the next save of this
        // page does not send them again.
        if ("old".equals(type)) {
            if (!notSamePage) tuyaview.clearOldPointsList();
            // Deleted points still pending go next as a 'del' request; its result comes back here
            // through the else branch at the end.
            if (mUpNoteDelPointList != null && mUpNoteDelPointList.size() > 0) {

                createNotePresenter.createNote(bookEncoding, noteEncoding,
                        ed_create_title.getText().toString(), note.getBookid(),
                        PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview), noteEncoding),
                        bgId, JsonUtils.ListToJson(mUpNoteDelPointList), "del", bgStr);
            } else {
                // bgId is the background sent with the request. If the server's backdrop id
                // differs, a separate background change is still needed.
                if (!bgId.equals(bean.getBackdropid())) {

                    if (NetWorkUtils.getNetIsConnect(this)) {
                        // Set so that the createNoteSuccess following the background change stores
                        // the note and stops.
                        onlyChangeBg = true;
                        changeNoteBackGroudPresenter.changeNoteBackGroud(bgId, bgStr, bookEncoding, noteEncoding, 0);
                    } else {

                        // Offline, the background change is queued as outline work with its label
                        // updated first, and the note is stored locally with the new background at
                        // once.
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgId, noteEncoding);

                        note.setName(bean.getTitle());
                        note.setPageid(bean.getPageid());
                        note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                        note.setPoints(bean.getShrink());
                        note.setBackdropid(bgId);
                        note.setBackdrop(bgStr);
                        note.saveOrUpdate("noteId = ?", bean.getId());
                        ToastUtil.showShortToast("保存成功");
                        tuyaview.setHasEdit(false);
                        tuyaview.clearEdit();
                        if (isFinishSave)
                            finish();
                        notSamePage = false;
                    }

                } else {
                    note.setName(bean.getTitle());
                    note.setPageid(bean.getPageid());
                    note.setUrlImg(bean.getThumburl());
                    note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                    note.setPoints(bean.getShrink());
                    note.saveOrUpdate("noteId = ?", bean.getId());
                    ToastUtil.showShortToast("保存成功");
                    tuyaview.setHasEdit(false);
                    tuyaview.clearEdit();
                    if (isFinishSave)
                        finish();
                    notSamePage = false;
                }
            }
        } else if ("new".equals(type)) {
            // A created note replaces note entirely, with the server's id, page id, thumbnail and
            // points, and is saved as a new row stamped with the current time.
            note = new Notes();
            note.setNoteId(bean.getId());
            note.setNoteEncoding(noteEncoding);
            note.setName(bean.getTitle());
            note.setPageid(bean.getPageid());
            note.setBookid(bean.getFileid());
            note.setBookEncoding(bookEncoding);
            note.setIsUpload("1");
            note.setFlagList(new ArrayList<>());
            note.setUrlImg(bean.getThumburl());
            note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            note.setTime(timeFormat.format(System.currentTimeMillis()));
            note.setBackdrop(bgStr);
            note.setBackdropid(bgId);
            note.setPoints(bean.getShrink());
            note.save();
            // Puts the new note into its book's list, replacing an entry with the same encoding so
            // each page is listed once, and appending otherwise.
            NotesBook curNotesBook = DataSupport.where("bookId = ?", bean.getFileid()).find(NotesBook.class, true).get(0);
            List<Notes> notesList = curNotesBook.getList();
            boolean isFound = false;
            for (int i = 0; i < notesList.size(); i++) {
                if (notesList.get(i).getNoteEncoding() != null && notesList.get(i).getNoteEncoding().equals(noteEncoding)) {
                    notesList.remove(i);
                    notesList.add(note);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                notesList.add(note);
            }
            curNotesBook.setList(notesList);
            if (curNotesBook.save()) {
                LitePalUtils.getInstance().saveNotesBook(curNotesBook);
                // A server backdrop id different from bgId triggers a background change online, or
                // queues one and stores it locally when offline.
                if (!bgId.equals(bean.getBackdropid())) {
                    //笔记内容保存成功后再修改背景
                    if (NetWorkUtils.getNetIsConnect(this)) {
                        changeNoteBackGroudPresenter.changeNoteBackGroud(bgId, bgStr, bookEncoding, noteEncoding, 0);
                    } else {

                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgId, noteEncoding);

                        note.setBackdropid(bgId);
                        note.setBackdrop(bgStr);
                        note.saveOrUpdate("noteId = ?", bean.getId());
                        ToastUtil.showShortToast("保存成功");
                        if (isFinishSave)
                            finish();
                        notSamePage = false;
                    }

                } else {
                    ToastUtil.showShortToast("保存成功");
                    if (isFinishSave)
                        finish();
                    notSamePage = false;
                }
            } else {
                ToastUtil.showShortToast("保存失败");
            }

        } else {
            // Any other type, such as 'del', ends here with the same background check as the 'old'
            // branch.
            if (!bgId.equals(bean.getBackdropid())) {
                //笔记内容保存成功后再修改背景
                onlyChangeBg = true;
                if (NetWorkUtils.getNetIsConnect(this)) {
                    changeNoteBackGroudPresenter.changeNoteBackGroud(bgId, bgStr, bookEncoding, noteEncoding, 0);
                } else {
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgId, noteEncoding);

                    note.setName(bean.getTitle());
                    note.setPageid(bean.getPageid());
                    note.setImg(PenSendMsgUtil.Bitmap2Bytes((notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview))));
                    note.setPoints(bean.getShrink());
                    note.setBackdropid(bgId);
                    note.setBackdrop(bgStr);
                    note.saveOrUpdate("noteId = ?", bean.getId());
                    ToastUtil.showShortToast("保存成功");
                    tuyaview.setHasEdit(false);
                    tuyaview.clearEdit();
                    if (isFinishSave)
                        finish();
                    notSamePage = false;
                }

            } else {
                note.setName(bean.getTitle());
                note.setPageid(bean.getPageid());
                note.setUrlImg(bean.getThumburl());
                note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                note.setPoints(bean.getShrink());
                note.saveOrUpdate("noteId = ?", bean.getId());
                ToastUtil.showShortToast("保存成功");
                tuyaview.setHasEdit(false);
                if (isFinishSave)
                    finish();
                notSamePage = false;
            }
        }
    }

    @Override
    public void showError(String msg) {
        // Any error reported to this view is answered by re-sending the note as an 'old' update
        // with the saved re* arguments and the pending points of the relevant page.
        createNotePresenter.createNote(reBookEncoding, reNoteEncoding,
                ed_create_title.getText().toString(), reBookId,
                PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview), reNoteEncoding),
                reBgUrlId, JsonUtils.ListToJson(notSamePage ? oldPointList : tuyaview.getOldPointList()), "old", reBgUrl);
    }

    @Override
    public void deleteNoteSuccess(String s, int[] ints) {
        // The server delete succeeded, so the local row is removed too and the screen closes.
        ToastUtil.showShortToast("删除成功");
        note.delete();
        finish();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void changeNoteBackGourd(String backgroundId, String backgroungUrl, int flag, String bookEncoding, String noteEncoding) {
        // After the server changes the background, the note is re-sent as an 'old' request without
        // points so its image and background are stored. When onlyChangeBg was set before the
        // change, createNoteSuccess then ends the chain.
        createNotePresenter.createNote(bookEncoding, noteEncoding, ed_create_title.getText().toString(), note.getBookid(),
                PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview), noteEncoding),
                backgroundId, null, "old", backgroungUrl);
    }

    @Override
    public void getNoteBackGroudList(List<NetNoteBackGroudBean> netNoteBackGroudBeans) {
        // Stores the server list through SyncDataManager, then always reads the list back from the
        // database, so online and offline show the same rows, again with the "0" entry first.
        SyncDataManager.getInstance().syncNoteBackGroudListData(netNoteBackGroudBeans);
        if (noteBackGroudAdapter == null) {
            initRecyclerView();
        } else {
            noteBackGroudBeanList = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
            noteBackGroudBeanList.add(0, new LocalNoteBackGroudBean("0", "0"));
            noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
            noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MoveToBookEvent event) {
        // Delivered on the main thread after the note is moved; later deletes and the flag and
        // move screens use the new book id.
        noteBookId = event.getMessage();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Switches the toolbar to the edit tools and enables editing on the view.
            case R.id.iv_canedit:
                clickEditImg(false);
                tuyaview.setClickEdit(true);
                break;
            case R.id.iv_back:
                // Back saves and finishes. addSQL finishes even when nothing is saved, through its
                // null-encoding check or its no-edit check.
                isFinishSave = true;
                // Pasted notes are saved under their own encoding; other pages under jpegName, the
                // page last seen from the pen.
                if ("1".equals(isPasteNewPage)) {
                    addSQL(noteBookEncoding, pasteNoteEncoding,
                            PenSendMsgUtil.view2Bitmap(tuyaview));
                } else {
                    addSQL(noteBookEncoding, jpegName,
                            PenSendMsgUtil.view2Bitmap(tuyaview));
                }
                break;
            case R.id.iv_choose_edit_color:
                //更改颜色
                tuyaview.changecolor("edit_write_color");
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_choose_edit_bg:
                //打开笔记背景图片列表
                if (!tuyaview.getIsShowBackGroudView()) {
                    tuyaview.setShowBackGroudView(true);
                    notebgRecyclerview.setVisibility(View.VISIBLE);
                } else {
                    tuyaview.setShowBackGroudView(false);
                    notebgRecyclerview.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_choose_edit_rect:
                //打开选取
                if (tuyaview.getCanEdit()) {
                    tuyaview.setCanEdit(false);
                    tuyaview.setEraser(false);
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu);
                } else {
                    tuyaview.setCanEdit(true);
                    tuyaview.setEraser(false);
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu_check);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu);
                }
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_choose_edit_rubber:
                //打开橡皮擦
                if (tuyaview.getEraser()) {
                    tuyaview.setEraser(false);
                    tuyaview.setCanEdit(false);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu);
                } else {
                    tuyaview.setEraser(true);
                    tuyaview.setCanEdit(false);
                    tuyaview.clearEdit();
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu_check);
                }
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_remake_left:
                //撤销
                tuyaview.undo();
                break;
            case R.id.iv_remake_right:
                //重做
                tuyaview.redo();
                break;
            case R.id.iv_four:
                //删除这一页笔记
                if (isNewPage) {
                    if ("1".equals(isPasteNewPage)) {
                        addSQL(noteBookEncoding, pasteNoteEncoding,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    } else {
                        addSQL(noteBookEncoding, jpegName,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    }
                }
                showDialog_delete();
                break;
            case R.id.iv_three:
                //加标签
                if (isNewPage) {
                    if ("1".equals(isPasteNewPage)) {
                        addSQL(noteBookEncoding, pasteNoteEncoding,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    } else {
                        addSQL(noteBookEncoding, jpegName,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    }
                }
                // Passes the ids so the flag screen can find this note.
                Intent intent_flags = new Intent(LookNotesActivity.this, ChooseFlagActivity.class);
                intent_flags.putExtra("noteBookId", noteBookId);
                intent_flags.putExtra("notePageId", notePageId);
                startActivity(intent_flags);
                break;
            case R.id.iv_two:
                //移动到
                if (isNewPage) {
                    if ("1".equals(isPasteNewPage)) {
                        addSQL(noteBookEncoding, pasteNoteEncoding,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    } else {
                        addSQL(noteBookEncoding, jpegName,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    }
                }
                // The move screen gets the note as a sticky event, so it can still read it when it
                // subscribes after this post.
                Intent intent = new Intent(LookNotesActivity.this, MoveNotesActivity.class);
                intent.putExtra("noteId", notePageId);
                intent.putExtra("bookId", noteBookId);
                // moveIdStr joins the note id and its page encoding with "-".
                intent.putExtra("moveIdStr", notePageId + "-" + note_encoding);
                startActivity(intent);
                List<Notes> list = new ArrayList<>();
                list.add(note);
                EventBus.getDefault().postSticky(new Event_MoveNotesList(list));
                break;
            case R.id.iv_one:
                //分享笔记
                if (isNewPage) {
                    if ("1".equals(isPasteNewPage)) {
                        addSQL(noteBookEncoding, pasteNoteEncoding,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    } else {
                        addSQL(noteBookEncoding, jpegName,
                                PenSendMsgUtil.view2Bitmap(tuyaview));
                    }
                }
                // Shares a capture of the view as it is now.
                ShareUtil.showUMengShare(this, PenSendMsgUtil.view2Bitmap(tuyaview));
                break;
            case R.id.tv_save:

                // The save button follows the same encoding choice as back, without setting
                // isFinishSave.
                if ("1".equals(isPasteNewPage)) {
                    addSQL(noteBookEncoding, pasteNoteEncoding,
                            PenSendMsgUtil.view2Bitmap(tuyaview));
                } else {
                    addSQL(noteBookEncoding, jpegName,
                            PenSendMsgUtil.view2Bitmap(tuyaview));
                }
                break;
            default:
                break;
        }
    }

    private void saveLastPage() {
        // Called by the handler on a page change after it copied the previous page into bit and
        // the point lists. notSamePage makes addSQL and the callbacks use those copies, and the
        // page is saved under jpgName2, the previous page's encoding.
        tuyaview.setHasEdit(true);
        notSamePage = true;
        if ("1".equals(isPasteNewPage)) {
            addSQL(noteBookEncoding, pasteNoteEncoding, bit);
        } else {
            addSQL(noteBookEncoding, jpgName2, bit);
        }
        isNewPage = false;
    }

    /**
     * 等到界面返回的笔记名称，准备存储到本地数据库
     */
    private synchronized void addSQL(String mBookEncoding, String mNoteEncoding, Bitmap bitmap) {
        // A null encoding means no page is known, for example no pen point yet and not a pasted
        // note, so nothing is saved; the screen still closes when leaving was asked for.
        if (mNoteEncoding == null) {
            if (isFinishSave)
                finish();
            return;
        }
        String name = "";
        if (!ed_create_title.getText().toString().isEmpty()) {
            name = ed_create_title.getText().toString();
        }
        // A title different from the stored name counts as an edit even if nothing was drawn.
        if (note != null && !note.getName().equals(ed_create_title.getText().toString())) {
            tuyaview.setHasEdit(true);
        }
        // With nothing edited the screen closes at once whatever isFinishSave says, so the save
        // button on an unchanged page also closes it.
        if (!tuyaview.getHasEdit()) {
            finish();
            return;
        }
        // Edit tools are reset and the toolbar is switched back to view mode before saving.
        tuyaview.clearEdit();

        editFinish();
        clickEditImg(true);
        //得到所有的笔记本
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        if (notesBookList != null && notesBookList.size() > 0) {
            List<String> noteBookEncodingList = new ArrayList<>();
            NotesBook curNoteBook = null;
            String mBookId = "";
            // Collects every book encoding and keeps the last book whose encoding matches,
            // reloaded with its notes.
            for (int j = 0; j < notesBookList.size(); j++) {
                if (mBookEncoding.equals(notesBookList.get(j).getBookEncoding())) {
                    mBookId = notesBookList.get(j).getBookId();
                    curNoteBook = DataSupport.where("bookId = ?", mBookId).
                            find(NotesBook.class, true).get(0);
                }
                noteBookEncodingList.add(notesBookList.get(j).getBookEncoding());
            }
            //判断笔记本编码是否已经存在
            if (noteBookEncodingList.contains(mBookEncoding)) {
                boolean isFound = false;
                Notes notes = null;
                // Finds the stored note with this page encoding; with duplicates the last match
                // wins.
                for (int k = 0; k < curNoteBook.getList().size(); k++) {
                    if (mNoteEncoding.equals(curNoteBook.getList().get(k).getNoteEncoding())) {
                        notes = curNoteBook.getList().get(k);
                        isFound = true;
                    }
                }
                //如果是联网状态下创建,从服务器下载
                if ("1".equals(curNoteBook.getIsUpLoad())) {
                    if (isFound) {
                        save(curNoteBook, notes, curTuyaViewBgUrlId, curTuyaViewBgUrl);
                    } else {

                        if (!NetWorkUtils.getNetIsConnect(this)) {

                            // A 14-digit yyyyMMddHHmmss string serves as the local note id until
                            // the server assigns one.
                            String curTimeId = DateUtil.getDateToString("yyyyMMddHHmmss");

                            //更新标签序列
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                            OutlineWorkManager.getInstance()
                                    .addOutlineData(OutlineWorkManager.CREATE_NOTE, mNoteEncoding, name
                                            , mBookId, mBookEncoding
                                            , PenSendMsgUtil.Bitmap2Bytes(bitmap)
                                            , curTuyaViewBgUrlId
                                            , JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList())
                                            , "new", curTimeId);
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, curTuyaViewBgUrlId, mNoteEncoding);
                            note = new Notes();
                            note.setNoteId(curTimeId);
                            note.setNoteEncoding(mNoteEncoding);
                            note.setName(name);
                            note.setBookid(mBookId);
                            note.setBookEncoding(mBookEncoding);
                            note.setIsUpload("1");
                            note.setFlagList(new ArrayList<>());
                            note.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            note.setTime(timeFormat.format(System.currentTimeMillis()));
                            note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                            note.setBackdropid(curTuyaViewBgUrlId);
                            note.setBackdrop(curTuyaViewBgUrl);
                            note.save();
                            boolean isFound1 = false;
                            List<Notes> notesList = curNoteBook.getList();
                            // An entry with the same encoding is deleted from the database and
                            // replaced by the new note, so the book lists each page once.
                            for (int i = 0; i < notesList.size(); i++) {
                                if (notesList.get(i).getNoteEncoding() != null && notesList.get(i).getNoteEncoding().equals(mNoteEncoding)) {
                                    notesList.get(i).delete();
                                    notesList.remove(i);
                                    notesList.add(note);
                                    isFound1 = true;
                                    break;
                                }
                            }
                            if (!isFound1) {
                                notesList.add(note);
                            }
                            // The stored count follows the list size after the add or replace.
                            curNoteBook.setCount(String.valueOf(notesList.size()));
                            curNoteBook.setList(notesList);
                            if (curNoteBook.save()) {
                                LitePalUtils.getInstance().saveNotesBook(curNoteBook);
                                ToastUtil.showShortToast("保存成功");
                                if (isFinishSave)
                                    finish();
                                notSamePage = false;
                            } else {
                                ToastUtil.showShortToast("保存失败");
                            }
                        } else {

                            // Kept for createNoteBookSuccess and showError; the request's result
                            // arrives in createNoteSuccess with type 'new'.
                            reBookEncoding = mBookEncoding;
                            reNoteEncoding = mNoteEncoding;
                            reBookId = mBookId;
                            reBgUrlId = curTuyaViewBgUrlId;
                            reBgUrl = curTuyaViewBgUrl;
                            createNotePresenter.createNote(mBookEncoding, mNoteEncoding,
                                    name, mBookId, PenSendMsgUtil.bitmapToFile(bitmap, mNoteEncoding),
                                    curTuyaViewBgUrlId,
                                    JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList())
                                    , "new", curTuyaViewBgUrl);
                        }
                    }
                } else {
                    // Books not uploaded are stored only locally: an existing note is updated in
                    // place, otherwise a note with isUpload "0" and a timestamp id is added to the
                    // book.
                    boolean isFound1 = false;
                    if (isFound) {
                        notes.setName(ed_create_title.getText().toString());
                        notes.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                        notes.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                        notes.setBackdropid(curTuyaViewBgUrlId);
                        notes.setBackdrop(curTuyaViewBgUrl);
                        notes.saveOrUpdate("noteId = ?", notes.getNoteId());
                        ToastUtil.showShortToast("保存成功");
                        tuyaview.setHasEdit(false);
                        if (isFinishSave)
                            finish();
                        notSamePage = false;
                    } else {
                        note = new Notes();
                        note.setNoteId(DateUtil.getDateToString("yyyyMMddHHmmss"));
                        note.setNoteEncoding(mNoteEncoding);
                        note.setName(name);
                        note.setBookid(mBookId);
                        note.setBookEncoding(mBookEncoding);
                        note.setIsUpload("0");
                        note.setFlagList(new ArrayList<>());
                        note.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        note.setTime(timeFormat.format(System.currentTimeMillis()));
                        note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                        note.setBackdropid(curTuyaViewBgUrlId);
                        note.setBackdrop(curTuyaViewBgUrl);
                        note.save();
                        List<Notes> notesList = curNoteBook.getList();
                        for (int i = 0; i < notesList.size(); i++) {
                            if (notesList.get(i).getNoteEncoding() != null && notesList.get(i).getNoteEncoding().equals(mNoteEncoding)) {
                                notesList.remove(i);
                                notesList.add(note);
                                isFound1 = true;
                                break;
                            }
                        }
                        if (!isFound1) {
                            notesList.add(note);
                        }
                        curNoteBook.setCount(String.valueOf(notesList.size()));
                        curNoteBook.setList(notesList);
                        if (curNoteBook.save()) {
                            LitePalUtils.getInstance().saveNotesBook(curNoteBook);
                            ToastUtil.showShortToast("保存成功");
                            if (isFinishSave)
                                finish();
                            notSamePage = false;
                        } else {
                            ToastUtil.showShortToast("保存失败");
                        }
                    }
                }

            } else {
                createNoteBookAndNote(mBookEncoding, mNoteEncoding, name);
            }
        } else {
            createNoteBookAndNote(mBookEncoding, mNoteEncoding, name);
        }
    }

    private void createNoteBookAndNote(String mBookEncoding, String mNoteEncoding, String noteName) {

        // Online, a book with a default name is requested and the note is left to
        // createNoteBookSuccess, which reads the re* values kept here.
        if (NetWorkUtils.getNetIsConnect(this)) {
            reBookEncoding = mBookEncoding;
            reNoteEncoding = mNoteEncoding;
            reBgUrlId = curTuyaViewBgUrlId;
            reBgUrl = curTuyaViewBgUrl;
            //当不存在笔记本时，新建笔记本并保存笔记
            createNoteBookPresenter.ceateNoteBook("未命名笔记本"
                    , "0", mBookEncoding, mNoteEncoding
                    , String.valueOf(SPUtils.get(this, "sync_type", "1")), "0");
        } else {

            // Offline, book and note creation are queued as outline work and both are stored
            // locally with timestamp ids.
            String curTimeId = DateUtil.getDateToString("yyyyMMddHHmmss");
            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTEBOOK);
            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTEBOOK, "未命名笔记本", "0"
                    , mBookEncoding, String.valueOf(SPUtils.get(this, "sync_type", "1"))
                    , curTimeId);
            NotesBook notesBook = new NotesBook();
            notesBook.setBookId(curTimeId);
            notesBook.setBookEncoding(mBookEncoding);
            notesBook.setName("未命名笔记本");
            notesBook.setIsLock("0");
            notesBook.setCreate_model("0");
            // The sync_type setting, "1" by default, becomes the book's isUpLoad, so with the
            // default the book later takes the uploaded paths.
            notesBook.setIsUpLoad(String.valueOf(SPUtils.get(this, "sync_type", "1")));
            notesBook.setCount("0");
            if (notesBook.save()) {

                LitePalUtils.getInstance().saveNotesBook(notesBook);

                // A second timestamp, taken after the book is saved, becomes the note id.
                String curTimeId1 = DateUtil.getDateToString("yyyyMMddHHmmss");
                //更新标签序列
                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                OutlineWorkManager.getInstance()
                        .addOutlineData(OutlineWorkManager.CREATE_NOTE, mNoteEncoding, noteName
                                , notesBook.getBookId(), mBookEncoding
                                , PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview))
                                , curTuyaViewBgUrlId
                                , JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList())
                                , "new", curTimeId1);
                note = new Notes();
                note.setBookid(notesBook.getBookId());
                note.setBookEncoding(mBookEncoding);
                note.setNoteId(curTimeId1);
                note.setNoteEncoding(mNoteEncoding);
                note.setName(noteName);
                note.setIsUpload("1");
                note.setFlagList(new ArrayList<>());
                note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                note.setTime(timeFormat.format(System.currentTimeMillis()));
                note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                note.setBackdropid(curTuyaViewBgUrlId);
                note.setBackdrop(curTuyaViewBgUrl);
                note.save();
                // The note goes into the new book's list and the count is updated before the book
                // is saved again.
                notesBook.getList().add(note);
                notesBook.setCount(String.valueOf(notesBook.getList().size()));
                if (notesBook.save()) {
                    LitePalUtils.getInstance().saveNotesBook(notesBook);
                    ToastUtil.showShortToast("保存成功");
                    if (isFinishSave)
                        finish();
                    notSamePage = false;
                } else {
                    ToastUtil.showShortToast("保存失败");
                }
            } else {
                ToastUtil.showShortToast("保存失败");
            }
        }
    }

    // Set by the back button and back key; every path that completes a save checks it and finishes
    // the activity if set.
    private boolean isFinishSave;

    private void save(NotesBook notesBook, Notes storedNote, String backgroundId, String backgroundUrl) {
        // note points to the stored row so the callbacks update that row.
        this.note = storedNote;
        // A note synced without a background id has the plain one, "0".
        if (storedNote.getBackdropid() == null) storedNote.setBackdropid("0");
        // Lists of the previous page when notSamePage, otherwise the view's current lists.
        final ArrayList<Point> mUpOldPointList = (notSamePage ? oldPointList : tuyaview.getOldPointList());
        final ArrayList<Point> mUpNoteDelPointList = (notSamePage ? delPointList : tuyaview.getDelPointList());

        // Online, uploaded books send one request: pending points as 'old', else deleted points as
        // 'del', else a background change if the id differs, else an 'old' request when the page
        // is marked edited. createNoteSuccess continues from there.
        if ("1".equals(notesBook.getIsUpLoad())) {
            //如果笔记在联网状态下创建，则在服务器更新笔记状态并且本地数据库更新笔记状态
            if (NetWorkUtils.getNetIsConnect(this)) {
                if (mUpOldPointList != null && mUpOldPointList.size() > 0) {

                    createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(),
                            ed_create_title.getText().toString(), storedNote.getBookid(),
                            PenSendMsgUtil.bitmapToFile((notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)), storedNote.getNoteEncoding()),
                            backgroundId,
                            JsonUtils.ListToJson(mUpOldPointList), "old", backgroundUrl);
                } else {
                    if (mUpNoteDelPointList != null && mUpNoteDelPointList.size() > 0) {

                        createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(),
                                ed_create_title.getText().toString(), storedNote.getBookid(),
                                PenSendMsgUtil.bitmapToFile((notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)), storedNote.getNoteEncoding()),
                                backgroundId,
                                JsonUtils.ListToJson(mUpNoteDelPointList), "del", backgroundUrl);
                    } else {
                        if (storedNote.getBackdropid() != null) {
                            if (!backgroundId.equals(storedNote.getBackdropid())) {
                                onlyChangeBg = true;
                                //只修改了背景
                                changeNoteBackGroudPresenter.changeNoteBackGroud(backgroundId
                                        , backgroundUrl, notesBook.getBookEncoding()
                                        , storedNote.getNoteEncoding(), 0);
                            } else {
                                if (tuyaview.getHasEdit()) {
                                    createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(),
                                            ed_create_title.getText().toString(), storedNote.getBookid(),
                                            PenSendMsgUtil.bitmapToFile((notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)), storedNote.getNoteEncoding()),
                                            backgroundId,
                                            JsonUtils.ListToJson(mUpOldPointList), "old", backgroundUrl);
                                } else {
                                    // With nothing to send, the note is just stored locally with
                                    // the current title, image, points and background.
                                    storedNote.setName(ed_create_title.getText().toString());
                                    storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                                    storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                                    storedNote.setBackdropid(backgroundId);
                                    storedNote.setBackdrop(backgroundUrl);
                                    storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
                                    ToastUtil.showShortToast("保存成功");
                                    tuyaview.setHasEdit(false);
                                    if (isFinishSave)
                                        finish();
                                    notSamePage = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // Offline, each needed step is queued as outline work keyed by the stored note id,
                // in the same order as online, and the note is stored at once.
                if (mUpOldPointList != null && mUpOldPointList.size() > 0) {

                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                    OutlineWorkManager.getInstance()
                            .addOutlineData(OutlineWorkManager.CREATE_NOTE, storedNote.getNoteEncoding()
                                    , ed_create_title.getText().toString()
                                    , storedNote.getBookid(), notesBook.getBookEncoding(), PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview))
                                    , backgroundId, JsonUtils.ListToJson(mUpOldPointList), "old", storedNote.getNoteId());
                }
                if (mUpNoteDelPointList != null && mUpNoteDelPointList.size() > 0) {

                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                    OutlineWorkManager.getInstance()
                            .addOutlineData(OutlineWorkManager.CREATE_NOTE, storedNote.getNoteEncoding()
                                    , ed_create_title.getText().toString()
                                    , storedNote.getBookid(), notesBook.getBookEncoding(), PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview))
                                    , backgroundId, JsonUtils.ListToJson(mUpNoteDelPointList), "del", storedNote.getNoteId());
                }
                // A background change is queued only when the chosen id differs from the stored
                // one.
                if (storedNote.getBackdropid() != null && !backgroundId.equals(storedNote.getBackdropid())) {
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, backgroundId, storedNote.getNoteEncoding());
                }
                storedNote.setName(ed_create_title.getText().toString());
                storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
                storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
                storedNote.setBackdropid(backgroundId);
                storedNote.setBackdrop(backgroundUrl);
                storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
                ToastUtil.showShortToast("保存成功");
                tuyaview.setHasEdit(false);
                tuyaview.clearEdit();
                if (isFinishSave)
                    finish();
                notSamePage = false;
            }
        } else {
            //如果笔记在非联网状态下创建
            storedNote.setName(ed_create_title.getText().toString());
            storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaview)));
            storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaview.getmPointList()));
            storedNote.setBackdropid(backgroundId);
            storedNote.setBackdrop(backgroundUrl);
            storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
            ToastUtil.showShortToast("保存成功");
            tuyaview.setHasEdit(false);
            tuyaview.clearEdit();
            if (isFinishSave)
                finish();
            notSamePage = false;
        }
    }

    // Reused by showNotSameNoteDialog, which creates it on first use.
    private ConstomDialog mdialog;
    // True after the handler switches to a new pen page; the toolbar actions then save the page
    // before acting.
    private boolean isNewPage = false;

    /**
     * 判断是否进行了翻页
     */
    private boolean notSamePage = false;

    //将编辑状态恢复成可编辑
    @Override
    public void editFinish() {
        // Called by the view when editing ends and by addSQL before saving: turns eraser and
        // selection off, resets their icons and hides the background list.
        tuyaview.setEraser(false);
        tuyaview.setClickEdit(false);
        iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu);
        iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu);
        notebgRecyclerview.setVisibility(View.GONE);
    }


    private void clickEditImg(boolean is) {
        //设置底部导航
        if (!is) {
            iv_edit_bg.setVisibility(View.VISIBLE);
            iv_choose_edit_rubber.setVisibility(View.VISIBLE);
            iv_choose_edit_rect.setVisibility(View.VISIBLE);
            iv_remake_left.setVisibility(View.VISIBLE);
            iv_remake_right.setVisibility(View.VISIBLE);
            iv_four.setVisibility(View.GONE);
            iv_canedit.setVisibility(View.GONE);
            iv_three.setVisibility(View.GONE);
            iv_two.setVisibility(View.GONE);
            iv_one.setVisibility(View.GONE);
        } else {
            iv_edit_bg.setVisibility(View.GONE);
            iv_choose_edit_rubber.setVisibility(View.GONE);
            iv_choose_edit_rect.setVisibility(View.GONE);
            iv_remake_right.setVisibility(View.GONE);
            iv_remake_left.setVisibility(View.GONE);
            iv_four.setVisibility(View.VISIBLE);
            iv_canedit.setVisibility(View.VISIBLE);
            iv_three.setVisibility(View.VISIBLE);
            iv_two.setVisibility(View.VISIBLE);
            iv_one.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 删除提示框
     */
    public void showDialog_delete() {
        // A new dialog is built on each call; this local hides the field of the same name.
        final ConstomDialog mdialog = new ConstomDialog(this);
        mdialog.setTv("笔记删除后将不能恢复\n确认删除吗？");
        //修改弹窗确定按钮点击事件
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mdialog.isShowing()) {

                    //查找当前笔记本
                    NotesBook mNotesBook = DataSupport.where("bookId = ?", noteBookId).
                            find(NotesBook.class, true).get(0);
                    // Uploaded books delete on the server when online and close in
                    // deleteNoteSuccess; offline the delete is queued and the row removed at once.
                    // Local books just remove the row.
                    if ("1".equals(mNotesBook.getIsUpLoad())) {
                        //当前笔记本为联网笔记本
                        if (NetWorkUtils.getNetIsConnect(LookNotesActivity.this))
                            deleteNotePresenter.deleteNote(note.getNoteId(), null);
                        else {

                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_NOTE);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_NOTE, note.getNoteId());
                            note.delete();
                            finish();
                        }
                    } else {
                        //当前笔记本为非联网笔记本
                        note.delete();
                        finish();
                    }
                    mdialog.dismiss();
                }

            }
        });
        //取消按钮点击事件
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
     * 当前书写笔记非显示笔记提示框
     */
    public void showNotSameNoteDialog() {
        // The dialog is created on first use and shown again on later calls.
        if (mdialog == null) {
            mdialog = new ConstomDialog(LookNotesActivity.this);
            mdialog.setTv("当前书写笔记与显示笔记不是同一笔记，智能笔已断开连接，数据已保存到离线笔记中");
            mdialog.setButton_exitText("好的");
            mdialog.setButton_cancelVisible(false);
            mdialog.setOnExitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mdialog.isShowing()) {
                        mdialog.dismiss();
                    }
                    mdialog.dismiss();
                }
            });
        }
        mdialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //分享的返回结果交给友盟处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key saves the page the same way as iv_back.
            isFinishSave = true;
            if ("1".equals(isPasteNewPage)) {
                addSQL(noteBookEncoding, pasteNoteEncoding, PenSendMsgUtil.view2Bitmap(tuyaview));
            } else {
                addSQL(noteBookEncoding, jpegName, PenSendMsgUtil.view2Bitmap(tuyaview));
            }
        }
        return false;
    }

    /**
     * 设置tuyaview的背景
     */
    private void setTuyaViewBackgroud(String backgroungUrl) {
        // Loads the URL as a bitmap and sets it as the view background when it arrives. A failed
        // load calls the empty onError, so the previous background stays.
        GlideUtils.getUrlToBitmap(this, backgroungUrl)
                .subscribe(new Observer<Bitmap>() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onNext(Bitmap value) {
                        tuyaview.setBackground(new BitmapDrawable(value));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Removes the receiver and the EventBus subscription registered in init and
        // getContentView.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void hideBgView() {
        tuyaview.setShowBackGroudView(false);
        notebgRecyclerview.setVisibility(View.GONE);
        tuyaview.setEditNoteName(false);
        ed_create_title.setCursorVisible(false);
        tuyaview.setHasEdit(true);
        HexKeyboardUtil.closeInoutDecorView(this);
    }

    // Handles every point, live ones (what 0) from dealData and replayed ones (what 1), on the
    // looper from init.
    public class MeaasgeHander extends Handler {

        public MeaasgeHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Point point = (Point) msg.obj;
            final String pointsStr = point.getPointsStr();
            // getF gives the pen state: 10 pen down, 11 move, 12 pen up; any other value draws
            // nothing.
            int state = PointUtils.getF(pointsStr);
            final String b = PointUtils.getB(pointsStr);
            final String bookid = PointUtils.getBookid(pointsStr);
            String pageid = PointUtils.getPageid(pointsStr);
            // Replayed points of a pasted note are assigned its encoding as page, so they do not
            // look like a page change.
            if ("1".equals(isPasteNewPage) && msg.what == 1) {
                pageid = pasteNoteEncoding;
            }

            if (pointsStr != null) {

                //笔画编号变化时按落笔处理
                if (!last.equals(b)) {
                    state = 10;
                }
                // jpegName is empty before the first point, so that point never counts as a page
                // change. After that, a page other than jpgName2 saves the previous page first.
                if (!TextUtils.isEmpty(jpegName)) {
                    if (!pageid.equals(jpgName2)) {
                        //翻页了，先保存上一页
                        bit = PenSendMsgUtil.view2Bitmap(tuyaview);
                        pointList = tuyaview.getUpPointList();
                        oldPointList = tuyaview.getUpOldPointList();
                        delPointList = tuyaview.getUpDelPointList();

                        saveLastPage();
                        // The new page's book id replaces noteBookEncoding, so the lookup below
                        // and later saves use the pen's book.
                        noteBookEncoding = bookid;
                        tuyaview.clearmPointsList();
                        tuyaview.clearOldPointsList();
                        tuyaview.clearDelPointsList();
                        tuyaview.clearmBitmap();
                        // note_encoding is cleared to force the lookup below; isNewPage makes
                        // toolbar actions save first.
                        note_encoding = null;
                        isNewPage = true;
                        isPasteNewPage = "0";
                    }
                }
                jpegName = pageid;
                // Runs once per page: looks up the stored note of this page, applies its
                // background and title, and replays its points as what=1 messages queued behind
                // the current one.
                if (note_encoding == null) {
                    note_encoding = pageid;
                    tuyaview.setNoteEncoding(note_encoding);
                    //得到所有的笔记本
                    List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                    if (notesBookList != null && notesBookList.size() > 0) {
                        NotesBook curNoteBook = null;
                        for (int j = 0; j < notesBookList.size(); j++) {
                            if (noteBookEncoding.equals(notesBookList.get(j).getBookEncoding())) {
                                curNoteBook = DataSupport.where("bookEncoding = ?", noteBookEncoding).
                                        find(NotesBook.class, true).get(0);
                            }
                        }
                        // With no matching book or list the method returns before last and
                        // jpgName2 are updated and before the point is drawn.
                        if (curNoteBook == null)
                            return;
                        List<Notes> list = curNoteBook.getList();
                        if (list == null)
                            return;
                        boolean isFound = false;
                        for (int k = 0; k < list.size(); k++) {
                            if (list.get(k).getNoteEncoding().equals(note_encoding)) {
                                isFound = true;
                                final ArrayList<Point> curPointList = JsonUtils.JsonToList(list.get(k).getPoints());
                                curTuyaViewBgUrlId = list.get(k).getBackdropid() != null ? list.get(k).getBackdropid() : "0";
                                curTuyaViewBgUrl = list.get(k).getBackdrop();
                                if ("0".equals(curTuyaViewBgUrlId)) {
                                    tuyaview.setBackgroundResource(R.drawable.white_stoke_e2);
                                } else {
                                    setTuyaViewBackgroud(curTuyaViewBgUrl);
                                }
                                // The adapter is built here if the background list has not been
                                // built yet, so the current background id can be passed on.
                                if (noteBackGroudAdapter == null) {
                                    initRecyclerView();
                                    noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                    noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                                } else {
                                    noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                    noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                                }
                                ed_create_title.setText(list.get(k).getName());
                                tuyaview.setmPointList(curPointList);
                                if (curPointList != null && curPointList.size() > 0) {
                                    for (int i = 0; i < curPointList.size(); i++) {
                                        Message msg1 = Message.obtain();//获取Message
                                        msg1.obj = curPointList.get(i);
                                        msg1.what = 1;
                                        messageHandler.sendMessage(msg1);//放入Message到Handler中（messageHandler）
                                    }
                                }
                                break;
                            }
                        }
                        // A page with no stored note starts on the plain background.
                        if (!isFound) {
                            curTuyaViewBgUrlId = "0";
                            curTuyaViewBgUrl = "0";
                            tuyaview.setBackgroundResource(R.drawable.white_stoke_e2);
                            if (noteBackGroudAdapter == null) {
                                initRecyclerView();
                                noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                            } else {
                                noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                            }
                        }
                    }
                }
                // Stored after the lookup so the next point compares its stroke and page with this
                // one.
                last = b;
                jpgName2 = pageid;
                switch (state) {
                    case 10:
                        //落笔
                        if (msg.what == 0)
                            tuyaview.pen_start(point, msg.what);
                        else if (msg.what == 1)
                            tuyaview.pen_start_look(point, msg.what);
                        break;
                    case 11:
                        //移动
                        if (msg.what == 0)
                            tuyaview.pen_move(point, msg.what);
                        else if (msg.what == 1)
                            tuyaview.pen_move_look(point, msg.what);
                        break;
                    case 12:
                        //抬笔
                        if (msg.what == 0)
                            tuyaview.pen_up(point, msg.what);
                        else if (msg.what == 1)
                            tuyaview.pen_up_look(point, msg.what);
                        break;
                    default:
                        break;
                }
                isCurrent = true;
            }
        }
    }

    // Created in init. dealData posts to it from the worker thread, and the handler posts replay
    // messages to itself.
    private MeaasgeHander messageHandler;
}
