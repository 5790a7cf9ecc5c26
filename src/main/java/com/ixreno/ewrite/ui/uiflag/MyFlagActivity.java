/*
 * Shows the user's tags in a pull-to-refresh list and lets them create, rename and delete tags.
 * With a network connection each operation goes through one of four presenters; without one, it is
 * queued in OutlineWorkManager and applied directly to the LitePal store. refreshData is the
 * central step. Online, it asks GetFlagListPresenter for the server list, and the getFlagList
 * callback syncs that list into the store through SyncDataManager. Offline, it recounts tag usage
 * from the local notes. Either way refreshUI then reloads the tag list from the store and builds a
 * new adapter, so the datas field is replaced after every refresh.
 */
package com.ixreno.ewrite.ui.uiflag;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.MyFlagRefreshAdapter;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.bean.networkbean.NetFlagBean;
import com.ixreno.ewrite.event.EventFlag;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.https.OutlineWorkManager;
import com.ixreno.ewrite.https.SyncDataManager;
import com.ixreno.ewrite.ui.uiflag.presenter.CreateFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.DeleteFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.GetFlagListPresenter;
import com.ixreno.ewrite.ui.uiflag.presenter.RenameFlagPresenter;
import com.ixreno.ewrite.ui.uiflag.view.CreateFlagView;
import com.ixreno.ewrite.ui.uiflag.view.DeleteFlagView;
import com.ixreno.ewrite.ui.uiflag.view.GetFlagListView;
import com.ixreno.ewrite.ui.uiflag.view.RenameFlagView;
import com.ixreno.ewrite.utils.DateUtil;
import com.ixreno.ewrite.utils.LitePalUtils;
import com.ixreno.ewrite.utils.ToastUtil;
import com.ixreno.ewrite.widget.ConstomDialog_Edittext;
import com.ixreno.ewrite.widget.Dialog_CreateFlags;
import com.d.lib.xrv.LRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 标签主页
 */
@CreatePresenter(presenter = {
        CreateFlagPresenter.class, DeleteFlagPresenter.class, GetFlagListPresenter.class, RenameFlagPresenter.class
})
public class MyFlagActivity extends BaseMvpActivity implements View.OnClickListener, CreateFlagView, GetFlagListView, DeleteFlagView, RenameFlagView {

    private ImageView iv_back;
    private TextView tv_create_flag;
    private RelativeLayout rl_nodata;
    private LinearLayoutManager mLinearLayoutManager;
    // Tag rows shown in the list. getDatas and refreshUI reassign this from the store, and the
    // delete and rename handlers index it by adapter position.
    private List<FlagBean> datas;
    private MyFlagRefreshAdapter refreshAdapter;
    private Dialog_CreateFlags createFlagDialog;
    private ConstomDialog_Edittext renameFlagDialog;
    private LRecyclerView rv_flag_list;
    private SwipeRefreshLayout refreshLayout;
    @PresenterVariable
    CreateFlagPresenter createFlagPresenter;//创建标签的Presenter
    @PresenterVariable
    GetFlagListPresenter getFlagListPresenter;//获取标签列表的Presenter
    @PresenterVariable
    DeleteFlagPresenter deleteFlagPresenter;//删除标签的Presenter
    @PresenterVariable
    RenameFlagPresenter renameFlagPresenter;//重命名标签的Presenter
    private List<String> flaglist;//所有笔记用到的标签（每条笔记内去重）
    // Maps a tag name to the number of notes using it. It stays null until a local scan finds at
    // least one tag, and keeps its previous value when a later scan finds none.
    private Map<String, Integer> mFlagMap;


