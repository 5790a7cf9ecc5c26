/*
 * Binds background choices into cells, each with a rounded thumbnail and a marker that shows only
 * for the entry whose bgId matches the current one. A bjurl of "0" draws a local drawable instead
 * of loading from the URL. setBgId changes which entry counts as current for the next bind.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.LocalNoteBackGroudBean;
import com.ixreno.ewrite.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NoteBackGroudAdapter extends BaseQuickAdapter<LocalNoteBackGroudBean,BaseViewHolder> {
    private Context context;
    /**
     * Id of the current background; convert calls equals on it, so it must not be null.
     */
    private String bgId;

    public NoteBackGroudAdapter(Context context, int layoutResId, @Nullable List<LocalNoteBackGroudBean> data,String bgId) {
        super(layoutResId, data);
        this.context = context;
        this.bgId = bgId;
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalNoteBackGroudBean item) {
        ImageView imageView = helper.getView(R.id.adapter_changenotebg_img);
        ImageButton imageButton = helper.getView(R.id.adapter_changenotebg_cur);
        if("0".equals(item.getBjurl())){
            GlideUtils.showLocalResourceToRoundWithError(mContext,R.drawable.white_stoke_e2,imageView, 6,
                                            R.drawable.loading_bg);
        }else{
            GlideUtils.showImageViewToRoundWithError(context,item.getBjurl(),imageView, 6,
                                                        R.drawable.loading_bg);
        }
        if(bgId.equals(item.getBgId())){
            imageButton.setVisibility(View.VISIBLE);
        }else{
            // Both branches set visibility, so a recycled cell never keeps another item's marker;
            // GONE frees the marker's space.
            imageButton.setVisibility(View.GONE);
        }
    }



    public void setBgId(String bgId) {
        this.bgId = bgId;
    }
}
