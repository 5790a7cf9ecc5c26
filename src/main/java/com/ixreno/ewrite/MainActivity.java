/*
 * Main screen that connects a Bluetooth pen to local and server note storage, besides hosting two
 * tabs. Pen replies arrive as EventBus events and become hex strings, which are dispatched by
 * prefix or exact value: pen ID, battery, password result, and the start and end of an offline
 * transfer. Offline chunks are reassembled on a single worker thread into 40-character records.
 * These are posted to a handler that draws them on the canvas view and, when the page changes,
 * saves the finished page through addSQL, which stores, uploads or queues it. Presenter callbacks
 * write server answers back to the local database, and a polling thread with an LE scan reconnects
 * to a remembered pen while none is connected.
 */
package com.ixreno.ewrite;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.api.DataUtil;
import com.ixreno.ble.BleService;
import com.ixreno.ewrite.application.EwriteApplication;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.localbean.PenHistory;
import com.ixreno.ewrite.bean.networkbean.NetNoteBean;
import com.ixreno.ewrite.bean.networkbean.NetNoteBookBean;
import com.ixreno.ewrite.event.GetBlueToothMessage;
import com.ixreno.ewrite.event.GettingFlashData;
import com.ixreno.ewrite.event.MessageEvent;
import com.ixreno.ewrite.event.PasswordMessage;
import com.ixreno.ewrite.event.ShowPoints;
import com.ixreno.ewrite.https.CurrentPenConfig;
import com.ixreno.ewrite.https.NetWorkChangeReceiver;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.ui.MineFragment;
import com.ixreno.ewrite.ui.NoteBookFragment;
import com.ixreno.ewrite.ui.uicommon.SyncGuideActivity;
import com.ixreno.ewrite.ui.uiconnectpen.presenter.CheckPenUsablePresenter;
import com.ixreno.ewrite.ui.uiconnectpen.view.CheckPenUsableView;
import com.ixreno.ewrite.ui.uiloginregister.presenter.CheckPenLinkPresenter;
import com.ixreno.ewrite.ui.uiloginregister.view.CheckPenLinkView;
import com.ixreno.ewrite.ui.uimine.ManagerPenActivity;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNoteBookPresenter;
import com.ixreno.ewrite.ui.uinotebook.presenter.CreateNotePresenter;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteBookView;
import com.ixreno.ewrite.ui.uinotebook.view.CreateNoteView;
import com.ixreno.ewrite.utils.AndroidWorkaround;
import com.ixreno.ewrite.utils.CacheThreadPool;
import com.ixreno.ewrite.utils.CrcUtil;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.HUDUtil;
import com.ixreno.ewrite.utils.HexKeyboardUtil;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.PointUtils;
import com.ixreno.ewrite.utils.SPUtils;
import com.ixreno.ewrite.utils.SingleThreadPool;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.ixreno.ewrite.widget.ConstomTextDialog;
import com.ixreno.ewrite.widget.TuyaView;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

@CreatePresenter(presenter = {CheckPenLinkPresenter.class, CreateNoteBookPresenter.class, CreateNotePresenter.class,CheckPenUsablePresenter.class})
public class MainActivity extends BaseMvpActivity implements ViewTreeObserver.OnGlobalLayoutListener, CreateNoteBookView, CreateNoteView, CheckPenLinkView, CheckPenUsableView {
    public static final String EXTRA_DEVICE_NAME = "extra_device_name";
    public static final String EXTRA_DEVICE_ADDRESS = "extra_device_address";
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CODED = 4;

    private static final int FRAGMENT_SCAN = 0;
    private static final int FRAGMENT_CONNECTED = 1;
    private static final int FRAGMENT_MTU = 2;
    // What code for messageHandler2, kept apart from the 0 used for the password-dialog check.
    private static final int OUTLINE_DATA_SYNC_FINISH = 100;

    @PresenterVariable
    CheckPenLinkPresenter checkPenLinkPresenter;
    @PresenterVariable
    CheckPenUsablePresenter checkPenUsablePresenter;
    @PresenterVariable
    CreateNoteBookPresenter createNoteBookPresenter;
    @PresenterVariable
    CreateNotePresenter createNotePresenter;

    // Last note built by a save path; addSQL, createNoteBookAndNote and createNoteSuccess each
    // overwrite it, so it only means something right after the call that set it.
    private Notes notes;
    // Record most recently parsed by dealData on the worker thread; each one is also handed to
    // messageHandler as the message object.
    private Point point;
    private MainActivity mContext;
    //状态栏处理
    private ImmersionBar mImmersionBar;

    private LeProxy mLeProxy;
    private BluetoothAdapter mBluetoothAdapter;
    // Request code of the Bluetooth enable prompt sent from onResume; a cancel there finishes the
    // screen in onActivityResult.
    private static final int REQUEST_ENABLE_BT = 2;

    // True from the start packet of an offline transfer until the finish message or a disconnect;
    // while true, Event passes packets that match no other test on to displayRxFlashData.
    public static boolean isReadDisLineData = false;
    private List<String> permissionList;
    // Latest settings dialog, kept so that returning from settings with the permission granted can
    // close it.
    private AlertDialog permissionDialog;
    // Battery value shown by NoteBookFragment: set from the battery packet as a single digit and
    // reset to 0 on disconnect.
    public static int power = 10;
    // The drawing canvas used by the point handler, the save paths and the uploads; set in
    // initView2, so it must exist before any point or save.
    private static TuyaView tuyaView;
    // jpegName is the page whose drawing is on the canvas and gets saved when a point from another
    // page arrives; jpgName2 is the page of the last point handled, compared with each new point's
    // page to spot the switch.
    private String jpegName, jpgName2;
    // Null until the first point of a page is handled; that null is what triggers loading the
    // page's stored strokes in MeaasgeHander.
    private String pageId;
    // Book encoding of the page on the canvas; updated only after the previous page is saved, so
    // the save still uses the old page's book.
    private String book_id;
    private Bitmap bit;
    // Normal and selected-tab icon resource ids, both indexed by tab position.
    private int[] mFragmentIcons, mFragmentIconStand;
    private String[] mFragmentTitles;

    private static FragmentTabHost mFragmentTabHost;
    // B value of the previous point; a point whose B differs from it is drawn as a touch down. It
    // starts at "-1".
    private String last = "-1";
    private Bitmap oldbitmap;
    // Both handlers run on the looper captured in init: messageHandler draws points,
    // messageHandler2 handles the password prompt and the end of an offline sync. Because they
    // share one queue, a finish message sent after some point messages is handled after them.
    private MeaasgeHander messageHandler;
    private MeaasgeHander2 messageHandler2;

    private NetWorkChangeReceiver netWorkChangeReceiver;
    // Arguments of the latest "new" note upload, kept so showError can resend the same page as
    // "old". Each "new" send overwrites them, so only the most recent one can be resent.
    private String reBookEncoding, reNoteEncoding, reBookId, rePoints;
    // Pages saved while the server makes their notebook, by book encoding: page, points JSON and
    // bitmap. createNoteBookSuccess uploads them.
    private final Map<String, List<Object[]>> newBookPages = new HashMap<>();
    // Set to 10 when the user confirms the dialog from showDialog and back to 0 when an offline
    // sync finishes; while it is 10, password replies and flash packets are acted on.
    private int respond;
    private HUDUtil hudUtil;

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    // Record bodies of the current page, concatenated by dealData; moved into list_flash when the
    // page changes or the transfer ends.
    private String fosdata = "";

