/*
 * Base fragment that adds one-time lazy loading, MVP presenter wiring and automatic page jumps
 * driven by pen point data received through local broadcasts. onViewCreated injects the
 * presenters, creates the main-thread handler and registers the receiver, then runs init and
 * lazyLoad. onResume registers the receiver again and onPause removes it. Each data broadcast is
 * turned into a hex string and parsed by dealData on a pool thread, which posts complete point
 * records to the handler. On the main thread, the first point after a resume is matched against
 * stored notebooks to open LookNotesActivity or CreateNotesActivity, and listening then stops
 * until the next resume.
 */
package com.ixreno.ewrite.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.ixreno.ewrite.utils.CacheThreadPool;
import com.ixreno.ewrite.utils.LeProxy;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.PointUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * fragment基类
 * 懒加载机制，MVP基础
 * 解析闪存数据，自动跳页
 */

public abstract class BaseAutoJumpMvpFragment<P extends BasePresenter> extends Fragment implements
        BaseMvpView {
    /**
     * Set only when the root view is first inflated; a reused root keeps the inflater from that
     * first call.
     */
    protected LayoutInflater inflater;
    private PresenterDispatch mPresenterDispatch;
    private PresenterProviders mPresenterProviders;
    protected Activity mActivity;

    /**
     * 控制加载
     **/
    protected boolean isPrepared;

    /**
     * 控制显示
     **/
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        mContext = context;
        super.onAttach(context);

    }

    /**
     * 当设置为不可见的时会调用{@link #onInvisible()}，当为可见即会调用{@link #onVisible()}
     *
     * @param isVisibleToUser true if this fragment's UI is currently visible to the user (default),
     *                        false if it is not.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is updated before the callback so that lazyLoad in onVisible sees the new
        // value. When this runs before onViewCreated, lazyLoad returns because isPrepared is still
        // false, and the lazyLoad call at the end of onViewCreated does the load instead.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 不可见
     */
    protected void onInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A View can have only one parent, and adding one that is still attached throws
        // IllegalStateException, so a kept root is detached before it is returned again.
        if (mRootView != null) {
            // 复用已有的根视图，先从原父布局中移除
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mRootView = inflater.inflate(getLayoutId(), container, false);
            mActivity = getActivity();
            mContext = mActivity;
            this.inflater = inflater;
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenterProviders = PresenterProviders.inject(this);
        mPresenterDispatch = new PresenterDispatch(mPresenterProviders);
        // onViewCreated runs on the main thread, so this handler delivers there and handleMessage
        // may start activities. It is created before the receiver is registered so dealData never
        // finds messageHandler null.
        Looper looper = Looper.myLooper();
        messageHandler = new MeaasgeHander(looper);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mLocalReceiver, makeFilter());
        // The view is attached before onCreatePresenter, which gets the bundle stored earlier
        // through onSaveInstanceState.
        mPresenterDispatch.attachView(getActivity(), this);
        mPresenterDispatch.onCreatePresenter(savedInstanceState);
        // Set before lazyLoad, so a fragment already marked visible loads its data right away.
        isPrepared = true;
        //初始化操作
        init();
        lazyLoad();
    }

    // 处理解析出的点数据，自动跳页
    private Handler messageHandler;

    @Override
    public void onResume() {
        super.onResume();
        // Clearing isJump and noteEncoding re-arms navigation: after the user returns, the next
        // posted point can trigger one jump again.
        isJump = false;
        noteEncoding = null;
        flashdata = null;
        // onViewCreated registered it too: registered once, each pen packet arrives once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mLocalReceiver, makeFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        noteEncoding = null;
        flashdata = null;
        // While paused, no packets are parsed and no jump can start.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalReceiver);
    }

    // 自动跳页，解析数据
    private String noteEncoding;
    private String[] flashdata;
    private String fosdata = "";
    /**
     * Collects fosdata runs, each a concatenation of consecutive records that share one page.
     */
    private List list_flash = new ArrayList<>();
    /**
     * Page of the last accumulated record, null until the first complete record; dealData compares
     * against it to find page changes.
     */
    private String lastPage;
    private String lastdata;

    /**
     * Builds a new filter for each registration; it lists the disconnect, RSSI and data actions
     * from LeProxy.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LeProxy.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LeProxy.ACTION_RSSI_AVAILABLE);
        intentFilter.addAction(LeProxy.ACTION_DATA_AVAILABLE);

        return intentFilter;
    }

    // 自动跳页
    private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String address = intent.getStringExtra(LeProxy.EXTRA_ADDRESS);
            final String action = intent.getAction();
            // Only data packets lead to any work; disconnect and RSSI broadcasts are accepted and
            // ignored.
            switch (action) {
                case LeProxy.ACTION_DATA_AVAILABLE:
                    displayRxFlashData(intent);
                    break;
                case LeProxy.ACTION_RSSI_AVAILABLE:

                    break;
                case LeProxy.ACTION_GATT_DISCONNECTED:

                    break;
            }
        }
    };


    /**
     * The byte extra is converted to a hex string and its spaces are removed. Parsing is then
     * handed to CacheThreadPool, so onReceive returns on the main thread without waiting for it.
     */
    private void displayRxFlashData(Intent data) {
        final String number = DataUtil.byteArrayToHex(data.getByteArrayExtra(LeProxy.EXTRA_DATA))
                                     .replace(" ", "");

        CacheThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                dealData(number);
            }
        });
    }

    /**
     * Runs on pool threads. synchronized stops two calls on this fragment from updating fosdata,
     * lastPage and list_flash at the same time.
     */
    private synchronized void dealData(String number) {
        Log.i("flashdata_Y", number);
        // Splitting drops the "CA9" marker. A full record is the marker plus 37 chars, 40 in
        // total. Text before the first marker forms piece 0, which is empty when the packet starts
        // with the marker.
        // A local array: the main thread clears the field on pause and after a jump while this loop
        // may still run.
        String[] flashdata = number.split("CA9");
        //保存最后一条不完整的数据
        if (flashdata[flashdata.length - 1].length() < 40) {
            // Example: "CA9" + 37 chars + "CA9" + 10 chars splits into "", the 37-char record and
            // the 10-char tail. The tail is shorter than 40, so it is kept in lastdata.
            lastdata = flashdata[flashdata.length - 1];
        }
        for (int i = 0; i < flashdata.length; i++) {
            String flashdata_mark = "CA9" + flashdata[i];
            // The marker is prepended just above, so startsWith always holds and the length of 40
            // alone selects full records; the empty piece 0 gives "CA9" with length 3 and goes to
            // the else branch.
            if (flashdata_mark.length() == 40 && flashdata_mark.startsWith("CA9")) { //完整的一条点数据
                try {
                    Log.i("flashdata_H", flashdata_mark);
                    // A record on the same page as the previous one, or the first record seen, is
                    // appended to fosdata.
                    if (lastPage == null || lastPage.equals(PointUtils.getLastPage(flashdata[i]))) {
                        fosdata += flashdata[i];
                        lastPage = PointUtils.getLastPage(flashdata[i]);

                    } else {
                        // When the page changes, the run collected so far moves to list_flash, and
                        // fosdata restarts empty with lastPage set to the new page.
                        list_flash.add(fosdata);
                        fosdata = "";
                        lastPage = PointUtils.getLastPage(flashdata[i]);
                    }

                    int v = PointUtils.getV(flashdata[i]);
                    //保存最新一条原始点数据
                    Point point = new Point("333333", flashdata[i]);
                    // Points whose PointUtils.getV value is 5 are not posted, so they never drive
                    // navigation.
                    if (v != 5) {
                        Message message = Message.obtain();
                        message.obj = point;
                        // The message is queued on the main looper; handleMessage reads the Point
                        // from msg.obj.
                        this.messageHandler.sendMessage(message);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A piece ending in this sequence closes the flash data, and whatever fosdata
                // holds is added to list_flash.
                if (flashdata_mark.endsWith(
                        "CAEA0200003BE6") && fosdata != null) {  //遇到flash数据终止标识，将缓存数据添加到列表
                    list_flash.add(fosdata);
                }
                Log.i("flashdata_F", flashdata_mark);
            }
        }


    }

    /**
     * Handles points on the looper passed in from onViewCreated. It acts only while noteEncoding
     * is null and isJump is false, which is only the first point since the last resume or jump.
     */
    private class MeaasgeHander extends Handler {
        private MeaasgeHander(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Point point = (Point) msg.obj;
            String pointsStr = point.getPointsStr();
            String did = PointUtils.getBookid(pointsStr);
            String pid = PointUtils.getPageid(pointsStr);
            if (pointsStr == null) {
                return;
            }
            // Setting noteEncoding to the page id at once makes later queued points skip this
            // block until a jump or onResume clears it.
            if (noteEncoding == null && !isJump) {
                noteEncoding = pid;
                List<NotesBook> bookList = LitePalUtils.getInstance().findNotesBookList();
                // A null or empty notebook list goes straight to CreateNotesActivity in the else
                // branch below.
                if (bookList != null && bookList.size() > 0) {
                    boolean navigate2CreateNote = true;
                    for (int j = 0; j < bookList.size(); j++) {
                        // A notebook matches when its stored encoding equals the book id read from
                        // the point.
                        if (did.equals(bookList.get(j).getBookEncoding())) {
                            navigate2CreateNote = false;
                            // Passing true to find loads the associated records eagerly in
                            // LitePal, so getList on the result returns the pages. get(0) requires
                            // the bookId query to return at least one row.
                            List<NotesBook> notesBookList =
                                    DataSupport.where("bookId = ?", bookList
                                            .get(j).getBookId()).find(NotesBook.class, true);
                            NotesBook notesBook = notesBookList.get(0);
                            //笔记本符合条件
                            List<Notes> notesList = notesBook.getList();

                            List pageIdList = new ArrayList();
                            int pageIndex = -1;
                            boolean isExist = false;
                            for (int i = 0; i < notesList.size(); i++) {
                                // Notes without an encoding never match. pageIndex ends at the
                                // index of the last note whose encoding equals the pid.
                                if (notesList.get(i).getNoteEncoding() != null &&
                                        notesList.get(i).getNoteEncoding()
                                                 .equals(noteEncoding)) {
                                    pageIndex = i;
                                }
                                pageIdList.add(notesList.get(i).getNoteEncoding());
                            }
                            // isExist is true only if some note encoding equals the page id, and
                            // in that case pageIndex points at a matching note.
                            isExist = pageIdList.contains(noteEncoding);

                            if (isExist) {
                                // Example: the point's page id equals the encoding of the note at
                                // index 2, so LookNotesActivity opens with the book id, that
                                // note's id and the book encoding.
                                Intent intent = new Intent(getActivity(), LookNotesActivity.class);
                                //笔记本id
                                intent.putExtra("noteBookId", notesBook.getBookId());
                                //笔记页id
                                intent.putExtra("notePageId", notesList.get(pageIndex).getNoteId());
                                //笔记本encode
                                intent.putExtra("noteBookEncoding", did);
                                startActivity(intent);
                                // After a jump the fields are cleared and the receiver is removed,
                                // so no more packets are handled until onResume registers it
                                // again.
                                isJump = true;
                                noteEncoding = null;
                                flashdata = null;
                                LocalBroadcastManager.getInstance(getActivity())
                                        .unregisterReceiver(mLocalReceiver);
                            } else {

                                Intent intent = new Intent(getActivity(), CreateNotesActivity.class);


                                startActivity(intent);
                                isJump = true;
                                noteEncoding = null;
                                flashdata = null;
                                LocalBroadcastManager.getInstance(getActivity())
                                        .unregisterReceiver(mLocalReceiver);
                            }
                        }
                    }

                    //若无笔记本匹配，跳转新建笔记
                    if (navigate2CreateNote) {

                        Intent intent = new Intent(getActivity(), CreateNotesActivity.class);

                        startActivity(intent);
                        isJump = true;
                        noteEncoding = null;
                        flashdata = null;
                        LocalBroadcastManager.getInstance(getActivity())
                                .unregisterReceiver(mLocalReceiver);
                    }

                } else {
                    // No stored notebooks at all: always open CreateNotesActivity.
                    Intent intent = new Intent(getActivity(), CreateNotesActivity.class);
                    startActivity(intent);
                    isJump = true;
                    noteEncoding = null;
                    flashdata = null;
                    LocalBroadcastManager.getInstance(getActivity())
                            .unregisterReceiver(mLocalReceiver);
                }
            }
        }
    }

    /**
     * True from a jump until the next onResume; it blocks a second navigation in that time.
     */
    private boolean isJump = false;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPresenterDispatch is created in onViewCreated, so this forward relies on the view
        // having been created.
        mPresenterDispatch.onSaveInstanceState(outState);
    }

    protected P getPresenter() {
        // Returns the presenter at index 0 from the providers, which exist only after
        // onViewCreated.
        return mPresenterProviders.getPresenter(0);
    }

    public PresenterProviders getPresenterProviders() {
        return mPresenterProviders;
    }

    // 获取布局id

    @LayoutRes
    public abstract int getLayoutId();

    /**
     * Kept after onDestroyView so that onCreateView can reuse it instead of inflating again.
     */
    protected View mRootView;
    protected Context mContext;

    public View findViewById(@IdRes int id) {
        // Returns null until onCreateView has inflated the root.
        if (mRootView != null) {
            return mRootView.findViewById(id);
        }

        return null;
    }

    /**
     * 加载数据
     */
    protected void lazyLoadData() {
    }

    /**
     * 初始化视图
     */
    protected abstract void init();


    private void lazyLoad() {
        // Both flags are needed: isPrepared is set by onViewCreated and isVisible only by
        // setUserVisibleHint(true), so without that call lazyLoadData never runs.
        if (!isPrepared || !isVisible) {
            return;
        }
        lazyLoadData();

        // Clearing isPrepared makes lazyLoadData run once for each view creation, even when
        // visibility changes again.
        isPrepared = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver goes away together with the view; the presenter dispatch is detached after
        // it.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocalReceiver);
        mPresenterDispatch.detachView();
    }

    /**
     * 显示
     */
    protected void onVisible() {
        lazyLoad();
    }

    @Override
    public void showProgressUI(boolean show) {
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void complete() {
    }

    @Override
    public void onDetach() {
        // Only mActivity is cleared; mContext keeps its reference.
        mActivity = null;
        super.onDetach();
    }


}
