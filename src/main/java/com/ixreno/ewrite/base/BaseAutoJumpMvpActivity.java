/*
 * Base MVP screen that, besides the same setup as BaseActivity, listens for local broadcasts from
 * LeProxy and jumps to the notebook page the pen is writing on. Each data broadcast becomes a hex
 * string that dealData parses on a pool thread into 40-character records. Each record that passes
 * the filter goes as a Point to a Handler on the creating thread's looper. That handler matches
 * the book and page against the local database and opens the page view or the note creation
 * screen. isJump and noteEncoding let only the first point after each resume start a lookup.
 */
package com.ixreno.ewrite.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.ixreno.api.DataUtil;
import com.ixreno.ewrite.base.mvp.BaseMvpView;
import com.ixreno.ewrite.base.mvp.BasePresenter;
import com.ixreno.ewrite.base.mvp.PresenterDispatch;
import com.ixreno.ewrite.base.mvp.PresenterProviders;
import com.ixreno.ewrite.bean.Point;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.ui.uinotebook.CreateNotesActivity;
import com.ixreno.ewrite.ui.uinotebook.LookNotesActivity;
import com.ixreno.ewrite.utils.ActivityUtil;
import com.ixreno.ewrite.utils.CacheThreadPool;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;
import com.ixreno.ewrite.utils.PointUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public abstract class BaseAutoJumpMvpActivity<P extends BasePresenter> extends AppCompatActivity implements BaseMvpView {
    /**
     * Both are built in onCreate before any presenter call, and getPresenter reads index 0 of the
     * providers.
     */
    private PresenterDispatch mPresenterDispatch;
    private PresenterProviders mPresenterProviders;

    /**
     * Page id of the point that started a lookup; while non-null, later points are ignored. It is
     * cleared on resume, on pause and after a jump.
     */
    private String noteEncoding;

    private String[] flashdata;
    private String lastdata;
    /**
     * Record bodies of the current page are joined here; list_flash receives the joined string
     * when the page changes or when a piece ends with the fixed end suffix.
     */
    private String fosdata = "";
    private String lastPage;
    private List list_flash = new ArrayList();
    private Handler messageHandler;

    /**
     * Set once a jump has started, so no second screen opens until onResume resets it.
     */
    private boolean isJump = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置浅色状态栏
        PenSendMsgUtil.setAndroidNativeLightStatusBar(this,true);
        getSupportActionBar().hide();
        ActivityUtil.getInstance().addActivity(this);

        // The providers are injected first because the dispatch wraps them; the view is attached
        // before onCreatePresenter so presenters can reach it while they are created.
        mPresenterProviders = PresenterProviders.inject(this);
        mPresenterDispatch = new PresenterDispatch(mPresenterProviders);

        // In onCreate this is the main looper, so handleMessage runs on the UI thread while
        // dealData runs on a pool thread.
        Looper looper = Looper.myLooper();
        messageHandler = new MeaasgeHander(looper);

        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());


        mPresenterDispatch.attachView(this, this);
        mPresenterDispatch.onCreatePresenter(savedInstanceState);

        // init runs after presenters are attached, so subclasses can use getPresenter in it.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 跳转标识
        isJump = false;
        // Clearing both flags lets the first point after returning to this screen start a fresh
        // lookup.
        noteEncoding = null;
        // onCreate registered it too: registered once, each pen packet arrives once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mLocalReceiver, makeFilter());
    }
    @Override
    protected void onPause() {
        super.onPause();
        noteEncoding = null;
        // Pen data is not handled while the screen is in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
    }

    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra(LeProxy.EXTRA_ADDRESS);
            final String action = intent.getAction();
            // Only data broadcasts are processed; disconnect and signal-strength broadcasts are
            // accepted but ignored.
            switch (action) {
                case LeProxy.ACTION_GATT_DISCONNECTED:
                    break;
                case LeProxy.ACTION_RSSI_AVAILABLE:
                    break;
                case LeProxy.ACTION_DATA_AVAILABLE:
                    displayRxFlashData(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The same three actions are used at every registration.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LeProxy.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LeProxy.ACTION_RSSI_AVAILABLE);
        intentFilter.addAction(LeProxy.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    protected abstract int getContentView();
    public abstract void init();

    @Override
    public void complete() {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showProgressUI(boolean pullToRefresh) {

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state is saved together with the activity state.
        mPresenterDispatch.onSaveInstanceState(outState);
    }
    private void displayRxFlashData(Intent intent) {
        final byte[] flashData_Last = intent.getByteArrayExtra(LeProxy.EXTRA_DATA);
        // Spaces are removed from the hex text so that dealData can split records on their prefix.
        final String number = DataUtil.byteArrayToHex(flashData_Last).replace(" ", "");
        // Parsing runs on the pool so the receiver returns quickly.
        CacheThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dealData(number);
            }
        });
    }

    public class MeaasgeHander extends Handler {
        public MeaasgeHander(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.obj is always a Point built in dealData.
            Point points = (Point) msg.obj;
            String flashDataPoints = points.getPointsStr();

            String bookId = PointUtils.getBookid(flashDataPoints);
            String pageId = PointUtils.getPageid(flashDataPoints);
            // Acts only for the first point since the last reset and only when no jump is under
            // way.
            if(flashDataPoints != null && noteEncoding == null && isJump == false){
                // Setting this first makes later messages skip the lookup while this one is
                // handled.
                noteEncoding = pageId;
                // 数据库获取所有本子
                List<NotesBook> notesBookList = LitePalUtils.getInstance().findNotesBookList();
                if(notesBookList != null && notesBookList.size() > 0) {
                    // 标识 无本子
                    boolean isNotExistsBook = true;
                    for (int i = 0; i < notesBookList.size(); i++) {

                        // A book matches when its stored encoding equals the book id decoded from
                        // the point.
                        if(bookId.equals(notesBookList.get(i).getBookEncoding())){
                            // The book is read again with find(..., true) so that getList returns
                            // its associated notes.
                            List<NotesBook> notesBooks = DataSupport.where("bookId = ?", notesBookList.get(i).getBookId()).find(NotesBook.class, true);
                            NotesBook notesBook = notesBooks.get(0);
                            List<Notes> notesList = notesBook.getList();

                            // 存储本子里页的加密id
                            List<String> pageIdList = new ArrayList<>();
                            // 默认没有，如果有就更改
                            int pageIndex = -1;
                            // pageIndex ends at the last note whose encoding equals the page id,
                            // and stays -1 if none does.
                            for(int j = 0; j < notesList.size(); j++){
                                if(notesList.get(j).getNoteEncoding() != null) {
                                    if (notesList.get(j).getNoteEncoding().equals(noteEncoding)) {
                                        // 页ID的索引
                                        pageIndex = j;
                                    }
                                }
                                pageIdList.add(notesList.get(j).getNoteEncoding());
                            }
                            // When a match is found, pageIndex is at least 0 here, so the note
                            // lookup below is in range.
                            if(pageIdList.contains(noteEncoding)) {
                                // 有
                                Intent intent = new Intent(BaseAutoJumpMvpActivity.this, LookNotesActivity.class);
                                // 传递数据本子ID
                                intent.putExtra("noteBookId", notesBook.getBookId());
                                // 传递数据页ID
                                intent.putExtra("notePageId", notesList.get(pageIndex).getNoteId());
                                // The page view also receives the decoded book encoding along with
                                // the database ids.
                                intent.putExtra("noteBookEncoding", bookId);
                                startActivity(intent);
                                isJump = true;
                                noteEncoding = null;
                                // The receiver is removed before finish so that no more packets
                                // reach this screen.
                                LocalBroadcastManager.getInstance(BaseAutoJumpMvpActivity.this).unregisterReceiver(mLocalReceiver);
                                finish();
                            }else{
                                // 先创建笔记
                                Intent intent = new Intent(BaseAutoJumpMvpActivity.this, CreateNotesActivity.class);
                                startActivity(intent);
                                isJump = true;
                                noteEncoding = null;
                                LocalBroadcastManager.getInstance(BaseAutoJumpMvpActivity.this).unregisterReceiver(mLocalReceiver);
                                finish();
                            }
                            // Only a matching book clears the flag, so the creation screen below
                            // opens only when no book matched.
                            isNotExistsBook = false;

                        }
                    }
                    // 无记录
                    if(isNotExistsBook){
                        Intent intent = new Intent(BaseAutoJumpMvpActivity.this, CreateNotesActivity.class);
                        startActivity(intent);
                        isJump = true;
                        noteEncoding = null;
                        LocalBroadcastManager.getInstance(BaseAutoJumpMvpActivity.this).unregisterReceiver(mLocalReceiver);
                        finish();
                    }
                }else{
                    // With no book stored at all, the note creation screen is always opened.
                    Intent intent = new Intent(BaseAutoJumpMvpActivity.this, CreateNotesActivity.class);
                    startActivity(intent);
                    isJump = true;
                    noteEncoding = null;
                    flashdata = null;
                    LocalBroadcastManager.getInstance(BaseAutoJumpMvpActivity.this).unregisterReceiver(mLocalReceiver);
                }
            }
        }
    }
    /**
     * synchronized serializes pool tasks, so lastdata, fosdata, lastPage and list_flash are
     * changed by one thread at a time.
     */
    private synchronized void dealData(String number) {
        Log.i("flashdata_Y", number);
        // Records begin with "CA9", which split removes. An input starting with "CA9" gives an
        // empty first piece, which becomes just "CA9" below and goes to the else branch.
        // A local array: the UI thread clears the field after a jump while this loop may still run.
        String[] flashdata = number.split("CA9");
        // A final piece shorter than 40 characters is kept in lastdata.
        if (flashdata[flashdata.length - 1].length() < 40) {
            lastdata = flashdata[flashdata.length - 1];
        }
        // Example: "CA9" + 37 chars + "CA9" + 10 chars splits into "", 37 and 10 chars; these give
        // 3, 40 and 13 characters with the prefix, so only the middle one is handled as a record,
        // and lastdata keeps the 10-char piece.
        for (int i = 0; i < flashdata.length; i++) {
            String data = "CA9" + flashdata[i];
            if (data.length() == 40 && data.startsWith("CA9")) {
                try {
                    Log.i("flashdata_H", data);
                    // When the record's page differs from the last one seen, the joined string is
                    // stored and a new one is started; the first record, with lastPage null, is
                    // appended.
                    if (lastPage != null && !lastPage.equals(PointUtils.getLastPage(flashdata[i]))) {
                        //当上一页不是这一页时，为这一页创建新的字符串(当前页)
                        list_flash.add(fosdata);
                        fosdata = "";
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    } else {
                        fosdata += flashdata[i];
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    }

                    // Records whose getV value is 5 still update the page strings but are not sent
                    // to the handler.
                    int v = PointUtils.getV(flashdata[i]);

                    final Point points = new Point("333333", flashdata[i]);
                    if (v != 5) {
                        Message msg = Message.obtain();
                        msg.obj = points;
                        messageHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A piece ending with the fixed suffix stores the current joined string.
                if (data.endsWith("CAEA0200003BE6") && fosdata != null) {
                    list_flash.add(fosdata);
                }
                Log.i("flashdata_F", data);
            }
        }
    }
    /**
     * Assumes the presenter for this screen is the first one registered with the providers.
     */
    protected P getPresenter(){
        return mPresenterProviders.getPresenter(0);
    }

    public PresenterProviders getPresenterProviders() {
        return mPresenterProviders;
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.getInstance().finishActivity(this);
        super.onDestroy();
        // The receiver is removed on destroy as well, and presenters are detached after the
        // superclass call.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalReceiver);
        mPresenterDispatch.detachView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same back handling as BaseActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回键
            ActivityUtil.getInstance().finishActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