    // Per-page record text gathered by dealData, one entry per finished page; it is only appended
    // to in this class.
    private List list_flash = new ArrayList<>();

    // Reconnect poller; startMyThread replaces it with a fresh MyThread when none is running, and
    // stopMyThread sets it to null.
    private Thread checkPenThread = new MyThread();
    // Stop flag read by MyThread's loop on its own thread, hence volatile so the change made on
    // the main thread is seen.
    public volatile boolean exit = false;
    // Set when the scan callback starts a connection to a remembered pen; the GATT-connected
    // broadcast then marks the app connected, refreshes the notebook screen and clears the flag.
    private boolean reconnection = false;

    @Override
    public void onGlobalLayout() {

    }

    // Draws one pen point per message on tuyaView. msg.obj is a Point and msg.what is passed
    // through to the view's pen calls: 0 for points from an offline transfer, 1 for stored points
    // replayed when a page is first shown. It also spots page switches, saves the finished page
    // with addSQL and reloads a page's earlier strokes.
    public class MeaasgeHander extends Handler {
        public MeaasgeHander(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Point point = (Point) msg.obj;
            int f;
            String B;
            String bookid;
            String pageid;
            // f is the point's stroke state, B is compared with last to find stroke starts, and
            // bookid and pageid place the point; all four are read from the record text.
            String dcs = point.getPointsStr();
            f = PointUtils.getF(dcs);
            B = PointUtils.getB(dcs);
            bookid = PointUtils.getBookid(dcs);
            pageid = PointUtils.getPageid(dcs);
            if (dcs != null) {
                // A change in B starts a new stroke: f is forced to 10 so the point goes to
                // pen_start below even if the record says move or up.
                if (!last.equals(B))
                    f = 10;

                // Page switch: the canvas still holds the previous page (jpegName) and the new
                // point belongs to another page than the last one. The canvas is snapshotted and
                // saved under the old book_id before anything is cleared; then the view's point
                // lists and bitmap are emptied and pageId is reset so the new page's stored
                // strokes get loaded.
                if (!TextUtils.isEmpty(jpegName)) {
                    if (!pageid.equals(jpgName2)) {
                        bit = PenSendMsgUtil.view2Bitmap(tuyaView);
                        addSQL(book_id, jpegName, bit);
                        tuyaView.clearmPointsList();
                        tuyaView.clearOldPointsList();
                        tuyaView.clearmBitmap();
                        pageId = null;
                    }
                }
                // jpegName takes pageId's value from before this point's loading, so on a page's
                // first point it is null and names the page only after the replay or on the page's
                // second point. Trace: last point was on P, now one on Q: P is saved, pageId
                // becomes null, jpegName null, book_id Q's book, then pageId Q.
                jpegName = pageId;
                book_id = bookid;

                // Runs once per page, for the first point seen on it. Stored points of the note for
                // this page in the matching book are put back on the canvas and replayed at once
                // with what = 1 (the next page's points may already be queued).
                if (pageId == null) {
                    pageId = pageid;

                    // Finds the stored book whose encoding matches this point's book and searches
                    // its notes for one whose encoding equals the page. The nested handleMessage
                    // calls find pageId set, so they only draw and never reload.
                    List<NotesBook> list_book = LitePalUtils.getInstance().findNotesBookList();
                    if (list_book != null && list_book.size() > 0) {
                        for (int i = 0; i < list_book.size(); i++) {
                            if (bookid.equals(list_book.get(i).getBookEncoding())) {
                                // Found with the eager flag set to true so getList returns the
                                // book's notes; get(0) relies on the matching book found just
                                // above.
                                List<NotesBook> list = DataSupport.where("bookEncoding = ?", bookid).find(NotesBook.class, true);
                                List<Notes> list_notes = list.get(0).getList();
                                for (int j = 0; j < list_notes.size(); j++) {
                                    if (list_notes.get(j).getNoteEncoding() != null) {
                                        if (list_notes.get(j).getNoteEncoding().equals(pageId)) {
                                            // setmPointList hands the stored points to the view
                                            // before they are replayed one by one below.
                                            ArrayList<Point> points = JsonUtils.JsonToList(list_notes.get(j).getPoints());
                                            tuyaView.setmPointList(points);
                                            for (int k = 0; k < points.size(); k++) {
                                                Message msg1 = Message.obtain();
                                                msg1.obj = points.get(k);
                                                msg1.what = 1;
                                                handleMessage(msg1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                switch (f) {
                    case 0x0A:  // 10 touch down
                        tuyaView.pen_start(point, msg.what);
                        break;
                    case 0x0B:  // 11, touch move
                        tuyaView.pen_move(point, msg.what);
                        break;
                    case 0x0C:  // 12, touch up
                        tuyaView.pen_up(point, msg.what);
                        break;

                    default:
                        break;
                }
                // Kept after drawing so the next point can detect a new stroke (last) and a new
                // page (jpgName2).
                last = B;
                jpgName2 = pageid;
            }
        }
    }

    // Gets what 0 from the offline-start packet in Event and OUTLINE_DATA_SYNC_FINISH from
    // dealData when it sees the end marker.
    public class MeaasgeHander2 extends Handler {
        public MeaasgeHander2(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // firstGetFlashData is 20 only after a battery packet since the last reset. The
                // dialog is shown only when the preference already reads "no", so the very first
                // time it is only recorded and no dialog appears; both cases write "no" and reset
                // the counter to 0.
                if (firstGetFlashData == 20) {
                    if (getSharedPreferences("isFirstShow", MODE_PRIVATE).getString("isFirstShow", "").equals("no")) {
                        showDialog();
                    }
                    SharedPreferences mySharedPreferences = getSharedPreferences("isFirstShow", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    //实例化SharedPreferences.Editor对象
                    editor.putString("isFirstShow", "no");
                    //用putString的方法保存数据
                    editor.apply();
                    //提交当前数据
                    firstGetFlashData = 0;
                }
            } else if (msg.what == OUTLINE_DATA_SYNC_FINISH) {
                // The canvas still holds the last page of the transfer, which no page switch
                // saved, so it is saved here. book_id is null only while no point has been drawn
                // since the activity started.
                byte[] done = PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView));
                if (done.length >= 0) {
                    bit = PenSendMsgUtil.view2Bitmap(tuyaView);
                }
                if (book_id != null) {
                    addSQL(book_id, jpegName, bit);
                }
                // clearFlashData is sent with its command string, listeners get the end event, the
                // notebook screen hides its progress and reloads, and the flags go back so later
                // packets are not taken as offline data.
                PenSendMsgUtil.clearFlashData("CCFD0097FA");
                GettingFlashData event=new GettingFlashData();
                event.setMessage("同步结束");
                EventBus.getDefault().post(event);
                ToastUtil.showShortToast("离线数据同步完成");
                NoteBookFragment.fl_chonecting.setVisibility(View.GONE);
                NoteBookFragment.iv_hasdata.setVisibility(View.INVISIBLE);
                NoteBookFragment.reflashData();
                isReadDisLineData = false;
                respond = 0;
            }
        }

    }

    // Startup order matters: the handlers must exist before any points arrive, and initView2 must
    // set tuyaView before a page can be drawn or saved. Every receiver, binding and EventBus
    // registration made here is undone in onDestroy.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void init() {
        setTopStatus();//沉浸式状态栏修改
        getSupportActionBar().hide();
        // Marks the current pen's history entries with IsBreakOut "0"; the scan callback
        // reconnects only to entries in that state. Each matching entry is saved with the penId
        // condition.
        List<PenHistory> list = LitePalUtils.getInstance().findPenHistoryList();

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPenId().equals(CurrentPenConfig.PEN_ID)) {
                    list.get(i).setIsBreakOut("0");
                    list.get(i).saveOrUpdate("penId=?", list.get(i).getPenId());
                }
            }
        }
        /*******************注册eventbus***********************/
        EventBus.getDefault().register(this);
        /********************注册网络广播接受者***********************/
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        // Wi-Fi and connectivity changes go to NetWorkChangeReceiver, which is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangeReceiver, intentFilter);


        mLeProxy = LeProxy.getInstance();

        HexKeyboardUtil.closeInoutDecorView(this);
        if (AndroidWorkaround.checkDeviceHasNavigationBar(MainActivity.this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }
        // Opens or creates the LitePal database up front.
        LitePal.getDatabase();
        // Looper.myLooper() is the looper of the thread running init; both point handlers post to
        // it, so drawing and saving run there and not on the worker that parses packets.
        Looper mainLooper = Looper.myLooper();
        messageHandler = new MeaasgeHander(mainLooper);
        messageHandler2 = new MeaasgeHander2(mainLooper);
        mContext = this;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(getAppVersion());
        // Use this check to determine whether BLE is supported on the device.
        checkBLEFeature();

        initView();
        //绑定blservice
        bindService(new Intent(this, BleService.class), mConnection, Context.BIND_AUTO_CREATE);
        // 广播接受者接受服务发过来的广播
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(mLocalReceiver, makeFilter());
        // Sets tuyaView, which the handlers and every save path use.
        initView2();
        // Runtime permissions exist from Android M on: only location and storage that are not yet
        // granted are requested, with request code 1, which onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {
                ActivityCompat.requestPermissions(this,permissionList.toArray(new String[permissionList.size()]) ,1);
            }
        }
        // Any stored value other than "no", including the default "yes", writes "no" and opens the
        // sync guide, so it appears once until the stored preferences are cleared.
        if (!"no".equals(SPUtils.get(this, "isFirst", "yes"))) {
            SPUtils.put(this, "isFirst", "no");
            Intent intent = new Intent(this, SyncGuideActivity.class);
            startActivity(intent);
        }
    }

    // Returns the package's versionName, or "" when PackageManager throws.
    private String getAppVersion() {
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // finish() only asks the screen to close; the rest of this method and of init still runs, so
    // mBluetoothAdapter is set whenever a manager and adapter exist, and stays null otherwise.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBLEFeature() {
        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            finish();
        }
    }

