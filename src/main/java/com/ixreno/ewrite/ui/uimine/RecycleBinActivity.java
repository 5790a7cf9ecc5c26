/*
 * Shows the notes the server keeps in the recycle bin as a two-column grid and opens a detail
 * screen for the tapped one. init wires the views, sets up the grid and adapter, then calls
 * getRecycleList. That method asks CommenPresenter for a JSON string, maps each NotesListBean to a
 * Notes holding only id and title, and hands the list to the adapter. The recycleNotes list backs
 * both the adapter data and the click handler, so a tap's position looks up the note by index in
 * it. A pull-to-refresh gesture repeats the fetch.
 */
package com.ixreno.ewrite.ui.uimine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.adapter.NotesListsAdapter;
import com.ixreno.ewrite.base.BaseMvpActivity;
import com.ixreno.ewrite.base.mvp.CreatePresenter;
import com.ixreno.ewrite.base.mvp.PresenterVariable;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.networkbean.NotesListBean;
import com.ixreno.ewrite.utils.JsonUtils;
import com.ixreno.ewrite.view.ReturnStringView;
import com.google.gson.reflect.TypeToken;
import com.ixreno.ewrite.widget.GridItemDecoration;
import com.ixreno.ewrite.widget.MyDividerItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycle bin list (the notes the server holds as deleted) shown as a two-column grid. Tapping an
 * item opens RecycleNotesDetaisActivity with that note.
 */
@CreatePresenter(presenter = CommenPresenter.class)
public class RecycleBinActivity extends BaseMvpActivity implements View.OnClickListener {
    /**
     * Presenter used by getRecycleList; it must be non-null by the time init runs, because the
     * first fetch starts there.
     */
    @PresenterVariable
    CommenPresenter commenPresenter;
    /**
     * Notes currently shown. Each successful fetch replaces it with a new list, and the item-click
     * handler indexes into it, so it must stay in the same order as the adapter data.
     */
    private List<Notes> recycleNotes = new ArrayList<>();
    private ImageView iv_back;
    private TextView tv_save, tv_title;
    private RecyclerView rv_selected_list;
    private SwipeRefreshLayout refreshLayout;
    private NotesListsAdapter mMoveNotesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View headView = inflater.inflate(R.layout.headview_listview, null);
        // initview must run first, because it looks up rv_selected_list and the other views that
        // the lines below use.
        initview();

        List<String> strlist = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            strlist.add("第" + i + "条草稿草稿草稿草稿草稿！");
        }
        // Span count 2 puts two notes in each row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(RecycleBinActivity.this, 2);
        GridItemDecoration itemDecoration = new GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.recycle_dever_line)
                .setVerticalSpan(R.dimen.recycle_dever_line)
                .setColorResource(R.color.backg_f5)
                .setShowLastLine(true)
                .build();
        rv_selected_list.addItemDecoration(new MyDividerItemDecoration(this, R.drawable.item_recycleviewtop));
        rv_selected_list.setLayoutManager(mLayoutManager);
        // Starts with an empty list, so rows appear only once getRecycleList delivers data.
        mMoveNotesAdapter = new NotesListsAdapter(R.layout.item_movenotes, new ArrayList<>());
        mMoveNotesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(RecycleBinActivity.this,RecycleNotesDetaisActivity.class);
                // position is the adapter index, which matches recycleNotes because that list is
                // what setNewData received. For example, tapping the third cell sends the id and
                // name of recycleNotes.get(2).
                intent.putExtra("noteId", recycleNotes.get(position).getNoteId());
                intent.putExtra("title", recycleNotes.get(position).getName());
                startActivity(intent);
            }
        });
        rv_selected_list.setAdapter(mMoveNotesAdapter);
        // The first load starts here, after the adapter is attached, so setNewData has a list view
        // to refresh.
        getRecycleList();
    }

    private void getRecycleList() {
        commenPresenter.getRecycleList(new ReturnStringView() {
            @Override
            public void getString(String s) {
                // The response is parsed as a JSON array of NotesListBean. Each bean's id and
                // title become a Notes' noteId and name, and no other fields are carried over.
                List<NotesListBean> list = JsonUtils.parseJsonToList(s, new TypeToken<List<NotesListBean>>(){}.getType());
                // A fresh list is built rather than clearing the old one, and it is the one passed
                // to setNewData, so the click handler and the adapter see the same entries.
                recycleNotes = new ArrayList<>();
                for (NotesListBean bean : list) {
                    Notes notes = new Notes();
                    notes.setNoteId(bean.getId());
                    notes.setName(bean.getTitle());
                    recycleNotes.add(notes);
                }
                mMoveNotesAdapter.setNewData(recycleNotes);
            }

            @Override
            public void getStringError() {
            }
        });
    }

    private void initview() {
        iv_back = findViewById(R.id.iv_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        tv_save = findViewById(R.id.tv_save);
        tv_title = findViewById(R.id.tv_title);
        rv_selected_list = (RecyclerView) findViewById(R.id.rv_selected_list);
        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is reloaded from the server; the spinner is stopped at once.
                getRecycleList();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // iv_back closes the screen; tv_save only shows a short toast.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                Toast.makeText(this, "保存", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    protected int getContentView() {
        return R.layout.activity_recycle_bin_list;
    }
}
