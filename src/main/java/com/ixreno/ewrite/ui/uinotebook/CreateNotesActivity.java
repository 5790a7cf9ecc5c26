/*
 * Turns live pen data into saved notebook pages: byte packets arriving by local broadcast become
 * hex text, are split into point records on a single background thread, and are posted one point
 * at a time to a Handler that draws them on the TuyaView. The handler tracks the page of each
 * point. When the page changes, it copies the old page's bitmap and point lists into fields, saves
 * that page through addSQL with notSamePage set, clears the view, and replays any stored strokes
 * of the new page as messages. addSQL picks a path by whether the notebook and note already exist
 * locally and whether the book is synced: books that are not synced are written straight to the
 * LitePal database, while synced books go to the server through the presenters when online, or are
 * queued with OutlineWorkManager and stored locally when offline. Server replies come back through
 * the view callbacks, which can chain further requests (deleted points, then a background change)
 * before the note is stored.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uinotebook.presenter.ChangeNoteBackGroudPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.GetNoteBackGroudListPresenter;
import com.ixreno.ewrite.ui.uinotebook.view.ChangeNoteBackGroudView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.ui.uinotebook.view.GetNoteBackGroudListView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.PointUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.SingleThreadPool;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.TuyaView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

/**
 * The activity implements the view interface of each of the four presenters listed here, so their
 * results come back to it through createNoteBookSuccess, createNoteSuccess, getNoteBackGroudList,
 * changeNoteBackGourd and showError. These callbacks share the request fields below with addSQL.
 */
@CreatePresenter(presenter = {CreateNoteBookPresenter.class, CreateNotePresenter.class, GetNoteBackGroudListPresenter.class, ChangeNoteBackGroudPresenter.class})
public class CreateNotesActivity extends BaseMvpActivity implements View.OnClickListener, CreateNoteBookView, CreateNoteView, GetNoteBackGroudListView, ChangeNoteBackGroudView, TuyaView.HideChangeBgViewListener {
    // Most recent point built in dealData on the pool thread. Each message carries its own
    // reference, so overwriting this field does not change points already posted.
    private Point point;
    // The current batch split on the record marker. Element 0 may have been joined with the tail
    // kept from the previous batch.
    private String[] flashdata;
    // B value of the previous point handled on the looper thread. A point whose B differs is
    // forced to start a new stroke, so the first point starts one unless its B is the text "-1".
    private String last = "-1";
    // Page of the last record grouped in dealData. It stays null until the first full record
    // arrives, so the first record always joins fosdata.
    private String lastPage;
    // Record bodies of the current page joined end to end. It is moved into list_flash and reset
    // to empty when the page changes.
    private String fosdata = "";
    // Each element is the joined record text of one page, added on a page change or when the
    // trailer string is seen.
    private List list_flash = new ArrayList();
    private TuyaView tuyaView;
    private ImageView iv_back;
    private LinearLayout ll_name;
    private ImageView iv_edit_color;
    private ImageView iv_edit_bg;
    private ImageView iv_choose_edit_rect;
    private ImageView iv_choose_edit_rubber;
    private ImageView iv_remake_left;
    private ImageView iv_remake_right;
    private TextView tv_finish;
    private EditText ed_create_title;
    private RecyclerView notebgRecyclerview;
    private NoteBackGroudAdapter noteBackGroudAdapter;
    private List<LocalNoteBackGroudBean> noteBackGroudBeanList;
    // Page id of the page now on screen, set for every handled point. It stays null until the
    // first point, and addSQL treats a null note encoding as nothing to save.
    private String jpegName;
    // Book encoding taken from the most recent point. It is updated only after the previous page
    // has been saved, so saveLastPage still sees the book that page belonged to.
    private String book_encoding;
    // The note that the server callbacks update and save. save() points it at the stored note, and
    // the paths that create a new note replace it.
    private Notes note = new Notes();
    // Page whose stored content has already been loaded. null makes the handler load the page of
    // the next point, and it is reset to null on each page turn and in onDestroy.
    private String note_encoding;
    private String noteName = "";
    // Tail of a record cut at the end of one batch, joined to the front of the next batch and then
    // cleared.
    private String lastdata;
    // "0" here and in the adapter means the plain drawable background, not a downloaded image.
    private String curTuyaViewBgUrlId = "0";//当前默认背景id
    private String curTuyaViewBgUrl = "0";//当前默认背景地址
    // Set just before a background-only change is sent. createNoteSuccess checks it first, clears
    // it and stores the note without chaining further requests.
    private boolean onlyChangeBg = false;
    // Copy of the view's deleted-point list taken when a page is left. It is used instead of the
    // view's list while notSamePage is true.
    private ArrayList<Point> delPointList;
    // Copy of the view's old-point list taken when a page is left, for the same snapshot use as
    // delPointList.
    private ArrayList<Point> oldPointList;
    // Set by the back button and the back key. Each successful save path then calls finish()
    // instead of opening LookNotesActivity.
    private boolean isFinishSave = false;//退出时是否直接finish
    private Bitmap oldbitmap;
    // Compared with the page id of each new point. A mismatch while jpegName is set means the pen
    // moved to another page.
    private String jpgName2;//上页id

    @PresenterVariable
    CreateNoteBookPresenter createNoteBookPresenter;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;
    @PresenterVariable
    GetNoteBackGroudListPresenter getNoteBackGroudListPresenter;
    @PresenterVariable
    ChangeNoteBackGroudPresenter changeNoteBackGroudPresenter;
    // Receives points from the pool thread and runs drawing on the looper it was built with in
    // init.
    private Handler messageHandler;
    /**
     * 防止多次点击
     */
    public static class Check {
        /**
         * Static, so one timestamp is shared by every instance of the activity. It starts at 0, so
         * the first call in a process passes.
         */
        private static long lastClickTime;
        /**
         * Milliseconds that must pass between two accepted finish taps.
         */
        private static final int MIN_CLICK_DELAY_TIME = 3000;