    // Entry point for every packet the pen sends, run on the main thread. The payload bytes become
    // a hex string with spaces removed. The pen-ID block stands on its own; in the chain below it
    // at most one branch runs, and the first matching test wins.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(final GetBlueToothMessage event) {
        Intent intent = event.getIntent();

        final String flashdata_value = DataUtil.byteArrayToHex(intent.getByteArrayExtra(
                LeProxy.EXTRA_DATA)).replace(" ", "");
        Log.i("flashdata_value", flashdata_value);

        if (!CurrentPenConfig.IS_CONNECT) {
            if (flashdata_value.startsWith("CAA20F")) {
                List<BluetoothDevice> devices = mLeProxy.getConnectedDevices();
                for (int i = 0; i < devices.size(); i++) {
                    CurrentPenConfig.PEN_NAME = devices.get(i).getName();
                }
                String penid = "";
                StringBuilder out = new StringBuilder();
                String number = flashdata_value.substring(6, flashdata_value.length() - 4);
                for (int i = 0; i < number.length(); i += 2) {
                    out.append("\\u00" + number.substring(i, i + 2));
                }
                penid = PenSendMsgUtil.unicodeToString(String.valueOf(out));
                CurrentPenConfig.PEN_ID = penid;
                checkPenLinkPresenter.checkPenLink(EwriteApplication.getUserToken(), CurrentPenConfig.PEN_ID);
            }
        }

        // Start of an offline transfer: 14 characters, prefix CAEA02 and a four-character field at
        // 6..10 other than 0000. Example: CAEA0201000AD5 has field 0100 and would pass, so it is
        // excluded by name and handled below as the no-notes case; CAEA0200003BE6 has field 0000
        // and fails, the same string dealData takes as the end marker.
        if (flashdata_value.length() == 14 && flashdata_value.startsWith("CAEA02") && !flashdata_value.substring(6, 10).endsWith("0000") && !flashdata_value.equals("CAEA0201" + "000A" + "D5")) {
            // Asks messageHandler2 to consider the password dialog; it acts only if a battery
            // packet has set firstGetFlashData.
            messageHandler2.sendEmptyMessage(0);
            // A new transfer starts on an empty canvas: the last one's page is saved already.
            tuyaView.clearmPointsList();
            tuyaView.clearOldPointsList();
            tuyaView.clearmBitmap();
            jpegName = null;
            pageId = null;
            isReadDisLineData = true;
            ShowPoints showPoints = new ShowPoints("显示有离线数据");
            EventBus.getDefault().post(showPoints);
            NoteBookFragment.iv_hasdata.setVisibility(View.VISIBLE);
            GettingFlashData message = new GettingFlashData();
            message.setMessage("显示有离线数据");
            EventBus.getDefault().post(message);
        } else if (flashdata_value.startsWith("CA8202")) {
            String s = flashdata_value.substring(9, 10);
            power = Integer.parseInt(s);
            NoteBookFragment.setPenPower(power);
            firstGetFlashData = 20;
        } else if (flashdata_value.equals("CAAC00B975" + "CAEA0200" + "003B" + "E6")) {
            PasswordMessage message = new PasswordMessage();
            message.setMessage("successful");
            EventBus.getDefault().post(message);
        } else if (flashdata_value.equals("CAAC00B975")) {
            PasswordMessage message = new PasswordMessage();
            message.setMessage("successful");
            EventBus.getDefault().post(message);
        } else if (flashdata_value.equals("CAEB00E2E1")) {
            PasswordMessage message = new PasswordMessage();
            message.setMessage("error");
            EventBus.getDefault().post(message);
            if (ManagerPenActivity.getflash == 20) {
                Toast.makeText(MainActivity.this, "输入密码错误", Toast.LENGTH_SHORT).show();
                ManagerPenActivity.getflash = 0;
            } else if (ManagerPenActivity.getflash == 10) {
                ManagerPenActivity.getflash = 0;
            }
        } else if (flashdata_value.equals("CAEA0201" + "000A" + "D5")) {
            ToastUtil.showShortToast("暂无可同步的笔记");
        } else if (isReadDisLineData) {
            if (ManagerPenActivity.getflash == 20 || ManagerPenActivity.getflash == 30 || respond == 10) {
                displayRxFlashData(intent);
                NoteBookFragment.fl_chonecting.setVisibility(View.VISIBLE);
                GettingFlashData message = new GettingFlashData();
                message.setMessage("正在同步");
                EventBus.getDefault().post(message);
            }
        }

    }