    @Override
    public void init() {
        // Needed so deleteFlag receives EventFlag posts; onDestroy removes the registration.
        EventBus.getDefault().register(this);
        initView();
        //默认列表布局
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // getDatas refreshes the stored usage counts, and refreshUI shows the local list at once.
        // refreshData then replaces it with server data if online, or repeats the local path if
        // offline.
        getDatas();
        refreshUI();
        refreshData();

    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        tv_create_flag = (TextView) findViewById(R.id.tv_create_flag);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        rv_flag_list = (LRecyclerView) findViewById(R.id.lrv_list);
        tv_create_flag.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The spinner started by a swipe is stopped either in getFlagList or in the offline branch
        // of refreshData.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    // A position of -1 only shows the empty placeholder. Any other value indexes datas, and the
    // online path passes the same position through the presenter so deleteFlagSuccess can remove
    // that row.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteFlag(EventFlag flag) {
        int position = flag.getPosition();
        if (flag.getPosition() == -1) {
            rl_nodata.setVisibility(View.VISIBLE);
        } else {
            //有网络是发送请求，没网就缓存到本地，当网络连接时发送给服务器
            if (NetWorkUtils.getNetIsConnect(this)) {
                deleteFlagPresenter.deleteFlag(datas.get(position).getFlagId(), position);
            } else {
                OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.DELETE_FLAG);
                // The queued delete carries only the flag id. The local row is then deleted from
                // the store and from datas before refreshing.
                OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.DELETE_FLAG, datas.get(position).getFlagId());
                rl_nodata.setVisibility(View.GONE);
                datas.get(position).delete();
                datas.remove(position);
                refreshData();
            }
        }
    }

    //读取本地标签，并统计每个标签被多少条笔记使用
    private List<FlagBean> getDatas() {
        datas = LitePalUtils.getInstance().findFlagBeanList();
        flaglist = new ArrayList<>();
        //收集所有笔记本中每条笔记的标签
        List<NotesBook> booklist = LitePalUtils.getInstance().findNotesBookList();
        for (int i = 0; i < booklist.size(); i++) {
            // The second argument true loads each notebook with its associated notes so getList is
            // filled. get(0) requires that every bookId from findNotesBookList matches a row.
            List<Notes> notesList = DataSupport.where("bookId = ?", booklist.get(i).getBookId()).find(NotesBook.class, true).get(0).getList();
            for (int j = 0; j < notesList.size(); j++) {
                if (notesList.get(j).getFlagList() != null) {
                    // Duplicates are removed per note, so a note tagged "work" twice counts once.
                    // For notes ["work","work","home"] and ["work"], flaglist becomes [work, home,
                    // work], which gives counts work=2 and home=1.
                    flaglist.addAll(removeDuplicates(notesList.get(j).getFlagList()));
                }
            }
        }
        //计算每个标签出现的次数，并写入对应的标签
        if (flaglist.size() > 0) {
            mFlagMap = calcCountsOfListElements(flaglist);
        }
        // Counts are matched to rows by tag name and stored as strings. Tags used by no note are
        // not touched here, so they keep whatever number they had. Each match is saved so that
        // refreshUI, which rereads the store, sees it.
        if (mFlagMap != null) {
            for (String s : mFlagMap.keySet()) {
                for (int i = 0; i < datas.size(); i++) {
                    if (s.equals(datas.get(i).getName())) {
                        datas.get(i).setNumber(String.valueOf(mFlagMap.get(s)));
                        datas.get(i).save();
                    }
                }
            }
        }

        return datas;
    }

    /**
     * 去除ArrayList重复元素
     */
    public static List<String> removeDuplicates(List<String> list) {
        List<String> newList = new ArrayList<>();
        Set set = new HashSet();
        for (Object s : list) {
            if (set.add(s)) {
                newList.add((String) s);
            }
        }
        return newList;
    }

    /**
     * 统计list中字符串以及出现的次数
     */
    public static Map<String, Integer> calcCountsOfListElements(List<String> listStrings) {
        if (listStrings != null && listStrings.size() > 0) {
            Map<String, Integer> stringCounts = new HashMap<String, Integer>();
            for (int i = 0; i < listStrings.size(); i += 1) {
                if (!stringCounts.containsKey(listStrings.get(i))) {
                    stringCounts.put(listStrings.get(i), 1);
                } else {
                    stringCounts.put(listStrings.get(i), stringCounts.get(listStrings.get(i)) + 1);
                }
            }
            return stringCounts;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_flag://创建标签
                showDialog_createflags();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    // A new dialog is built on each call. Confirm requires text that is non-empty after trimming,
    // but the untrimmed text is what gets sent or saved.
    public void showDialog_createflags() {
        createFlagDialog = new Dialog_CreateFlags(this);
        createFlagDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createFlagDialog.isShowing()) {
                    if (createFlagDialog.getText().toString().trim().length() > 0) {
                        //有网络是发送请求，没网就缓存到本地，当网络连接时发送给服务器
                        if (NetWorkUtils.getNetIsConnect(MyFlagActivity.this)) {
                            createFlagPresenter.createFlag(createFlagDialog.getText().toString());
                        } else {
                            OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.CREATE_FLAG);
                            OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.CREATE_FLAG, createFlagDialog.getText().toString());
                            // Offline, the tag gets a local id made from the current time to the
                            // millisecond, with count "0" and open false. The whole list is saved
                            // back before refreshing.
                            FlagBean bean = new FlagBean();
                            bean.setFlagId(DateUtil.getDateToString("yyyyMMddHHmmssSSS"));
                            bean.setName(createFlagDialog.getText().toString());
                            bean.setOpen(false);
                            bean.setNumber("0");
                            bean.save();
                            datas.add(bean);
                            LitePalUtils.getInstance().saveFlagBeanList(datas);
                            refreshData();
                        }
                        // Reached on both the online and offline paths. Blank input skips this, so
                        // the dialog stays open with a toast.
                        createFlagDialog.dismiss();
                    } else {
                        Toast.makeText(MyFlagActivity.this, "请输入标签", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        createFlagDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createFlagDialog != null && createFlagDialog.isShowing()) {
                    createFlagDialog.dismiss();
                }
            }
        });
        createFlagDialog.show();
    }

    // position comes from the adapter's onTvStick callback and indexes the current datas list.
    public void showDialog_rename(int position) {
        renameFlagDialog = new ConstomDialog_Edittext(this);
        renameFlagDialog.setOnExitListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameFlagDialog.isShowing()) {
                    if (NetWorkUtils.getNetIsConnect(MyFlagActivity.this)) {
                        renameFlagPresenter.rename(String.valueOf(datas.get(position).getFlagId()),
                                renameFlagDialog.getText().toString(), position);
                    } else {
                        OutlineWorkManager.getInstance().updataOutLineLabel(OutlineWorkManager.RENAME_FLAG);
                        // The queued rename carries the flag's id and its new name.
                        OutlineWorkManager.getInstance().addOutlineData(OutlineWorkManager.RENAME_FLAG, datas.get(position).getFlagId(), renameFlagDialog.getText().toString());
                        FlagBean bean = new FlagBean();
                        bean.setFlagId(datas.get(position).getFlagId());
                        bean.setName(renameFlagDialog.getText().toString());
                        bean.setOpen(false);
                        bean.setNumber(datas.get(position).getNumber());
                        // Updates the existing row whose flagId matches, keeping its id and usage
                        // count and replacing only the name. refreshData afterwards rereads the
                        // store offline.
                        bean.saveOrUpdate("flagId = ?", String.valueOf(datas.get(position).getFlagId()));
                        datas.add(bean);
                        refreshData();
                    }
                    renameFlagDialog.dismiss();
                }
            }
        });
        renameFlagDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (renameFlagDialog != null && renameFlagDialog.isShowing()) {
                    renameFlagDialog.dismiss();
                }
            }
        });
        renameFlagDialog.show();

    }

    /**
     * 刷新数据请求接口
     */
    private void refreshData() {
        //有网络时从服务器获取，没网时读取本地数据
        if (NetWorkUtils.getNetIsConnect(MyFlagActivity.this)) {
            // The list is rebuilt in the getFlagList callback, not here, so the online path leaves
            // the screen as it is until the presenter answers.
            getFlagListPresenter.getFlagList();
        } else {
            getDatas();
            refreshUI();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * 刷新UI
     */
    private void refreshUI() {
        // Reassigning datas from the store makes every later position index refer to the list the
        // new adapter shows.
        datas = LitePalUtils.getInstance().findFlagBeanList();
        refreshAdapter = new MyFlagRefreshAdapter(this, datas);
        // Each refresh builds a new adapter, so the rename listener is attached again every time.
        refreshAdapter.setOnItemImageClickListener(new MyFlagRefreshAdapter.OnItemClickListener() {
            @Override
            public void onTvStick(int position) {
                showDialog_rename(position);
            }

        });
        // The placeholder is driven only by whether the stored list is empty.
        if (datas.size() > 0) {
            rl_nodata.setVisibility(View.GONE);

        } else {
            rl_nodata.setVisibility(View.VISIBLE);
        }
        rv_flag_list.setLayoutManager(mLinearLayoutManager);
        rv_flag_list.setAdapter(refreshAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops the adapter reference after EventBus has been unregistered, so no more deleteFlag
        // events arrive.
        refreshAdapter = null;
    }

    @Override
    public void getFlagList(List<NetFlagBean> datas) {
        //数据同步
        SyncDataManager.getInstance().syncFlagListData(datas);
        refreshUI();
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void createFlagSuccess(NetFlagBean netbean) {
        ToastUtil.showShortToast("添加成功");
        FlagBean bean = new FlagBean();
        // The local row takes the server's numeric id as a string, along with its name, count and
        // creation time. refreshData then triggers another server fetch when online.
        bean.setFlagId(String.valueOf(netbean.getId()));
        bean.setName(netbean.getName());
        bean.setOpen(false);
        bean.setNumber(netbean.getNumber());
        bean.setCtime(netbean.getCtime());
        bean.save();
        datas.add(bean);
        refreshData();
    }


    @Override
    public void deleteFlagSuccess(int position) {
        ToastUtil.showShortToast("删除成功");
        datas.get(position).delete();
        datas.remove(position);
        refreshData();
    }

    @Override
    public void renameFlagSuccess(int position) {
        FlagBean bean = new FlagBean();
        bean.setFlagId(datas.get(position).getFlagId());
        // The new name is read from the renameFlagDialog field, which holds the dialog most
        // recently opened by showDialog_rename. The matching row is then updated by flagId, as on
        // the offline path.
        bean.setName(renameFlagDialog.getText().toString());
        bean.setOpen(false);
        bean.setNumber(datas.get(position).getNumber());
        bean.saveOrUpdate("flagId = ?", datas.get(position).getFlagId());
        datas.add(bean);
        refreshData();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_flag;
    }

}