        /**
         * Returns true when at least 3000 ms have passed since the previous call, else false.
         * Every call stores the current time, even a rejected one. A tap at 0 ms passes, a tap at
         * 1000 ms fails, and a tap at 3500 ms fails too, because only 2500 ms have passed since
         * the 1000 ms tap.
         */
        public static boolean isFastClick() {
            boolean flag = true;
            long currentClickTime = System.currentTimeMillis();
            if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
                flag = true;
            } else {
                flag = false;
            }
            lastClickTime = currentClickTime;
            return flag;
        }
    }

    // Order matters: the handler must exist before the receiver can deliver data, and iniView must
    // run before initData, because initRecyclerView uses the RecyclerView found there. The
    // receiver is registered last, once views and handler are ready, and onDestroy unregisters it.
    @Override
    public void init() {
        // The title EditText would otherwise pop up the keyboard on entry. Keeping it hidden
        // leaves the page visible for writing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Opens (or creates) the LitePal database before any of the queries used by the handler
        // and the save paths run.
        LitePal.getDatabase();
        // Bound to the looper of the thread running init, so handleMessage and every TuyaView call
        // it makes run there.
        messageHandler = new MeaasgeHander(Looper.myLooper());
        // Requests an MTU of 251 for the device address held by the application before data starts
        // arriving.
        LeProxy.getInstance().requestMtu(EwriteApplication.getmSelectedAddress(), 251);
        iniView();
        initData();
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
    }

    // Lists the same three actions that mLocalReceiver switches on. Only broadcasts sent through
    // LocalBroadcastManager in this process reach it.
    private static IntentFilter makeFilter() {

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");

        return intentFilter;
    }

    /**
     * Local广播
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        // Only data packets are handled. Disconnect and RSSI broadcasts are matched but do nothing
        // here, so the page stays as drawn when the pen disconnects.
        @Override
        public void onReceive(Context context, Intent intent) {

            final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            final String action = intent.getAction();
            switch (action) {
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    break;
                case ".LeProxy.ACTION_RSSI_AVAILABLE":
                    break;
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    displayRxFlashData(intent);
                    break;
            }
        }
    };

    /**
     * @param intent 接收到蓝牙发送来的数据
     */
    private void displayRxFlashData(Intent intent) {

        // The packet bytes are turned into hex text, and the spaces are then removed, so records
        // can be found by text search with no gaps between bytes.
        final byte[] txValue = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
        String dataStr = DataUtil.byteArrayToHex(txValue);
        final String number = dataStr.replace(" ", "");
        // Parsing happens off the main thread, on one thread in arrival order, so a record cut by a
        // packet boundary continues in the next packet. dealData is synchronized, so batches are
        // processed one at a time and the shared fields it updates are not touched by two batches
        // at once.
        SingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dealData(number);
            }
        });
    }

    /***
     * @param number 设备发自来的数据，这里处理
     */
    private synchronized void dealData(String number) {

        // Raw batch logged under flashdata_Y; flashdata_H logs accepted records and flashdata_F
        // logs the rest, so the three tags show how a batch was split.
        Log.i("flashdata_Y", number);
        // Records in the hex stream begin with the marker "CA9", so splitting on it yields one
        // record per element without the marker. Text before the first marker, which is empty if
        // the stream starts with one, is the rest of a record cut at the end of the previous batch.
        flashdata = number.split("CA9");
        // The cut record kept from the previous batch is joined to the front of this one.
        if (lastdata != null) {
            flashdata[0] = lastdata + flashdata[0];
            lastdata = null;
        }

        // A final element shorter than a record body (37 characters) was cut by the packet
        // boundary and is kept in lastdata for the next batch.
        if (flashdata[flashdata.length - 1].length() < 37) {
            // Example: a batch ending in the marker plus 20 characters keeps those 20 here. If the
            // next batch begins with 17 characters before its first marker, element 0 becomes 37
            // characters and is parsed as a whole record.
            lastdata = flashdata[flashdata.length - 1];
        }

        // The kept short tail is still visited here, but with the marker restored it is shorter
        // than 40 characters, so it only reaches the else branch and is logged.
        for (int i = 0; i < flashdata.length; i++) {
            // The marker is put back so the length test covers the whole record: 3 marker
            // characters plus a 37-character body gives 40.
            final String pointsStr = "CA9" + flashdata[i];
            // Exactly 40 characters counts as a point. Anything longer or shorter goes to the else
            // branch.
            if (pointsStr.length() == 40 && pointsStr.startsWith("CA9")) {
                try {
                    Log.i("flashdata_H", pointsStr);
                    // Groups records by the page PointUtils.getLastPage reads from each body.
                    // While it matches, bodies are appended to fosdata. On a change, the collected
                    // text goes into list_flash, fosdata restarts empty and lastPage moves to the
                    // new page.
                    if (lastPage == null || lastPage.equals(PointUtils.getLastPage(flashdata[i]))) {
                        fosdata += flashdata[i];
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    } else {
                        list_flash.add(fosdata);
                        fosdata = "";
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    }

                    // Points whose V value is 0x05 are parsed and grouped but are not posted for
                    // drawing.
                    int v = PointUtils.getV(flashdata[i]);
                    point = new Point("333333", flashdata[i]);
                    if (v != 0x05) {
                        // what = 0 marks a live pen point. The handler uses what = 1 for stored
                        // points it replays, and picks the matching TuyaView method by this value.
                        Message message = Message.obtain();
                        message.obj = point;
                        message.what = 0;
                        // Crosses from the pool thread to the handler's looper. Points are queued
                        // in the order the records appear, which keeps strokes in order.
                        messageHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A non-record element ending with this trailer string pushes whatever fosdata
                // holds into list_flash. Other non-record elements are only logged.
                if (pointsStr.endsWith("CAEA0200003BE6")) {
                    if (fosdata != null) {
                        list_flash.add(fosdata);
                    }
                }
                Log.i("flashdata_F", pointsStr);
            }
        }
    }

    //使用消息机制来进行刷新
    @SuppressLint("HandlerLeak")
    public class MeaasgeHander extends Handler {

        /**
         * Messages run on the given looper rather than on the thread that creates the handler.
         */
        public MeaasgeHander(Looper looper) {
            super(looper);
        }

        /**
         * Handles two kinds of message: what = 0 for live pen points and what = 1 for stored
         * points being replayed. For each one it detects a page turn and saves the page that was
         * left, loads the new page's stored note once, remembers B and page id, then draws by the
         * point's F value.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Point point1 = (Point) msg.obj;
            String pointsStr = point1.getPointsStr();
            // F, B, book id and page id are all read from the record text with PointUtils.
            int f = PointUtils.getF(pointsStr);
            String b = PointUtils.getB(pointsStr);
            String bookid = PointUtils.getBookid(pointsStr);
            String pageid = PointUtils.getPageid(pointsStr);
            // Index for the replay loop below, declared here and reset to 0 for each message.
            int i = 0;
            boolean isHave = false;

            if (pointsStr != null) {

                // A change in B starts a new stroke whatever F says. For example, the first point
                // compares against "-1", so its F becomes 10 and pen_start runs.
                if (!last.equals(b)) {
                    f = 10;
                }
                // jpegName is empty until the first point, so the first page never triggers a save
                // of a previous page.
                if (!TextUtils.isEmpty(jpegName)) {
                    // Order matters here: the bitmap and the three point lists are copied into
                    // fields before the view is cleared, and saveLastPage reads those copies.
                    // Clearing first would save an empty page.
                    if (!pageid.equals(jpgName2)) {
                        bit = PenSendMsgUtil.view2Bitmap(tuyaView);
                        pointList = tuyaView.getUpPointList();
                        oldPointList = tuyaView.getUpOldPointList();
                        delPointList = tuyaView.getUpDelPointList();
                        saveLastPage();

                        tuyaView.clearmPointsList();
                        tuyaView.clearOldPointsList();
                        tuyaView.clearDelPointsList();
                        tuyaView.clearmBitmap();
                        // Forces the load block below to run for the new page.
                        note_encoding = null;
                    }
                }
                // Updated only after saveLastPage, which still needs the old book encoding.
                // jpgName2 is updated further down for the same reason.
                jpegName = pageid;
                book_encoding = bookid;
                // Runs once per page. Later points of the same page skip the database work.
                if (note_encoding == null) {
                    note_encoding = pageid;
                    // Scans the cached books for one whose encoding matches the point. The second
                    // query loads it eagerly (true), so its notes list is filled in.
                    List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                    if (notesBookList != null && notesBookList.size() > 0) {
                        NotesBook notesBook = null;
                        for (int l = 0; l < notesBookList.size(); l++) {

                            if (book_encoding.equals(notesBookList.get(l).getBookEncoding())) {
                                notesBook = DataSupport
                                        .where("bookEncoding = ?", book_encoding)
                                        .find(NotesBook.class, true).get(0);
                                break;
                            }
                        }
                        // With no matching book, nothing is loaded, the view keeps its current
                        // background, and saving later creates the book.
                        if (notesBook != null) {
                            List<Notes> notesList = notesBook.getList();
                            // A matching book with no notes list ends this message early: the
                            // point is not drawn, and last and jpgName2 keep their old values.
                            if (notesList == null) {
                                return;
                            }
                            for (int o = 0; o < notesList.size(); o++) {
                                if (notesList.get(o).getNoteEncoding() == null) {
                                    continue;
                                }
                                if (notesList.get(o).getNoteEncoding().equals(note_encoding)) {
                                    Notes notes = notesList.get(o);
                                    // The stored note keeps its strokes as JSON. They are decoded
                                    // so they can be drawn again on the view.
                                    ArrayList<Point> pointList = JsonUtils.JsonToList(notes.getPoints());
                                    // A stored note with no background id is shown on the plain
                                    // background ("0"). Any other id loads its image from the
                                    // stored URL.
                                    curTuyaViewBgUrlId = notes.getBackdropid() != null ? notes.getBackdropid() : "0";
                                    curTuyaViewBgUrl = notes.getBackdrop();
                                    if ("0".equals(curTuyaViewBgUrlId)) {
                                        tuyaView.setBackgroundResource(R.drawable.white_stoke_e2);
                                    } else {
                                        setTuyaViewBackgroud(curTuyaViewBgUrl);
                                    }
                                    // The adapter is missing when the network background list has
                                    // not arrived and the device was online, so initData did not
                                    // build it. It is built here, and the selection is set to the
                                    // note's background.
                                    if (noteBackGroudAdapter == null) {
                                        initRecyclerView();
                                        noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                        noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                                    } else {
                                        noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                                        noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
                                    }
                                    // Shows the stored title so a later save keeps it.
                                    ed_create_title.setText(notes.getName());
                                    // The view's list is replaced with the stored points. Each
                                    // stored point is also posted as a what = 1 message. These
                                    // queue behind the current message, so the live point that
                                    // caused the load is drawn before the stored strokes are
                                    // replayed.
                                    tuyaView.setmPointList(pointList);
                                    if (pointList != null && pointList.size() > 0) {

                                        for (; i < pointList.size(); i++) {
                                            Message messag = Message.obtain();
                                            messag.obj = pointList.get(i);
                                            messag.what = 1;
                                            messageHandler.sendMessage(messag);
                                        }
                                    }
                                    // Stops at the first note whose encoding matches the page.
                                    isHave = true;
                                    break;
                                }
                            }
                            // The page has no stored note, so the background selection goes back
                            // to plain ("0") and the list shows that choice.
                            if (!isHave) {
                                curTuyaViewBgUrlId = "0";
                                curTuyaViewBgUrl = "0";
                                tuyaView.setBackgroundResource(R.drawable.white_stoke_e2);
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
                }
                // Stored after loading, so the next point compares its B and page id against this
                // one.
                last = b;
                jpgName2 = pageid;
                // F 10, 11 and 12 call the start, move and up methods. what picks the live variant
                // (0) or the replay variant (1). Any other F draws nothing.
                switch (f) {
                    case 10:
                        if (msg.what == 0) {
                            tuyaView.pen_start(point1, msg.what);
                        } else if (msg.what == 1) {
                            tuyaView.pen_start_look(point1, msg.what);
                        }
                        break;
                    case 11:
                        if (msg.what == 0) {
                            tuyaView.pen_move(point1, msg.what);
                        } else if (msg.what == 1) {
                            tuyaView.pen_move_look(point1, msg.what);
                        }
                        break;
                    case 12:
                        if (msg.what == 0) {
                            tuyaView.pen_up(point1, msg.what);
                        } else if (msg.what == 1) {
                            tuyaView.pen_up_look(point1, msg.what);
                        }
                        break;
                }
            }
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("WrongViewCast")
    private void iniView() {
        // Binds the toolbar and the writing view. Each toolbar control is routed to onClick below
        // by its id.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        iv_edit_color = (ImageView) findViewById(R.id.iv_choose_edit_color);
        iv_edit_bg = (ImageView) findViewById(R.id.iv_choose_edit_bg);
        iv_choose_edit_rect = (ImageView) findViewById(R.id.iv_choose_edit_rect);
        iv_choose_edit_rubber = (ImageView) findViewById(R.id.iv_choose_edit_rubber);
        iv_remake_left = (ImageView) findViewById(R.id.iv_remake_left);
        iv_remake_right = (ImageView) findViewById(R.id.iv_remake_right);
        tv_finish = (TextView) findViewById(R.id.tv_finish);

        ed_create_title = (EditText) findViewById(R.id.ed_create_title);

        tuyaView = (TuyaView) findViewById(R.id.signature_pad);
        iv_back.setOnClickListener(this);
        iv_edit_color.setOnClickListener(this);
        iv_edit_bg.setOnClickListener(this);
        iv_choose_edit_rect.setOnClickListener(this);
        iv_choose_edit_rubber.setOnClickListener(this);
        iv_remake_left.setOnClickListener(this);
        iv_remake_right.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        // Lets TuyaView call hideBgView, for example when the note name is tapped inside it.
        tuyaView.setHideBgViewListener(this);
        // The finish button follows the view's content: it is enabled once the view reports a
        // signature and disabled when the view is cleared.
        tuyaView.setOnSignedListener(new TuyaView.OnSignedListener() {
            @Override
            public void onSigned() {
                tv_finish.setEnabled(true);
            }

            @Override
            public void onClear() {
                tv_finish.setEnabled(false);
            }
        });

        // Background choices scroll horizontally. The adapter is attached later by
        // initRecyclerView.
        notebgRecyclerview = findViewById(R.id.notebg_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        notebgRecyclerview.setLayoutManager(layoutManager);

        // Tapping the title toggles the view's name-editing flag and the cursor together, so both
        // stay in step.
        ed_create_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tuyaView.getIsEditNoteName()) {
                    tuyaView.setEditNoteName(false);
                    ed_create_title.setCursorVisible(false);
                } else {
                    tuyaView.setEditNoteName(true);
                    ed_create_title.setCursorVisible(true);
                }
            }
        });
    }

    /**
     * recyclerview加载本地背景图
     */
    private void initRecyclerView() {
        // Rebuilds the list from the local table with relations, then puts a placeholder with id
        // "0" and url "0" at position 0. That entry is the plain background, and item positions in
        // clicks index into this list.
        noteBackGroudBeanList = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
        noteBackGroudBeanList.add(0, new LocalNoteBackGroudBean("0", "0"));
        // The adapter is given the current background id so it can mark the selected item.
        noteBackGroudAdapter = new NoteBackGroudAdapter(CreateNotesActivity.this, R.layout.adapter_changenotebg_layout, noteBackGroudBeanList, curTuyaViewBgUrlId);
        noteBackGroudAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The listener reads the noteBackGroudBeanList field, so it uses the newest list
                // even after getNoteBackGroudList replaces it.
                curTuyaViewBgUrlId = noteBackGroudBeanList.get(position).getBgId();
                curTuyaViewBgUrl = noteBackGroudBeanList.get(position).getBjurl();
                // Id "0" means the placeholder, which uses the plain drawable. Other ids load the
                // image from their URL.
                if ("0".equals(curTuyaViewBgUrlId)) {
                    tuyaView.setBackgroundResource(R.drawable.white_stoke_e2);
                } else {
                    setTuyaViewBackgroud(noteBackGroudBeanList.get(position).getBjurl());
                }
                // The current selection is stored in the two fields and then passed to the
                // adapter, so a later save records the chosen background.
                noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
                noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
            }
        });
        notebgRecyclerview.setAdapter(noteBackGroudAdapter);
    }

    /**
     * 网络请求数据初始化
     */
    private void initData() {
        // Online, the list is built once the server list arrives in getNoteBackGroudList. Offline,
        // only the locally stored backgrounds are shown.
        if (NetWorkUtils.getNetIsConnect(this)) {//是否联网
            getNoteBackGroudListPresenter.getNoteBackGroudList();//加载网络背景列表
        } else {
            initRecyclerView();
        }
    }

    /**
     * 控件点击事件
     *
     * @param v view
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // An empty page closes straight away. Otherwise isFinishSave makes the save path
                // finish after storing. If no page has been written yet (jpegName null), addSQL
                // finishes at once.
                if (tuyaView.isEmpty()) {
                    finish();
                } else {
                    isFinishSave = true;
                    addSQL(book_encoding, jpegName, PenSendMsgUtil.view2Bitmap(tuyaView));
                }
                break;
            case R.id.iv_choose_edit_color:
                // Each tool below also hides the background list, so only one panel is open at a
                // time.
                tuyaView.changecolor("edit_write_color");
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_choose_edit_bg:
                // The view's flag and the list's visibility are toggled together so they stay in
                // step.
                if (tuyaView.getIsShowBackGroudView()) {
                    tuyaView.setShowBackGroudView(false);
                    notebgRecyclerview.setVisibility(View.GONE);
                } else {
                    tuyaView.setShowBackGroudView(true);
                    notebgRecyclerview.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_choose_edit_rect:
                // The selection tool and the eraser exclude each other: turning either on turns
                // the other off and resets its icon.
                if (tuyaView.getCanEdit()) {
                    tuyaView.setCanEdit(false);
                    tuyaView.setEraser(false);
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu);
                } else {
                    tuyaView.setCanEdit(true);
                    tuyaView.setEraser(false);
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu_check);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu);
                }
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_choose_edit_rubber:
                if (tuyaView.getEraser()) {
                    tuyaView.setEraser(false);
                    tuyaView.setCanEdit(false);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu);
                } else {
                    tuyaView.setEraser(true);
                    tuyaView.setCanEdit(false);
                    // Entering eraser mode also clears any selection made in edit mode.
                    tuyaView.clearEdit();
                    iv_choose_edit_rect.setBackgroundResource(R.drawable.bianjixuanqu);
                    iv_choose_edit_rubber.setBackgroundResource(R.drawable.bianjicachu_check);
                }
                notebgRecyclerview.setVisibility(View.GONE);
                break;
            case R.id.iv_remake_left:
                tuyaView.undo();
                break;
            case R.id.iv_remake_right:
                tuyaView.redo();
                break;
            case R.id.tv_finish:
                // A second finish tap within 3000 ms of the previous one is ignored, which stops
                // duplicate saves.
                if (!Check.isFastClick()) {
                    return;
                }
                // The user is told that nothing has been entered, and nothing is saved.
                if (tuyaView.isEmpty()) {
                    Toast.makeText(this, "尚未输入任何内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                addSQL(book_encoding, jpegName, PenSendMsgUtil.view2Bitmap(tuyaView));
                break;
        }
    }

    /**
     * 翻开新页。保存上页
     */
    private void saveLastPage() {

        // notSamePage makes the save paths use bit, pointList, oldPointList and delPointList
        // instead of the view, which is cleared right after. It also stops them from opening
        // LookNotesActivity, so writing continues on the new page. Success paths set it back to
        // false.
        notSamePage = true;
        addSQL(book_encoding, jpgName2, bit);
    }

    // Also read by the server callbacks, so a page-turn save keeps using the snapshot until its
    // reply arrives.
    private boolean notSamePage = false;//是否翻开了新页（保存背景和内容时用）
    // Bitmap of the page being left, taken by the handler before the view is cleared.
    private Bitmap bit;
    // Snapshot of the left page's points, used in place of tuyaView.getmPointList() while
    // notSamePage is true.
    private ArrayList<Point> pointList;
    // The re* fields hold the arguments of the last create request. createNoteBookSuccess and
    // showError use them to go on with or resend that request.
    private String reBookEncoding;
    private String reNoteEncoding;
    private String reBookId;
    private String reBgUrlId;
    private String reBgUrl;

    /**
     * 保存数据库，并更新列表
     */
    private synchronized void addSQL(String bookEncoding, String noteEncoding, Bitmap bitmap) {

        // A null note encoding means no pen point has set a page yet, so there is nothing to
        // store. When leaving, the activity still finishes.
        if (noteEncoding == null) {
            if (isFinishSave) {
                finish();
            }
            return;
        }
        String name;
        // An empty title is stored as an empty name.
        name = !ed_create_title.getText().toString().isEmpty() ? ed_create_title.getText().toString() : "";
        List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
        if (notesBookList != null && notesBookList.size() > 0) {
            List<String> list = new ArrayList<>();
            Notes storedNote = null;
            NotesBook notesBook = null;
            // Local copy shadowing the field of the same name. It is written to the field only on
            // the online new-note path below.
            String reBookId = "";
            //判断数据库中时都存在此笔记本
            for (int i = 0; i < notesBookList.size(); i++) {
                // The book is matched by encoding. reBookId and notesBook come from the matching
                // entry, and when several entries share an encoding, the last one wins.
                if (bookEncoding.equals(notesBookList.get(i).getBookEncoding())) {
                    // The book is loaded again by its id with relations, so getList() returns its
                    // notes.
                    reBookId = notesBookList.get(i).getBookId();
                    notesBook = DataSupport.where("bookId = ?", reBookId).find(NotesBook.class, true).get(0);

                }
                // Collects every encoding so one contains() call below decides whether the book
                // exists.
                list.add(notesBookList.get(i).getBookEncoding());
            }
            if (list.contains(bookEncoding)) {//如果存在此笔记本，判断是否存在此笔记
                boolean notehave = false;
                // Finds the note of this page. If several share the encoding, the last one wins.
                for (int y = 0; y < notesBook.getList().size(); y++) {
                    if (noteEncoding.equals(notesBook.getList().get(y).getNoteEncoding())) {
                        storedNote = notesBook.getList().get(y);
                        notehave = true;
                    }
                }
                // "1" marks a synced book. An existing note goes to save(), which picks between
                // server and queue. A new note is sent to the server or queued depending on the
                // network.
                if ("1".equals(notesBook.getIsUpLoad())) {
                    if (notehave) {
                        save(notesBook, storedNote, curTuyaViewBgUrlId, curTuyaViewBgUrl);
                        return;
                    } else {
                        if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {
                            // Kept so createNoteSuccess, or showError on failure, can go on with
                            // the same book, page and background.
                            this.reBookEncoding = bookEncoding;
                            this.reNoteEncoding = noteEncoding;
                            this.reBookId = reBookId;
                            this.reBgUrlId = curTuyaViewBgUrlId;
                            this.reBgUrl = curTuyaViewBgUrl;
                            // "new" asks the server to create the page. The bitmap file is named
                            // by the note encoding, and the reply arrives in createNoteSuccess.
                            createNotePresenter.createNote(bookEncoding, noteEncoding, name, reBookId, PenSendMsgUtil.bitmapToFile(bitmap, noteEncoding), curTuyaViewBgUrlId, JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()), "new", curTuyaViewBgUrl);
                        } else {
                            // While offline, the new note (CREATE_NOTE) and its background
                            // (CHANGE_NOTE_BG) are queued for later upload, and the note is stored
                            // locally. The 14-digit "yyyyMMddHHmmss" timestamp serves as its note
                            // id.
                            String noteTime = DateUtil.getDateToString("yyyyMMddHHmmss");
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE, noteEncoding, name, reBookId, bookEncoding, PenSendMsgUtil.Bitmap2Bytes(bitmap), curTuyaViewBgUrlId, JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()), "new", noteTime);
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, curTuyaViewBgUrlId, noteEncoding);
                            // The local copy is marked "1", like the synced book. Its id is the
                            // same timestamp passed to the queued CREATE_NOTE.
                            note = new Notes();
                            note.setNoteId(noteTime);
                            note.setNoteEncoding(noteEncoding);
                            note.setName(name);
                            note.setBookid(reBookId);
                            note.setBookEncoding(bookEncoding);
                            note.setIsUpload("1");
                            note.setFlagList(new ArrayList<>());
                            note.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                            // The display time has minute precision, unlike the second-precision
                            // id.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            note.setTime(timeFormat.format(System.currentTimeMillis()));
                            note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                            note.setBackdropid(curTuyaViewBgUrlId);
                            note.setBackdrop(curTuyaViewBgUrl);
                            // The note is saved first so it has a database row before it is linked
                            // into the book's list.
                            note.save();
                            List<Notes> notesList = notesBook.getList();
                            boolean hasFind = false;
                            for (int o = 0; o < notesList.size(); o++) {
                                // An older note with the same encoding is deleted and replaced.
                                // The new one is appended, so it ends up last in the list.
                                if (notesList.get(o).getNoteEncoding() != null && notesList.get(o).getNoteEncoding().equals(noteEncoding)) {
                                    notesList.get(o).delete();
                                    notesList.remove(o);
                                    notesList.add(note);
                                    hasFind = true;
                                    break;
                                }
                            }
                            if (!hasFind) {
                                notesList.add(note);
                            }

                            // The count is stored as text and always equals the list size after
                            // the change.
                            notesBook.setCount(String.valueOf(notesList.size()));
                            notesBook.setList(notesList);
                            // The book is saved to LitePal and then passed to
                            // LitePalUtils.saveNotesBook, and only then is success reported.
                            if (notesBook.save()) {
                                LitePalUtils.getInstance().saveNotesBook(notesBook);
                                ToastUtil.showShortToast("保存成功");
                                if (isFinishSave) {
                                    finish();
                                } else {
                                    // On a page turn, nothing navigates, so writing goes on.
                                    // Otherwise the saved page opens in LookNotesActivity and this
                                    // screen closes.
                                    if (!notSamePage) {
                                        //跳转
                                        Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                        intent.putExtra("noteBookId", note.getBookid());
                                        intent.putExtra("notePageId", note.getNoteId());
                                        intent.putExtra("noteBookEncoding", bookEncoding);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                                notSamePage = false;
                            } else {
                                ToastUtil.showShortToast("保存失败");
                            }
                            return;
                        }
                    }
                } else {
                    // A book that is not synced is only stored locally. The existing note is
                    // updated in place, keyed by its noteId.
                    if (notehave) {
                        // Takes the raw title text, so an empty title becomes an empty name here
                        // too.
                        storedNote.setName(ed_create_title.getText().toString());
                        storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                        storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                        storedNote.setBackdropid(curTuyaViewBgUrlId);
                        storedNote.setBackdrop(curTuyaViewBgUrl);
                        storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
                        ToastUtil.showShortToast("保存成功");
                        // Clears the view's edit flag so save() does not treat this content as
                        // changed on a later save.
                        tuyaView.setHasEdit(false);
                        if (isFinishSave) {
                            finish();
                        } else {
                            if (!notSamePage) {
                                //跳转
                                Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                intent.putExtra("noteBookId", storedNote.getBookid());
                                intent.putExtra("notePageId", storedNote.getNoteId());
                                intent.putExtra("noteBookEncoding", bookEncoding);
                                startActivity(intent);
                                finish();
                            }
                        }
                        notSamePage = false;
                        return;
                    } else {
                        // A new page in a book that is not synced. isUpload "0" marks it as local,
                        // and its id is a second-precision timestamp.
                        note = new Notes();
                        note.setNoteId(DateUtil.getDateToString("yyyyMMddHHmmss"));
                        note.setNoteEncoding(noteEncoding);
                        note.setName(name);
                        note.setBookid(reBookId);
                        note.setBookEncoding(bookEncoding);
                        note.setIsUpload("0");
                        note.setFlagList(new ArrayList<>());
                        note.setImg(PenSendMsgUtil.Bitmap2Bytes(bitmap));
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        note.setTime(timeFormat.format(System.currentTimeMillis()));
                        note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                        note.setBackdropid(curTuyaViewBgUrlId);
                        note.setBackdrop(curTuyaViewBgUrl);
                        note.save();
                        List<Notes> notesList = notesBook.getList();
                        boolean hasFind = false;
                        // Replaces a list entry with the same encoding, or appends when none
                        // exists. The count follows the list size.
                        for (int o = 0; o < notesList.size(); o++) {
                            if (notesList.get(o).getNoteEncoding() != null && notesList.get(o).getNoteEncoding().equals(noteEncoding)) {
                                notesList.remove(o);
                                notesList.add(note);
                                hasFind = true;
                                break;
                            }
                        }
                        if (!hasFind) {
                            notesList.add(note);
                        }
                        notesBook.setCount(String.valueOf(notesList.size()));
                        notesBook.setList(notesList);
                        if (notesBook.save()) {
                            LitePalUtils.getInstance().saveNotesBook(notesBook);
                            ToastUtil.showShortToast("保存成功");
                            if (isFinishSave) {
                                finish();
                            } else {
                                //跳转
                                if (!notSamePage) {
                                    Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                    intent.putExtra("noteBookId", note.getBookid());
                                    intent.putExtra("notePageId", note.getNoteId());
                                    intent.putExtra("noteBookEncoding", bookEncoding);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            notSamePage = false;
                        } else {
                            ToastUtil.showShortToast("保存失败");
                        }
                        return;
                    }
                }
            } else {//如果笔记本不存在，创建笔记本，创建笔记
                // A page from a book not stored yet: the book is created first and the note after
                // it.
                createNoteBookAndNote(bookEncoding, noteEncoding, name);
            }
        } else {
            // With no books stored at all, every page takes the create-book path.
            createNoteBookAndNote(bookEncoding, noteEncoding, name);
        }
    }

    /**
     * 保存新笔记
     */
    private void createNoteBookAndNote(String bookEncoding, String noteEncoding, String name) {

        // Online, the server creates an untitled book named "未命名笔记本". createNoteBookSuccess then
        // creates the note with the re* fields saved here. reBookId is filled in from the reply.
        if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {
            this.reBookEncoding = bookEncoding;
            this.reNoteEncoding = noteEncoding;
            this.reBgUrlId = curTuyaViewBgUrlId;
            this.reBgUrl = curTuyaViewBgUrl;
            // The upload flag comes from the "sync_type" setting, "1" when it is unset.
            createNoteBookPresenter.ceateNoteBook("未命名笔记本", "0", bookEncoding, noteEncoding, String.valueOf(SPUtils.get(this, "sync_type", "1")), "0");
        } else {
            // While offline, the book is queued as CREATE_NOTEBOOK and stored locally, with the
            // timestamp as its id.
            String bookTime = DateUtil.getDateToString("yyyyMMddHHmmss");
            // Offline, the book and its note are queued separately: CREATE_NOTEBOOK first, then
            // CREATE_NOTE. Both are stored locally.
            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTEBOOK);
            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTEBOOK, "未命名笔记本", "0", bookEncoding, String.valueOf(SPUtils.get(this, "sync_type", "1")), bookTime);
            NotesBook notesBook = new NotesBook();
            notesBook.setBookId(bookTime);
            notesBook.setBookEncoding(bookEncoding);
            notesBook.setName("未命名笔记本");
            notesBook.setIsLock("0");
            notesBook.setCreate_model("0");
            notesBook.setIsUpLoad(String.valueOf(SPUtils.get(this, "sync_type", "1")));
            // The count starts at "0" and is set from the list size once the note is added.
            notesBook.setCount("0");
            if (notesBook.save()) {
                LitePalUtils.getInstance().saveNotesBook(notesBook);

                //添加
                String noteTime = DateUtil.getDateToString("yyyyMMddHHmmss");
                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                // The image and points come from the page snapshot on a page turn, and from the
                // live view otherwise.
                OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE, noteEncoding, name, notesBook.getBookId(), bookEncoding, PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)), curTuyaViewBgUrlId, JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()), "new", noteTime);
                note = new Notes();
                note.setBookid(notesBook.getBookId());
                note.setBookEncoding(bookEncoding);
                note.setNoteId(noteTime);
                note.setNoteEncoding(noteEncoding);
                note.setName(name);
                note.setIsUpload("1");
                note.setFlagList(new ArrayList<>());
                note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                note.setTime(timeFormat.format(System.currentTimeMillis()));
                note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                note.setBackdropid(curTuyaViewBgUrlId);
                note.setBackdrop(curTuyaViewBgUrl);
                note.save();
                // Added to the book's list after its own save, so the book is saved with the note
                // already linked.
                notesBook.getList().add(note);
                notesBook.setCount(String.valueOf(notesBook.getList().size()));
                if (notesBook.save()) {
                    LitePalUtils.getInstance().saveNotesBook(notesBook);
                    ToastUtil.showShortToast("保存成功");
                    if (isFinishSave) {
                        finish();
                    } else {
                        if (!notSamePage) {
                            Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                            intent.putExtra("noteBookId", note.getBookid());
                            intent.putExtra("notePageId", note.getNoteId());
                            intent.putExtra("noteBookEncoding", bookEncoding);
                            startActivity(intent);
                            finish();
                        }
                    }
                    notSamePage = false;
                } else {
                    ToastUtil.showShortToast("保存失败");
                }
            } else {
                ToastUtil.showShortToast("保存失败");
            }
        }
    }

    /**
     * 保存操作
     */
    private void save(NotesBook notesBook, Notes storedNote, String bgUrlId, String bgUrl) {

        // note is pointed at the stored note because the server callbacks update note, not
        // storedNote.
        note = storedNote;
        // A note synced without a background id has the plain one, "0".
        if (storedNote.getBackdropid() == null) storedNote.setBackdropid("0");
        // On a page turn, the view has been cleared, so the copies taken before clearing are used.
        final ArrayList<Point> oldPointList;
        if (notSamePage) {
            oldPointList = this.oldPointList;
        } else {
            oldPointList = tuyaView.getOldPointList();
        }
        final ArrayList<Point> delPointList;
        if (notSamePage) {
            delPointList = this.delPointList;
        } else {
            delPointList = tuyaView.getDelPointList();
        }

        // A synced book goes to the server when online, or is queued when offline. Other books are
        // only updated locally.
        if ("1".equals(notesBook.getIsUpLoad())) {
            //判断是否联网
            if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {

                // One request per save, chosen in this order: added strokes as "old", otherwise
                // deleted strokes as "del", otherwise a background change, otherwise a re-upload
                // when edited. createNoteSuccess sends the remaining pieces after each reply.
                if (oldPointList != null && oldPointList.size() > 0) {
                    createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(), ed_create_title.getText().toString(), storedNote.getBookid(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), storedNote.getNoteEncoding()), bgUrlId, JsonUtils.ListToJson(oldPointList), "old", bgUrl);
                } else {
                    if (delPointList != null && delPointList.size() > 0) {
                        createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(), ed_create_title.getText().toString(), storedNote.getBookid(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), storedNote.getNoteEncoding()), bgUrlId, JsonUtils.ListToJson(delPointList), "del", bgUrl);
                    } else {
                        if (storedNote.getBackdropid() != null) {
                            // Only the background changed. onlyChangeBg makes the reply chain end
                            // in the onlyChangeBg branch of createNoteSuccess: changeNoteBackGourd
                            // sends createNote, and its reply is stored there.
                            if (!bgUrlId.equals(storedNote.getBackdropid())) {
                                onlyChangeBg = true;//仅修改背景，结果在createNoteSuccess中处理
                                changeNoteBackGroudPresenter.changeNoteBackGroud(bgUrlId, bgUrl, notesBook.getBookEncoding(), storedNote.getNoteEncoding(), 0);
                            } else {//当前背景和笔记原背景一致时
                                // Same background. If the view was edited, the page is re-sent as
                                // "old". If not, only the title and snapshot change, so the note
                                // is updated locally.
                                if (tuyaView.getHasEdit()) {
                                    createNotePresenter.createNote(notesBook.getBookEncoding(), storedNote.getNoteEncoding(), ed_create_title.getText().toString(), storedNote.getBookid(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), storedNote.getNoteEncoding()), bgUrlId, JsonUtils.ListToJson(oldPointList), "old", bgUrl);
                                } else {
                                    storedNote.setName(ed_create_title.getText().toString());
                                    storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                                    storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                                    storedNote.setBackdropid(bgUrlId);
                                    storedNote.setBackdrop(bgUrl);
                                    storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
                                    ToastUtil.showShortToast("保存成功");
                                    tuyaView.setHasEdit(false);
                                    if (isFinishSave) {
                                        finish();
                                    } else {
                                        if (!notSamePage) {
                                            //跳转
                                            Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                            intent.putExtra("noteBookId", note.getBookid());
                                            intent.putExtra("notePageId", note.getNoteId());
                                            intent.putExtra("noteBookEncoding", notesBook.getBookEncoding());
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                    notSamePage = false;
                                }
                            }
                        }
                    }
                }
            } else {//未联网
                // While offline, each kind of change is queued separately: point changes and
                // deletions as CREATE_NOTE, and a background change as CHANGE_NOTE_BG. The note is
                // then stored locally in full.
                if (oldPointList != null && oldPointList.size() > 0) {
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE, storedNote.getNoteEncoding(), ed_create_title.getText().toString(), storedNote.getBookid(), notesBook.getBookEncoding(), PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)), bgUrlId, JsonUtils.ListToJson(oldPointList), "old", storedNote.getNoteId());
                }
                if (delPointList != null && delPointList.size() > 0) {
                    OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE, storedNote.getNoteEncoding(), ed_create_title.getText().toString(), storedNote.getBookid(), notesBook.getBookEncoding(), PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)), bgUrlId, JsonUtils.ListToJson(delPointList), "del", storedNote.getNoteId());
                }
                if (storedNote.getBackdropid() != null) {
                    if (!bgUrlId.equals(storedNote.getBackdropid())) {
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgUrlId, storedNote.getNoteEncoding());
                    }
                }
                // After queuing, the local note always gets the full current state, so the page
                // shows correctly before the queue is sent.
                storedNote.setName(ed_create_title.getText().toString());
                storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
                storedNote.setBackdropid(bgUrlId);
                storedNote.setBackdrop(bgUrl);
                storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
                ToastUtil.showShortToast("保存成功");
                tuyaView.setHasEdit(false);
                if (isFinishSave) {
                    finish();
                } else {
                    if (!notSamePage) {
                        //跳转
                        Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                        intent.putExtra("noteBookId", note.getBookid());
                        intent.putExtra("notePageId", note.getNoteId());
                        intent.putExtra("noteBookEncoding", notesBook.getBookEncoding());
                        startActivity(intent);
                        finish();
                    }
                }
                notSamePage = false;
            }
        } else {
            // The book is not synced: the stored note is updated locally and nothing is sent.
            storedNote.setName(ed_create_title.getText().toString());
            storedNote.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
            storedNote.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
            storedNote.setBackdropid(bgUrlId);
            storedNote.setBackdrop(bgUrl);
            storedNote.saveOrUpdate("noteId = ?", storedNote.getNoteId());
            ToastUtil.showShortToast("保存成功");
            tuyaView.setHasEdit(false);
            if (isFinishSave) {
                finish();
            } else {
                if (!notSamePage) {
                    //跳转
                    Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                    intent.putExtra("noteBookId", note.getBookid());
                    intent.putExtra("notePageId", note.getNoteId());
                    intent.putExtra("noteBookEncoding", notesBook.getBookEncoding());
                    startActivity(intent);
                    finish();
                }
            }
            notSamePage = false;
        }
    }

    /**
     * 根据链接设置背景
     */
    private void setTuyaViewBackgroud(String bjurl) {

        // Loads the image at the URL as a Bitmap and sets it as the view's background. Errors are
        // ignored, so a failed load leaves the previous background.
        GlideUtils.getUrlToBitmap(CreateNotesActivity.this, bjurl).subscribe(new Observer<Bitmap>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onNext(Bitmap o) {
                tuyaView.setBackground(new BitmapDrawable(o));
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

    /**
     * 点击返回键退出
     *
     * @param keyCode 按键代码
     * @param event   事件
     * @return false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Behaves like the back button: it leaves straight away when empty, and otherwise saves
        // with isFinishSave set. Other keys do nothing, and false is always returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tuyaView.isEmpty()) {
                finish();
            } else {
                isFinishSave = true;
                addSQL(book_encoding, jpegName, PenSendMsgUtil.view2Bitmap(tuyaView));
            }
        }
        return false;
    }

    /**
     * 返回标记列表后保存笔记
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returning result 10 carries a flag list. data must be non-null in that case.
        // A note with the flags and current content is saved, then the page is saved as usual
        // through addSQL.
        if (requestCode == 100 && resultCode == 10) {
            ArrayList<String> list = data.getStringArrayListExtra("flaglist");
            note = new Notes();
            note.setNoteEncoding(note_encoding);
            if (!ed_create_title.getText().toString().isEmpty()) {
                note.setName(ed_create_title.getText().toString());
            } else {
                note.setName("");
            }
            note.setFlagList(list);
            note.setImg(PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)));
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            note.setTime(timeFormat.format(System.currentTimeMillis()));
            note.setPoints(JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()));
            note.save();
            addSQL(book_encoding, jpegName, PenSendMsgUtil.view2Bitmap(tuyaView));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in init, so no packet reaches this instance after it is
        // destroyed.
        super.onDestroy();
        note_encoding = null;
        oldbitmap = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_create_notes;
    }

    /**
     * 创建笔记本成功
     *
     * @param netNoteBookBean 笔记本信息
     * @param noteEncoding    笔记ID
     */
    @Override
    public void createNoteBookSuccess(NetNoteBookBean netNoteBookBean, String noteEncoding) {
        // Mirrors the server's book locally. Its row id is parsed from the server id, which must
        // be numeric, or Long.parseLong throws.
        NotesBook notesBook = new NotesBook();
        notesBook.setId(Long.parseLong(netNoteBookBean.getId()));
        notesBook.setBookId(netNoteBookBean.getId());
        notesBook.setBookEncoding(netNoteBookBean.getBookcoding());
        notesBook.setName(netNoteBookBean.getTitle());
        notesBook.setIsLock(netNoteBookBean.getSwitchX());
        notesBook.setCreate_model(netNoteBookBean.getPhysics());
        notesBook.setIsUpLoad(netNoteBookBean.getUnpload());
        notesBook.setCount("0");
        notesBook.save();
        LitePalUtils.getInstance().saveNotesBook(notesBook);
        // Stored so showError can resend with the new book's id.
        reBookId = netNoteBookBean.getId();
        // Continues the create-book path: the note is created as "new" with the background and
        // encoding stored before the book request.
        createNotePresenter.createNote(netNoteBookBean.getBookcoding(), noteEncoding, ed_create_title.getText().toString().isEmpty() ? "" : ed_create_title.getText().toString(), netNoteBookBean.getId(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), reNoteEncoding), reBgUrlId, JsonUtils.ListToJson(notSamePage ? pointList : tuyaView.getmPointList()), "new", reBgUrl);
    }

    /**
     * 创建/修改笔记
     *
     * @param netNoteBean 笔记信息
     * @param type        上传的点阵类型
     * @param bgUrlId     背景Id
     * @param bgUrl       背景地址
     */
    @Override
    public void createNoteSuccess(NetNoteBean netNoteBean, String type, String bgUrlId, String bgUrl, String bookEncoding, String noteEncoding) {
        // Uses the page snapshot on a page turn, as save() does.
        final ArrayList<Point> delPointList;
        if (notSamePage) {
            delPointList = this.delPointList;
        } else {
            delPointList = tuyaView.getDelPointList();
        }
        // End of a background-only change. The reply's page id, thumbnail and shrink points are
        // stored on note, and the chain stops here.
        if (onlyChangeBg) {
            onlyChangeBg = false;
            note.setName(ed_create_title.getText().toString());
            note.setPageid(netNoteBean.getPageid());
            note.setUrlImg(netNoteBean.getThumburl());
            note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
            note.setPoints(netNoteBean.getShrink());
            note.setBackdropid(curTuyaViewBgUrlId);
            note.setBackdrop(curTuyaViewBgUrl);
            // Keyed by the server's note id, so the row made for this note is updated, not
            // duplicated.
            note.saveOrUpdate("noteId = ?", netNoteBean.getId());
            ToastUtil.showShortToast("保存成功");
            tuyaView.setHasEdit(false);
            if (isFinishSave) {
                finish();
            } else {
                if (!notSamePage) {
                    //跳转
                    Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                    intent.putExtra("noteBookId", note.getBookid());
                    intent.putExtra("notePageId", note.getNoteId());
                    intent.putExtra("noteBookEncoding", bookEncoding);
                    startActivity(intent);
                    finish();
                }
            }
            notSamePage = false;
        } else {
            // Reply to added strokes. Deleted strokes, if any, are sent next as "del". Otherwise
            // the background is compared and the note is stored.
            if ("old".equals(type)) {//增量修改
                if (delPointList != null && delPointList.size() > 0) {
                    createNotePresenter.createNote(bookEncoding, noteEncoding, ed_create_title.getText().toString(), note.getBookid(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), noteEncoding), bgUrlId, JsonUtils.ListToJson(delPointList), "del", bgUrl);
                } else {
                    // If the server's background id does not match the selected one, the
                    // background is sent next. While offline, it is queued as CHANGE_NOTE_BG and the
                    // note is stored locally.
                    if (!bgUrlId.equals(netNoteBean.getBackdropid())) {
                        if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {
                            onlyChangeBg = true;
                            changeNoteBackGroudPresenter.changeNoteBackGroud(bgUrlId, bgUrl, bookEncoding, noteEncoding, 0);
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgUrlId, noteEncoding);
                            note.setName(netNoteBean.getTitle());
                            note.setPageid(netNoteBean.getPageid());
                            note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                            note.setPoints(netNoteBean.getShrink());
                            note.setBackdropid(bgUrlId);
                            note.setBackdrop(bgUrl);
                            note.saveOrUpdate("noteId = ?", netNoteBean.getId());//保存输入的名称
                            ToastUtil.showShortToast("保存成功");
                            tuyaView.setHasEdit(false);
                            if (isFinishSave) {
                                finish();
                            } else {
                                if (!notSamePage) {
                                    //跳转
                                    Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                    intent.putExtra("noteBookId", note.getBookid());
                                    intent.putExtra("notePageId", note.getNoteId());
                                    intent.putExtra("noteBookEncoding", bookEncoding);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            notSamePage = false;
                        }
                    } else {
                        // The backgrounds match, so there is nothing more to send and the reply is
                        // stored.
                        note.setName(netNoteBean.getTitle());
                        note.setPageid(netNoteBean.getPageid());
                        note.setUrlImg(netNoteBean.getThumburl());
                        note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                        note.setPoints(netNoteBean.getShrink());
                        note.saveOrUpdate("noteId = ?", netNoteBean.getId());
                        ToastUtil.showShortToast("保存成功");
                        tuyaView.setHasEdit(false);
                        if (isFinishSave) {
                            finish();
                        } else {
                            if (!notSamePage) {
                                //跳转
                                Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                intent.putExtra("noteBookId", note.getBookid());
                                intent.putExtra("notePageId", note.getNoteId());
                                intent.putExtra("noteBookEncoding", bookEncoding);
                                startActivity(intent);
                                finish();
                            }
                        }
                        notSamePage = false;
                    }
                }
            } else if ("new".equals(type)) {
                // Reply to a new page: a local note is built from the reply. The server's file id
                // becomes the book id.
                note = new Notes();
                note.setNoteId(netNoteBean.getId());
                note.setNoteEncoding(noteEncoding);
                note.setName(netNoteBean.getTitle());
                note.setPageid(netNoteBean.getPageid());
                note.setBookid(netNoteBean.getFileid());
                note.setBookEncoding(bookEncoding);
                note.setIsUpload("1");
                note.setFlagList(new ArrayList<>());
                note.setUrlImg(netNoteBean.getThumburl());
                note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                note.setTime(timeFormat.format(System.currentTimeMillis()));
                note.setBackdrop(bgUrl);
                note.setBackdropid(bgUrlId);
                note.setPoints(netNoteBean.getShrink());
                note.save();
                boolean hasFind = false;
                // The book is found by the server's file id and must exist locally, since get(0)
                // has nothing to return otherwise.
                NotesBook notesBook = DataSupport.where("bookId = ?", netNoteBean.getFileid()).find(NotesBook.class, true).get(0);
                List<Notes> notesList = notesBook.getList();
                for (int o = 0; o < notesList.size(); o++) {
                    // Replaces a list entry with the same encoding, or appends when none exists.
                    if (notesList.get(o).getNoteEncoding() != null && notesList.get(o).getNoteEncoding().equals(noteEncoding)) {
                        notesList.remove(o);
                        notesList.add(note);
                        hasFind = true;
                        break;
                    }
                }
                if (!hasFind) {
                    notesList.add(note);
                }
                notesBook.setList(notesList);
                if (notesBook.save()) {
                    LitePalUtils.getInstance().saveNotesBook(notesBook);
                    // The server created the page without the selected background. Online, a
                    // change is sent without onlyChangeBg, so its reply comes back through
                    // changeNoteBackGourd as an "old" update.
                    if (!bgUrlId.equals(netNoteBean.getBackdropid())) {
                        if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {
                            changeNoteBackGroudPresenter.changeNoteBackGroud(bgUrlId, bgUrl, bookEncoding, noteEncoding, 0);
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgUrlId, noteEncoding);
                            note.setBackdropid(bgUrlId);
                            note.setBackdrop(bgUrl);
                            note.saveOrUpdate("noteId = ?", netNoteBean.getId());
                            ToastUtil.showShortToast("保存成功");
                            if (isFinishSave) {
                                finish();
                            } else {
                                if (!notSamePage) {
                                    //跳转
                                    Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                    intent.putExtra("noteBookId", note.getBookid());
                                    intent.putExtra("notePageId", note.getNoteId());
                                    intent.putExtra("noteBookEncoding", bookEncoding);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            notSamePage = false;
                        }
                    } else {
                        // The server already has the selected background, so the page is done.
                        ToastUtil.showShortToast("保存成功");
                        if (isFinishSave) {
                            finish();
                        } else {
                            if (!notSamePage) {
                                //跳转
                                Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                intent.putExtra("noteBookId", note.getBookid());
                                intent.putExtra("notePageId", note.getNoteId());
                                intent.putExtra("noteBookEncoding", bookEncoding);
                                startActivity(intent);
                                finish();
                            }
                        }
                        notSamePage = false;
                    }
                } else {
                    ToastUtil.showShortToast("保存失败");
                }
            } else {
                // Covers "del" replies and any other type: a background that still differs is sent
                // next, otherwise the reply is stored.
                if (!bgUrlId.equals(netNoteBean.getBackdropid())) {
                    // Set before the network check, so the online reply ends in the onlyChangeBg
                    // branch.
                    onlyChangeBg = true;
                    //修改背景
                    if (NetWorkUtils.getNetIsConnect(CreateNotesActivity.this)) {
                        changeNoteBackGroudPresenter.changeNoteBackGroud(bgUrlId, bgUrl, bookEncoding, noteEncoding, 0);
                    } else {
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CHANGE_NOTE_BG);
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CHANGE_NOTE_BG, bgUrlId, noteEncoding);
                        note.setName(netNoteBean.getTitle());
                        note.setPageid(netNoteBean.getPageid());
                        note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                        note.setPoints(netNoteBean.getShrink());
                        note.setBackdropid(bgUrlId);
                        note.setBackdrop(bgUrl);
                        note.saveOrUpdate("noteId = ?", netNoteBean.getId());
                        ToastUtil.showShortToast("保存成功");
                        tuyaView.setHasEdit(false);
                        if (isFinishSave) {
                            finish();
                        } else {
                            if (!notSamePage) {
                                //跳转
                                Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                                intent.putExtra("noteBookId", note.getBookid());
                                intent.putExtra("notePageId", note.getNoteId());
                                intent.putExtra("noteBookEncoding", bookEncoding);
                                startActivity(intent);
                                finish();
                            }
                        }
                        notSamePage = false;
                    }
                } else {
                    //保存名称
                    note.setName(netNoteBean.getTitle());
                    note.setPageid(netNoteBean.getPageid());
                    note.setUrlImg(netNoteBean.getThumburl());
                    note.setImg(PenSendMsgUtil.Bitmap2Bytes(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView)));
                    note.setPoints(netNoteBean.getShrink());
                    note.saveOrUpdate("noteId = ?", netNoteBean.getId());//保存输入的名称
                    ToastUtil.showShortToast("保存成功");
                    tuyaView.setHasEdit(false);
                    if (isFinishSave) {
                        finish();
                    } else {
                        if (!notSamePage) {
                            //跳转
                            Intent intent = new Intent(CreateNotesActivity.this, LookNotesActivity.class);
                            intent.putExtra("noteBookId", note.getBookid());
                            intent.putExtra("notePageId", note.getNoteId());
                            intent.putExtra("noteBookEncoding", bookEncoding);
                            startActivity(intent);
                            finish();
                        }
                    }
                    notSamePage = false;
                }
            }
        }
    }

    @Override
    public void showError(String errorMsg) {
        // Any error reported to this activity resends createNote from the re* fields as "old",
        // with the old-point list from the snapshot or the view.
        createNotePresenter.createNote(reBookEncoding, reNoteEncoding, ed_create_title.getText().toString(), reBookId, PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), reNoteEncoding), reBgUrlId, JsonUtils.ListToJson(notSamePage ? oldPointList : tuyaView.getOldPointList()), "old", reBgUrl);
    }

    @Override
    public void changeNoteBackGourd(String bgUrlId, String bgUrl, int is_set, String bookEncoding, String noteEncoding) {
        // After the background change, the note is sent again as "old" with no points, so the
        // server returns the updated page to createNoteSuccess.
        createNotePresenter.createNote(bookEncoding, noteEncoding, ed_create_title.getText().toString(), note.getBookid(), PenSendMsgUtil.bitmapToFile(notSamePage ? bit : PenSendMsgUtil.view2Bitmap(tuyaView), noteEncoding), bgUrlId, null, "old", bgUrl);
    }

    /**
     * 获取背景图集合成功
     *
     * @param netNoteBackGroudBeanList 网络背景图集合
     */
    @Override
    public void getNoteBackGroudList(List<NetNoteBackGroudBean> netNoteBackGroudBeanList) {
        // The server list is first merged into the local table, and the adapter is then always
        // filled from that table, with the plain placeholder added again at position 0.
        SyncDataManager.getInstance().syncNoteBackGroudListData(netNoteBackGroudBeanList);
        if (noteBackGroudAdapter == null) {
            initRecyclerView();
        } else {
            noteBackGroudBeanList = DataSupport.findAll(LocalNoteBackGroudBean.class, true);
            noteBackGroudBeanList.add(0, new LocalNoteBackGroudBean("0", "0"));
            // The current selection is passed back, so reloading the list keeps the chosen
            // background marked.
            noteBackGroudAdapter.setBgId(curTuyaViewBgUrlId);
            noteBackGroudAdapter.setNewData(noteBackGroudBeanList);
        }
    }

    /**
     * tuyaView传回的NoteName点击事件后更换编辑状态
     */
    @Override
    public void hideBgView() {
        // Called from TuyaView: closes the background list, leaves name editing, hides the cursor
        // and closes the keyboard, so writing can go on.
        tuyaView.setShowBackGroudView(false);
        notebgRecyclerview.setVisibility(View.GONE);
        tuyaView.setEditNoteName(false);
        ed_create_title.setCursorVisible(false);
        //关闭键盘
        HexKeyboardUtil.closeInoutDecorView(CreateNotesActivity.this);
    }
}