    // Tab i gets title i, icon pair i and, for i 0 and 1, NoteBookFragment or MineFragment; titles
    // beyond two get no tab. Both icon arrays need at least as many entries as titles, since
    // getTabItemView and updateTab index them by tab position.
    private void initView() {
        mFragmentTitles = getResources().getStringArray(R.array.fragment_titles);
        inimFragmentIcon();
        mFragmentTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.frame_content);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);
        mFragmentTabHost.setCurrentTab(FRAGMENT_SCAN);

        for (int i = 0; i < mFragmentTitles.length; i++) {
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(mFragmentTitles[i]);
            tabSpec.setIndicator(getTabItemView(i));
            switch (i) {
                case 0:
                    mFragmentTabHost.addTab(tabSpec, NoteBookFragment.class, null);
                    break;
                case 1:
                    mFragmentTabHost.addTab(tabSpec, MineFragment.class, null);
                    break;

                default:
                    break;
            }
        }
        updateTab();
        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTab();
            }
        });
    }

    public static void setCurrent(int i) {
        mFragmentTabHost.setCurrentTab(0);
    }

    // Reads two typed arrays of drawable ids, normal icons and the icons for the selected tab;
    // entries that are not resources become 0. Each TypedArray is recycled after reading.
    private void inimFragmentIcon() {
        TypedArray array_one = getResources().obtainTypedArray(R.array.main_menu_icon2);
        int len = array_one.length();
        mFragmentIcons = new int[len];
        for (int i = 0; i < len; i++) {
            mFragmentIcons[i] = array_one.getResourceId(i, 0);
        }
        array_one.recycle();
        TypedArray array_two = getResources().obtainTypedArray(R.array.main_menu_icon_standard);
        int len_two = array_two.length();
        mFragmentIconStand = new int[len];
        for (int i = 0; i < len; i++) {
            mFragmentIconStand[i] = array_two.getResourceId(i, 0);
        }
        array_two.recycle();
    }


    /**
     * 显示离线数据
     */
    private void displayRxFlashData(Intent readyIntent) {
        // The packet text is built here on the calling thread, and only the string goes to the
        // worker.
        final String packet = DataUtil.byteArrayToHex(readyIntent.getByteArrayExtra(
                LeProxy.EXTRA_DATA)).replace(" ", "");
        // One thread, in arrival order: a packet's records continue the previous packet's.
        SingleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dealData(packet);
            }
        });
    }

    // Pieces of the current chunk split on the record prefix; a field, yet used only inside
    // dealData.
    private String[] flashdata;
    // Tail of the previous chunk that was shorter than a record body; null when nothing is
    // pending.
    private String lastdata = null;

    // Page of the last record gathered into fosdata; null until the first record.
    private String lastPage = null;

    // Runs on the SingleThreadPool thread, one task per received chunk, in arrival order. The
    // synchronized keeps lastdata, fosdata, lastPage and list_flash consistent.
    private synchronized void dealData(String dcs) {

        Log.i("flashdata_Y", dcs);
        // Each record starts with CA9, so splitting leaves the bodies; a chunk that starts with a
        // record yields an empty first piece, which fails the length test below and is only
        // logged. Example: CA9 + 37 characters + CA9 + 20 characters gives pieces "", 37 and 20
        // characters.
        flashdata = dcs.split("CA9");
        // 上一包末尾不完整的数据拼到本包开头
        if (lastdata != null) {
            flashdata[0] = lastdata + flashdata[0];
            lastdata = null;
        }
        // A trailing piece shorter than a record body (37 characters) was cut off by the chunk
        // boundary. It is kept in lastdata and joined to the front of the next chunk's first piece.
        if (flashdata[flashdata.length - 1].length() < 37) {
            // Continuing the example: the 20-character piece is kept, and if the next chunk has 17
            // characters before its first CA9, they join into 37 and form one full record. The
            // short piece is still run through the loop below, where it fails the length test.
            lastdata = flashdata[flashdata.length - 1];
        }
        for (int i = 0; i < flashdata.length; i++) {
            String packet = "CA9" + flashdata[i];
            // A complete record is CA9 plus 37 characters, 40 in all; anything else is either the
            // end-marker case or a piece that is only logged.
            if (packet.length() == 40 && packet.startsWith("CA9")) {
                try {
                    Log.i("flashdata_H", packet);
                    // Groups record bodies per page: when a record's page differs from lastPage,
                    // what was gathered goes to list_flash and gathering starts over.
                    if (lastPage != null) {
                        if (!lastPage.equals(PointUtils.getLastPage(flashdata[i]))) {
                            list_flash.add(fosdata);
                            fosdata = "";
                            lastPage = PointUtils.getLastPage(flashdata[i]);
                        } else {
                            fosdata += flashdata[i];
                            lastPage = PointUtils.getLastPage(flashdata[i]);
                        }
                    } else {
                        fosdata += flashdata[i];
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    }
                    // Records whose V is 5 stay in fosdata but are not drawn; all others go to
                    // messageHandler with what 0, in order, and are drawn on its looper since this
                    // runs on the worker.
                    int v = PointUtils.getV(flashdata[i]);
                    point = new Point("333333", flashdata[i]);
                    if (v != 5) {
                        Message m = Message.obtain();
                        m.obj = point;
                        m.what = 0;
                        messageHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The end marker does not start with CA9, so it can arrive glued to the previous
                // piece; such a piece fails the 40-character test and lands here. The page
                // gathered so far goes to list_flash, and the finish message queues behind the
                // point messages already sent.
                if (packet.endsWith("CAEA02" + "00" + "00" + "3B" + "E6")) {
                    if (fosdata != null) {
                        list_flash.add(fosdata);
                    }
                    // The marker is no record tail: the next transfer starts clean.
                    lastdata = null;
                    messageHandler2.sendEmptyMessage(OUTLINE_DATA_SYNC_FINISH);
                }
                Log.i("flashdata_F", packet);
            }
        }
    }

    /**
     * 更新Tab Indicator的样式
     */
    private void updateTab() {
        // Colors every tab: the current one in blue with its selected icon, the others in text_9
        // with the normal icon. Runs after the tabs are added and on each tab change.
        TabWidget tabWidget = mFragmentTabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            ImageView problemIv = (ImageView) view.findViewById(R.id.iv_tab);
            if (i == mFragmentTabHost.getCurrentTab()) {
                ((TextView) view.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.blue));
                problemIv.setImageResource(mFragmentIconStand[i]);
            } else {
                ((TextView) view.findViewById(R.id.tv_tab)).setTextColor(getResources().getColor(R.color.text_9));
                problemIv.setImageResource(mFragmentIcons[i]);
            }
        }
    }

    // Inflates the indicator without a parent; it starts with the normal icon, and updateTab sets
    // the selected look afterwards.
    private View getTabItemView(int i) {
        View view = getLayoutInflater().inflate(R.layout.view_tab_indicator, null);
        ImageView problemIv = (ImageView) view.findViewById(R.id.iv_tab);
        TextView title = (TextView) view.findViewById(R.id.tv_tab);
        title.setText(mFragmentTitles[i]);
        problemIv.setImageResource(mFragmentIcons[i]);
        return view;
    }

    // Time of the last back press that showed the exit toast; 0 at start, so the first press shows
    // it.
    long preTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back twice within 2000 ms closes the screen and ends the process with System.exit; a
        // slower second press shows the toast again and restarts the window. Other keys return
        // false and are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = new Date().getTime();
            if ((curTime - preTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
                preTime = curTime;
                return true;
            } else {
                finish();
                System.exit(0);
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        // If Bluetooth is off, the system prompt is opened; a cancel there finishes the screen.
        // Polling for a remembered pen starts when none is connected; startMyThread ignores the
        // call while a poller is alive.
        super.onResume();
        if (!mBluetoothAdapter.isEnabled()) {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        if (!EwriteApplication.getInstance().isHasconnect()) {
            startMyThread();
        }
    }

    // Registered with LocalBroadcastManager in init; these connection actions are handled in
    // mLocalReceiver.
    private IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LeProxy.ACTION_GATT_CONNECTED);
        filter.addAction(LeProxy.ACTION_GATT_DISCONNECTED);
        filter.addAction(LeProxy.ACTION_CONNECT_ERROR);
        filter.addAction(LeProxy.ACTION_CONNECT_TIMEOUT);
        filter.addAction(LeProxy.ACTION_GATT_SERVICES_DISCOVERED);
        return filter;
    }

    // Wires the canvas and its two buttons: drawing enables them and clearing disables them. Clear
    // empties the canvas bitmap; Save calls view2Bitmap on the canvas.
    private void initView2() {
        final Button mClearButton = (Button) findViewById(R.id.clear_button);
        final Button mSaveButton = (Button) findViewById(R.id.save_button);

        tuyaView = (TuyaView) findViewById(R.id.signature_pad);
        tuyaView.setOnSignedListener(new TuyaView.OnSignedListener() {
            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                tuyaView.clearmBitmap();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PenSendMsgUtil.view2Bitmap(tuyaView);
            }
        });
    }

    private static void invalidate() {
        RectF mInvalidateRect = new RectF();
        int extraInvalidatePadding = 7;
        tuyaView.invalidate(
                (int) (mInvalidateRect.left - extraInvalidatePadding),
                (int) (mInvalidateRect.top - extraInvalidatePadding),
                (int) (mInvalidateRect.right + extraInvalidatePadding),
                (int) (mInvalidateRect.bottom + extraInvalidatePadding)
        );
    }

    /**
     * 状态栏处理
     */
    private void setTopStatus() {
        // Two separate builders: the first applies full screen, bar visibility and a transparent
        // navigation bar, the second applies dark status text again.
        statusBarConfig().fullScreen(true).hideBar(BarHide.FLAG_SHOW_BAR).transparentNavigationBar().init();
        statusBarConfig().statusBarDarkFont(true).init();
    }

    // Builds a new ImmersionBar for this activity on each call, with dark status text and the
    // given soft-input mode, and registers this activity as a global layout listener; callers add
    // their settings and call init.
    private ImmersionBar statusBarConfig() {
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                //解决软键盘与底部输入框冲突问题
                .keyboardEnable(false, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
        return mImmersionBar;
    }


    // Saves one finished page: bookid is its book encoding, page its page encoding, bitmap its
    // picture. No stored book with that encoding, or no books at all, sends the page to
    // createNoteBookAndNote. A syncing book (isUpLoad "1") gets an upload when online, or a queued
    // upload plus a local note when offline; any other book gets a local note only. synchronized
    // keeps two saves from interleaving their read-modify-write of the book.
    private synchronized void addSQL(String bookid, String page, Bitmap bitmap) {
        List<NotesBook> list_book = LitePalUtils.getInstance().findNotesBookList();
        NotesBook book = null;
        if (list_book != null && list_book.size() > 0) {
            List<String> list_id = new ArrayList<>();
            List<Notes> l = new ArrayList<>();
            // Gathers every note of every book into l, so a page counts as known even if it sits
            // in another book, and picks the book whose encoding matches. Each book is found again
            // with the eager flag, since getList is filled only by an eager find.
            for (int i = 0; i < list_book.size(); i++) {
                NotesBook notesBook = DataSupport.where("bookId = ?", list_book.get(i).getBookId()).find(NotesBook.class, true).get(0);
                List<Notes> list_notes = notesBook.getList();
                l.addAll(list_notes);
                if (bookid.equals(list_book.get(i).getBookEncoding())) {
                    book = DataSupport.where("bookEncoding = ?", bookid).find(NotesBook.class, true).get(0);
                }
                list_id.add(list_book.get(i).getBookEncoding());
            }
            if (list_id.contains(bookid)) {
                // f becomes 1 when any stored note, in any book, already has this page's encoding.
                if ("1".equals(book.getIsUpLoad())) {//是否同步上传     同步
                    int f = 0;
                    for (int j = 0; j < l.size(); j++) {
                        if (page.equals(l.get(j).getNoteEncoding())) {
                            f = 1;
                        }
                    }
                    boolean bandwifi = NetWorkUtils.getNetIsConnect(this);
                    if (bandwifi) {
                        if (f == 1) {
                            // "old" adds the points sent to the page: only those written since it
                            // was loaded.
                            createNotePresenter.createNote(page, "", book.getBookId(),
                                    bookid,
                                    PenSendMsgUtil.bitmapToFile(bitmap, page),
                                    "0",
                                    JsonUtils.ListToJson(tuyaView.getOldPointList()),
                                    "old",
                                    this);
                        } else {
                            // A new page's upload arguments are remembered first, so showError can
                            // resend it as "old" if the server already has the page.
                            reBookEncoding = bookid;
                            reNoteEncoding = page;
                            reBookId = book.getBookId();
                            rePoints = JsonUtils.ListToJson(tuyaView.getmPointList());
                            createNotePresenter.createNote(page, "", book.getBookId(),
                                    bookid,
                                    PenSendMsgUtil.bitmapToFile(bitmap, page),
                                    "0",
                                    rePoints,
                                    "new",
                                    this);
                        }
                    } else {//网络未连接，数据存入离线数据库
                        // Offline: the note gets a local id from the current time to the second,
                        // is queued as "old" or "new" by the same rule as online, and is stored in
                        // the book at once.
                        String idOfNote = DateUtil.getDateToString("yyyyMMddHHmmss");
                        // CREATE_NOTE queues note uploads. createNoteBookAndNote uses CREATE_NOTEBOOK for book
                        // creation.
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                        if (f == 1) {
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE,
                                    page,
                                    "",
                                    book.getBookId(),
                                    bookid,
                                    PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)),
                                    "0",
                                    JsonUtils.ListToJson(tuyaView.getOldPointList()),
                                    "old",
                                    idOfNote);
                        } else {
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE,
                                    page,
                                    "",
                                    book.getBookId(),
                                    bookid,
                                    PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)),
                                    "0",
                                    JsonUtils.ListToJson(tuyaView.getmPointList()),
                                    "new",
                                    idOfNote);
                        }
                        // 保存到笔记本
                        notes = new Notes();
                        // The local copy is marked isUpload "1", like a synced note, and holds the
                        // full point list whichever type was queued.
                        notes.setBookid(book.getBookId());
                        notes.setBookEncoding(bookid);
                        notes.setNoteId(idOfNote);
                        notes.setNoteEncoding(page);
                        notes.setName("");
                        notes.setIsUpload("1");
                        notes.setFlagList(new ArrayList<>());
                        notes.setImg(PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)));
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String time = sdf.format(Long.valueOf(System.currentTimeMillis()));
                        notes.setTime(time);
                        notes.setPoints(JsonUtils.ListToJson(tuyaView.getmPointList()));
                        notes.setBackdropid("0");
                        notes.setBackdrop("0");
                        notes.save();
                        // Replace or append by page encoding: an existing note for the page is
                        // removed and the new one appended, otherwise the new one is appended;
                        // count is then the list size. Example: notes for pages A and B; saving B
                        // leaves 2, saving C makes 3.
                        int ff = 0;
                        List<Notes> list_notes = book.getList();
                        for (int i = 0; i < list_notes.size(); i++) {
                            if (list_notes.get(i).getNoteEncoding() != null) {
                                if (list_notes.get(i).getNoteEncoding().equals(page)) {
                                    list_notes.remove(i);
                                    list_notes.add(notes);
                                    ff = 1;
                                    break;
                                }
                            }
                        }
                        if (ff == 0) {
                            list_notes.add(notes);
                        }
                        book.setCount(String.valueOf(list_notes.size()));
                        book.setList(list_notes);
                        book.save();
                        LitePalUtils.getInstance().saveNotesBook(book);
                    }
                } else {
                    // Book that does not sync: only the local note is written, marked isUpload
                    // "0", followed by the same replace-or-append step.
                    notes = new Notes();
                    notes.setNoteId(DateUtil.getDateToString("yyyyMMddHHmmss"));//指定获取时间的格式
                    notes.setNoteEncoding(page);
                    notes.setName("");
                    notes.setBookid(book.getBookId());
                    notes.setBookEncoding(bookid);
                    notes.setIsUpload("0");
                    notes.setFlagList(new ArrayList<>());
                    notes.setImg(PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)));//获取bitmap
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String time = sdf.format(Long.valueOf(System.currentTimeMillis()));
                    notes.setTime(time);
                    notes.setPoints(JsonUtils.ListToJson(tuyaView.getmPointList()));
                    notes.setBackdropid("0");
                    notes.setBackdrop("0");
                    notes.save();
                    int ff = 0;
                    List<Notes> list_notes = book.getList();
                    for (int i = 0; i < list_notes.size(); i++) {
                        if (list_notes.get(i).getNoteEncoding() != null) {
                            if (list_notes.get(i).getNoteEncoding().equals(page)) {
                                list_notes.remove(i);
                                list_notes.add(notes);
                                ff = 1;
                                break;
                            }
                        }
                    }
                    if (ff == 0) {
                        list_notes.add(notes);
                    }
                    book.setCount(String.valueOf(list_notes.size()));
                    book.setList(list_notes);
                    book.save();
                    LitePalUtils.getInstance().saveNotesBook(book);
                }
            } else {
                createNoteBookAndNote(bookid, page);
            }
        } else {
            createNoteBookAndNote(bookid, page);
        }
    }

    // With network, only the book is created here, and the page waits in newBookPages.
    // createNoteBookSuccess then uploads it. Without network, both are queued and saved locally.
    private void createNoteBookAndNote(String bookid, String page) {
        // Looked up before the branch but used only offline: a Notes row with this page encoding
        // anywhere makes the queued note "old".
        List<Notes> l = DataSupport.where("noteEncoding = ?", page).find(Notes.class, true);
        boolean bandwifi = NetWorkUtils.getNetIsConnect(this);
        if (bandwifi) {
            // Pages of the same new book collect in one list until createNoteBookSuccess removes
            // it; each call also sends its own book request, with the default name, create model
            // "0" and the stored sync_type, "1" when unset.
            if (!newBookPages.containsKey(bookid)) {
                newBookPages.put(bookid, new ArrayList<Object[]>());
            }
            newBookPages.get(bookid).add(new Object[]{page, JsonUtils.ListToJson(tuyaView.getmPointList()), PenSendMsgUtil.view2Bitmap(tuyaView)});
            createNoteBookPresenter.ceateNoteBook(
                    "未命名笔记本",
                    "0",
                    bookid,
                    String.valueOf(SPUtils.get(this, "sync_type", "1")),
                    "0",
                    this);
        } else {
            // Offline: an id from the current time names the book, its creation is queued under
            // CREATE_NOTEBOOK, and the book is saved with count 0; the note is added only if that
            // save succeeds.
            String idOfBook = DateUtil.getDateToString("yyyyMMddHHmmss");
            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTEBOOK);
            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTEBOOK,
                    "未命名笔记本",
                    "0",
                    bookid,
                    String.valueOf(SPUtils.get(this, "sync_type", "1")),
                    idOfBook);
            NotesBook notesBooknetnot = new NotesBook();
            notesBooknetnot.setBookId(idOfBook);
            notesBooknetnot.setBookEncoding(bookid);
            notesBooknetnot.setName("未命名笔记本");
            notesBooknetnot.setIsLock("0");
            notesBooknetnot.setCreate_model("0");
            notesBooknetnot.setIsUpLoad(String.valueOf(SPUtils.get(this, "sync_type", "1")));
            notesBooknetnot.setCount("0");
            if (notesBooknetnot.save()) {
                LitePalUtils.getInstance().saveNotesBook(notesBooknetnot);
                String idOfNote = DateUtil.getDateToString("yyyyMMddHHmmss");
                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_NOTE);
                // Both book arguments are bookid here, where addSQL passes the stored book id
                // first.
                if (l != null && l.size() > 0) {
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE, page,
                            "",
                            bookid,
                            bookid,
                            PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)),
                            "0",
                            JsonUtils.ListToJson(tuyaView.getmPointList()),
                            "old", idOfNote);
                } else {
                    OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_NOTE,
                            page,
                            "",
                            bookid,
                            bookid,
                            PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)),
                            "0",
                            JsonUtils.ListToJson(tuyaView.getmPointList()),
                            "new",
                            idOfNote);
                }
                notes = new Notes();
                notes.setBookid(notesBooknetnot.getBookId());
                notes.setBookEncoding(bookid);
                notes.setNoteId(idOfNote);
                notes.setNoteEncoding(page);
                notes.setName("未命名笔记本");
                notes.setIsUpload("1");
                notes.setFlagList(new ArrayList<>());
                notes.setImg(PenSendMsgUtil.Bitmap2Bytes(PenSendMsgUtil.view2Bitmap(tuyaView)));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String time = sdf.format(Long.valueOf(System.currentTimeMillis()));
                notes.setTime(time);
                notes.setPoints(JsonUtils.ListToJson(tuyaView.getmPointList()));
                notes.save();
                // The note is appended to the new book's list, the count set to that list's size,
                // and the book saved again.
                notesBooknetnot.getList().add(notes);
                notesBooknetnot.setCount(String.valueOf(notesBooknetnot.getList().size()));
                notesBooknetnot.save();
                LitePalUtils.getInstance().saveNotesBook(notesBooknetnot);
            }
        }
    }

    /**
     * 启动定时扫描线程
     */

    private void startMyThread() {
        // One polling thread at a time: each resume without a pen calls this again.
        if (checkPenThread != null && checkPenThread.isAlive()) {
            return;
        }
        // exit is cleared before starting, because stopMyThread leaves it true.
        exit = false;
        checkPenThread = new MyThread();
        checkPenThread.start();
    }

    // Sets the flag and interrupts, so a thread asleep in its 5-second wait wakes at once, stops
    // the LE scan and leaves its loop. Called on connect, on an accepted reconnect attempt and in
    // onDestroy.
    private void stopMyThread() {
        if (checkPenThread != null) {
            exit = true;
            checkPenThread.interrupt();
            checkPenThread = null;
        }
    }

    // Each scan result is checked on the UI thread against remembered pens: the address must match
    // an entry whose IsBreakOut is "0", and nothing may be connected. When connect accepts the
    // request, reconnection is flagged and both polling and scanning stop; the GATT-connected
    // broadcast completes the step in mLocalReceiver.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    /**判断是否已经连接*/
                    if (!TextUtils.isEmpty(device.getAddress())) {
                        List<PenHistory> list = LitePalUtils.getInstance().findPenHistoryList();
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getAddress() != null) {
                                    if (list.get(i).getAddress().equals(device.getAddress())) {
                                        if ("0".equals(list.get(i).getIsBreakOut())) {
                                            if (!EwriteApplication.getInstance().isHasconnect()) {
                                                if (mLeProxy.connect(device.getAddress(), true)) {
                                                    /*************断开重连******************/
                                                    reconnection = true;
                                                    stopMyThread();
                                                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    // Built with the no-argument constructor, so it uses the looper of the thread that creates the
    // activity. what 1 from MyThread starts an LE scan on API 18 and later when the adapter
    // reports no discovery running.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
            super.handleMessage(msg);
        }
    };

    // Every 5 seconds, while exit is false, asks handler to start a scan; the check after sleeping
    // keeps a stopped thread from posting once more. An interrupt stops the current scan, and the
    // loop then ends if exit was set.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    class MyThread extends Thread {
        @Override
        public void run() {
            while (!exit) {
                try {
                    Thread.sleep(5000);
                    if (!exit) {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    e.printStackTrace();
                }
            }
        }
    }

    // Asks for the pen password, 6 to 15 characters; other lengths keep the dialog open with a
    // hint. A valid one sets getflash to 20, which lets flash packets through in Event and makes a
    // wrong-password reply show a toast, then sends the read command that CrcUtil builds from the
    // password.
    public void getFlashDialog() {
        final ConstomDialog_Edittext mdialog = new ConstomDialog_Edittext(MainActivity.this, "请输入密码");
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    String s = mdialog.getText().toString();
                    if (s.length() < 6 || s.length() > 15) {
                        Toast.makeText(MainActivity.this, "请输入6~15位密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ManagerPenActivity.getflash = 20;
                    PenSendMsgUtil.getFlashData(CrcUtil.getFlashOrder(s));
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

    // 20 after a battery packet, 0 once messageHandler2 has handled a transfer start; gates the
    // password dialog.
    private int firstGetFlashData;

    // Sets the MTU to 251 and shows a confirm dialog; on confirm a password check with the
    // built-in password is sent and respond becomes 10, so the reply in Event(PasswordMessage)
    // leads to a flash read or to getFlashDialog.
    public void showDialog() {
        PenSendMsgUtil.setMTU(251);
        final ConstomTextDialog mdialog = new ConstomTextDialog(MainActivity.this);
        mdialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mdialog.isShowing()) {
                    mdialog.dismiss();
                    PenSendMsgUtil.valiDataPassword(CrcUtil.getYanzhenZOrder("12345678"));
                    respond = 10;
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
     * 广播接收器接受服务发送的广播
     */
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles the connection broadcasts from makeFilter, each carrying the device address
            // as an extra.
            final String action = intent.getAction();
            final String address = intent.getStringExtra(LeProxy.EXTRA_ADDRESS);
            switch (action) {
                // On connect the address is stored; when the link came from the reconnect scan,
                // the app is marked connected, the notebook screen refreshed, the battery text
                // shown and getFlashStation sent. Polling and scanning stop in either case.
                case LeProxy.ACTION_GATT_CONNECTED:
                    EwriteApplication.getInstance().setmSelectedAddress(address);
                    CurrentPenConfig.PEN_Address = address;
                    if (reconnection) {
                        reconnection = false;
                        EwriteApplication.getInstance().setHasconnect(true);
                        NoteBookFragment.reFlash();
                        NoteBookFragment.tv_power.setVisibility(View.VISIBLE);
                        PenSendMsgUtil.getFlashStation("CCE10089BC");
                    }
                    stopMyThread();
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
                // Disconnect clears the current pen, shows power 0 and hides it, closes any
                // offline transfer and restarts polling for a remembered pen when the app reads as
                // not connected.
                case LeProxy.ACTION_GATT_DISCONNECTED:
                    CurrentPenConfig.PEN_ID = "";
                    CurrentPenConfig.PEN_Address = "";
                    CurrentPenConfig.PEN_NAME = "";
                    CurrentPenConfig.IS_CONNECT = false;
                    EwriteApplication.getInstance().setHasconnect(false);
                    EwriteApplication.getInstance().setmSelectedAddress("");
                    power = 0;
                    NoteBookFragment.setPenPower(power);
                    NoteBookFragment.tv_power.setVisibility(View.GONE);
                    isReadDisLineData = false;
                    if (!EwriteApplication.getInstance().isHasconnect()) {
                        startMyThread();
                    }
                    break;
                case LeProxy.ACTION_CONNECT_ERROR:
                    break;
                // A timeout only shows a message with the address.
                case LeProxy.ACTION_CONNECT_TIMEOUT:
                    ToastUtil.showMsg(mContext, R.string.scan_connect_timeout, address + " ");

                    break;
                case LeProxy.ACTION_GATT_SERVICES_DISCOVERED:
                    break;
                case LeProxy.ACTION_DATA_AVAILABLE:
                    break;
            }

        }
    };

    // The BleService binder is handed to LeProxy once bound; a lost service is only logged.
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LeProxy.getInstance().setBleService(service);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.w(TAG, "onServiceDisconnected()");

        }
    };

    // Acts only when respond is 10, set by the showDialog confirm: an "error" reply asks the user
    // for the password through getFlashDialog, any other reply sends the flash read with the
    // built-in password.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(PasswordMessage event) {
        if (event.getMessage().equals("error")) {
            if (respond == 10) {
                getFlashDialog();
            }
        } else {
            if (respond == 10) {
                PenSendMsgUtil.getFlashData(CrcUtil.getFlashOrder("12345678"));
            }
        }
    }

    /**
     * 权限申请
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles request code 1 from init. Only the first result decides success; otherwise a
        // settings dialog is shown for each requested location or storage permission, each one
        // replacing permissionDialog.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取权限成功", Toast.LENGTH_SHORT).show();
            } else {
                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                            showDialogTipUserGoToAppSettting(1, "位置权限不可用", "请在-应用设置-权限-中，允许应用使用位置权限");
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            showDialogTipUserGoToAppSettting(2, "存储权限不可用", "请在-应用设置-权限-中，允许应用使用存储权限来保存用户数据");
                        }
                    }
                }
            }

        }
    }

    /**
     * 权限申请
     */
    private void showDialogTipUserGoToAppSettting(final int i, String title, String message) {
        // Not cancelable: the user either opens app settings, with i choosing the request code of
        // the return, or closes the screen.
        permissionDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        goToAppSetting(i);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 权限申请
     */
    private void goToAppSetting(int i) {
        // Opens this app's details page in system settings; i 1 returns with
        // REQUEST_CODE_COARSE_LOCATION and 2 with REQUEST_CODE_P, and other values start nothing.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        switch (i) {
            case 1:
                startActivityForResult(intent, REQUEST_CODE_COARSE_LOCATION);
                break;
            case 2:
                startActivityForResult(intent, REQUEST_CODE_P);
                break;

        }
        // 跳转到应用设置界面

    }

    // Request codes for returning from the settings page; they differ from REQUEST_ENABLE_BT (2)
    // and the permission request code 1.
    private final int REQUEST_CODE_P = 1234, REQUEST_CODE_COARSE_LOCATION = 1233;

    /**
     * 权限申请
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled Bluetooth enable prompt finishes the screen. After a return from settings the
        // matching permission is checked again: still denied reopens the dialog, granted closes it
        // and shows a toast. The storage recheck runs only on Android M and later.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        } else if (requestCode == 123 || resultCode == 222) {
            finish();
        } else if (requestCode == REQUEST_CODE_COARSE_LOCATION) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //用户已经拒绝过一次
                showDialogTipUserGoToAppSettting(1, "位置权限不可用", "请在-应用设置-权限-中，允许应用使用位置权限");
            } else {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                Toast.makeText(MainActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //用户已经拒绝过一次
                    showDialogTipUserGoToAppSettting(2, "存储权限不可用", "请在-应用设置-权限-中，允许应用使用存储权限来保存用户数据");
                } else {
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                    Toast.makeText(MainActivity.this, "权限获取成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mLocalReceiver);
        if (netWorkChangeReceiver != null) {
            unregisterReceiver(netWorkChangeReceiver);
        }
        // Undoes the receiver registrations, the service binding, the reconnect scanning and the
        // EventBus registration made in init and onResume.
        unbindService(mConnection);
        stopMyThread();
        // Null only where checkBLEFeature found no adapter and finished the screen.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        SingleThreadPool.unInit();
        CacheThreadPool.unInit();
        if (EventBus.getDefault().isRegistered(this)) {
            //将注册移除
            EventBus.getDefault().unregister(this);
        }
    }

    // Stores the book the server created, using its id as the local primary key, so the id must
    // parse as a long. Each page that waited for this book is then uploaded with its own saved
    // points and bitmap: "old" if a note with that page encoding exists locally, otherwise "new"
    // with the re fields remembered for showError.
    @Override
    public void createNoteBookSuccess(NetNoteBookBean bean, String name) {
        NotesBook notesBooknet = new NotesBook();
        notesBooknet.setId(Long.parseLong(bean.getId()));
        notesBooknet.setBookId(bean.getId());
        notesBooknet.setBookEncoding(bean.getBookcoding());
        notesBooknet.setName(bean.getTitle());
        notesBooknet.setIsLock(bean.getSwitchX());
        notesBooknet.setCreate_model(bean.getPhysics());
        notesBooknet.setIsUpLoad(bean.getUnpload());
        // The page's note joins the new book in createNoteSuccess; the last note built here may
        // belong to another book.
        notesBooknet.setCount(String.valueOf(notesBooknet.getList().size()));
        notesBooknet.save();
        LitePalUtils.getInstance().saveNotesBook(notesBooknet);
        // The pages saved while the server made the book: the canvas may show another page by now.
        List<Object[]> waiting = newBookPages.remove(bean.getBookcoding());
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
            String page = (String) waiting.get(i)[0];
            List<Notes> list = DataSupport.where("noteEncoding = ?", page).find(Notes.class, true);
            if (list != null && list.size() > 0) {
                createNotePresenter.createNote(page,
                        "",
                        bean.getId(),
                        bean.getBookcoding(),
                        PenSendMsgUtil.bitmapToFile((Bitmap) waiting.get(i)[2], page),
                        "0",
                        (String) waiting.get(i)[1],
                        "old",
                        this);
            } else {
                reBookEncoding = bean.getBookcoding();
                reNoteEncoding = page;
                reBookId = bean.getId();
                rePoints = (String) waiting.get(i)[1];
                createNotePresenter.createNote(page,
                        "",
                        bean.getId(),
                        bean.getBookcoding(),
                        PenSendMsgUtil.bitmapToFile((Bitmap) waiting.get(i)[2], page),
                        "0",
                        rePoints,
                        "new",
                        this);
            }
        }
    }

    // Turns the server's answer into the local note: id, page code, title, page id and book id
    // come from the bean, the points from its shrink field. get(0) expects a book with the bean's
    // file id to be stored already. saveOrUpdate on noteId updates that note or inserts it, then
    // the same replace-or-append by page encoding as addSQL runs, leaving count unchanged.
    @Override
    public void createNoteSuccess(NetNoteBean bean, final String type, String backdropid, final String backdrop, String bookEncoding, String noteEncoding) {
        // The answer names the note's page and book: by now the canvas may show the next page.
        NotesBook book = DataSupport.where("bookId = ?", bean.getFileid()).find(NotesBook.class, true).get(0);
        notes = new Notes();
        notes.setNoteId(bean.getId());
        notes.setNoteEncoding(bean.getPagecode());
        notes.setName(bean.getTitle());
        notes.setPageid(bean.getPageid());
        notes.setBookid(bean.getFileid());
        notes.setBookEncoding(book.getBookEncoding());
        notes.setIsUpload("1");
        notes.setFlagList(new ArrayList<>());
        // The picture uploaded for this page, which bitmapToFile kept under its page code.
        notes.setImg(PenSendMsgUtil.fileToBytes(PenSendMsgUtil.pictureFile(bean.getPagecode())));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = sdf.format(Long.valueOf(System.currentTimeMillis()));
        notes.setTime(time);
        notes.setPoints(bean.getShrink());
        notes.saveOrUpdate("noteId = ?", bean.getId());
        int ff = 0;
        List<Notes> list_notes = book.getList();
        for (int i = 0; i < list_notes.size(); i++) {
            if (list_notes.get(i).getNoteEncoding() != null) {
                if (list_notes.get(i).getNoteEncoding().equals(bean.getPagecode())) {
                    list_notes.remove(i);
                    list_notes.add(notes);
                    ff = 1;
                    break;
                }
            }
        }
        if (ff == 0) {
            list_notes.add(notes);
        }
        book.setList(list_notes);
        book.save();
        LitePalUtils.getInstance().saveNotesBook(book);
    }


    // The presenters call this only when a "new" note's page is already on the server. It is sent
    // again as "old" with the values remembered where a "new" note is sent, and the picture file
    // that send wrote: by now the canvas may show another page.
    @Override
    public void showError(String errorMsg) {
        createNotePresenter.createNote(reNoteEncoding,
                "",
                reBookId,
                reBookEncoding,
                PenSendMsgUtil.pictureFile(reNoteEncoding),
                "0",
                rePoints,
                "old",
                this);
    }

    // Answer to checkPenLink: "1" is posted straight away as a MessageEvent; any other answer
    // leads to checkPenUsable, whose outcome posts "0" through checkPenUsable or "-1" through
    // cannotUse.
    @Override
    public void checkPenSuccess(String result) {
          if("1".equals(result)){
              EventBus.getDefault().post(new MessageEvent(result));
          }else{
              checkPenUsablePresenter.checkPenUsable(CurrentPenConfig.PEN_ID);
          }
    }

    @Override
    public void checkPenUsable(){
        EventBus.getDefault().post(new MessageEvent("0"));
    }
    @Override
    public void cannotUse(){
        EventBus.getDefault().post(new MessageEvent("-1"));
    }
}
