/*
 * Binds notebooks to rows, where the row at adapter position 0 is drawn as a create-notebook entry
 * instead of a book. Other rows show the book's name, its page count, a badge chosen by
 * create_model, and a lock icon when isLock is "1". The row count and row text come from mList,
 * which setmList replaces without touching the base adapter's data.
 */
package com.ixreno.ewrite.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MoveNotesAdapter extends BaseQuickAdapter<NotesBook,BaseViewHolder>{
    private List<NotesBook> mList;
    public MoveNotesAdapter(int layoutResId, @Nullable List<NotesBook> data) {
        super(layoutResId, data);
        mList = data;
    }
    public void setmList(List<NotesBook> list)
    {
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, NotesBook item) {
        // 第一项显示为"新建笔记本"入口
        if (helper.getAdapterPosition() == 0) {
            // Position 0 hides the book views and shows the create views. The name and page count
            // below are still set on its hidden text views.
            helper.getView(R.id.iv1_notebook).setVisibility(View.INVISIBLE);
            helper.getView(R.id.iv_create).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv1_notebook).setVisibility(View.INVISIBLE);
            helper.getView(R.id.tv2_notebook).setVisibility(View.INVISIBLE);
            helper.getView(R.id.tv_createnotebook).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_book_haslock).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.iv1_notebook).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_create).setVisibility(View.INVISIBLE);
            helper.getView(R.id.tv1_notebook).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv2_notebook).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_createnotebook).setVisibility(View.INVISIBLE);
            // create_model values "1" and "0" pick the two badge drawables; any other value leaves
            // whatever background a recycled row already had.
            if ("1".equals(mList.get(helper.getPosition()).getCreate_model())) {
                helper.getView(R.id.iv1_notebook).setBackgroundResource(R.drawable.bijibenbiaoqian_blue);
            } else if ("0".equals(mList.get(helper.getPosition()).getCreate_model())) {
                helper.getView(R.id.iv1_notebook).setBackgroundResource(R.drawable.bijibenbiaoqian);

            }
            if ("1".equals(mList.get(helper.getPosition()).getIsLock())) {
                helper.getView(R.id.iv_book_haslock).setVisibility(View.VISIBLE);
            }else {
                helper.getView(R.id.iv_book_haslock).setVisibility(View.INVISIBLE);
            }
        }
        helper.setText(R.id.tv1_notebook, mList.get(helper.getPosition()).getName());
        // For example, a count of 12 shows "共12页笔记".
        helper.setText(R.id.tv2_notebook, "共" + mList.get(helper.getPosition()).getCount()+"页笔记");
    }
}
