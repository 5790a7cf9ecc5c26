/*
 * Binds each note's name into the tv2_notebook text view of the layout given to the constructor,
 * so that layout must contain that id.
 */
package com.ixreno.ewrite.adapter;

import android.support.annotation.Nullable;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NotesListsAdapter extends BaseQuickAdapter<Notes,BaseViewHolder> {

    public NotesListsAdapter(int layoutResId, @Nullable List<Notes> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Notes item) {
        helper.setText(R.id.tv2_notebook,item.getName());
    }
}
