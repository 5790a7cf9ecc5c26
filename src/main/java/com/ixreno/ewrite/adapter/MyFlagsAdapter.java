/*
 * Shows each string of the list as a flag name in the row's tv_flags view. An integer list is also
 * held, set by the constructor and replaced through setmList.
 */
package com.ixreno.ewrite.adapter;

import android.support.annotation.Nullable;

import com.ixreno.ewrite.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyFlagsAdapter extends BaseQuickAdapter<String,BaseViewHolder> {

    private List<Integer> mList;
    public MyFlagsAdapter(int layoutResId, @Nullable List<String> data, List<Integer> list) {
        super(layoutResId, data);
        mList = list;
    }

    public void setmList(List<Integer> l)
    {
        mList = l;
    }
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_flags,item);
    }


}
