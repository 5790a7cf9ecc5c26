/*
 * Shows each string of the list as the title text of one row, in the layout the caller supplies;
 * row creation and recycling are left to the base quick adapter.
 */
package com.ixreno.ewrite.adapter;

import android.support.annotation.Nullable;

import com.ixreno.ewrite.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HistoryPenAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    public HistoryPenAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId,data);
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv1_title,item);

    }

}
