/*
 * Binds flags to rows that show each flag's name and a mark drawable chosen by whether the flag is
 * open.
 */
package com.ixreno.ewrite.adapter;

import android.support.annotation.Nullable;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class FlagsListsAdapter extends BaseQuickAdapter<FlagBean,BaseViewHolder> {
    private List<FlagBean> data;

    public FlagsListsAdapter(int layoutResId, @Nullable List<FlagBean> data) {
        super(layoutResId,data);
        this.data = data;
    }
    public void setBeanList(List<FlagBean> beanList)
    {
        data = beanList;
    }

    /**
     * The row count comes from this field rather than from the base adapter's own list.
     * setBeanList replaces only this field, so both lists must stay the same length for convert to
     * receive matching items.
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    protected void convert(BaseViewHolder helper, FlagBean item) {
        helper.setText(R.id.tv_flags,item.getName());
        if (item.getIsOpen())
        {
            helper.getView(R.id.has_checked).setBackgroundResource(R.drawable.kexuanxiao);
        }else {
            helper.getView(R.id.has_checked).setBackgroundResource(R.drawable.weixuanzhongxiao);
        }
    }

}
