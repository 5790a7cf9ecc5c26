/*
 * Binds notes to list rows, each with a title line, a time line, a selection mark, edit controls
 * and a rounded preview image. Display flags, given to the constructor and later changed through
 * update and updateShowP, decide which of these parts show. mListHasChecked holds the positions
 * currently marked as selected. These setters only change fields, so the list view picks the
 * changes up on its next rebind. For the preview, getView looks up the note's notebook in the
 * LitePal database and picks between the note's image URL and its stored image bytes, based on
 * whether that book was uploaded and whether the network is up.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.bean.localbean.NotesBook;
import com.ixreno.ewrite.https.NetWorkUtils;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FlagNotesAdapter extends BaseAdapter {
    private boolean mShowtitle;
    private boolean mShowDay;
    private boolean mShowPoints;
    private boolean mShowPagecode;
    private boolean mShowEdit;
    private List<Notes> mList;
    private Context mContext;
    /**
     * Positions of selected rows, matched against each row's position in getView. clearMListCheced
     * and setHasChecked replace this list object, and getHasChecked hands out the same object, so
     * callers that add or remove positions in it change what the next bind shows.
     */
    private List<Integer> mListHasChecked;
    private OnItemClickListener mOnItemClickListener;

    public FlagNotesAdapter(Context context,List<Notes> list,boolean showtitle,boolean showDay,boolean showPoints,boolean showPagecode,boolean showEdit)
    {
        mContext = context;
        mList = list;
        mShowtitle = showtitle;
        mShowDay = showDay;
        mShowPoints = showPoints;
        mShowPagecode = showPagecode;
        mListHasChecked = new ArrayList<>();
        mShowEdit = showEdit;
    }
    public void setmList(List<Notes> list)
    {
        mList = list;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Changes title, day and page code visibility only; the selection mark and the edit controls
     * keep their current flags.
     */
    public void update(boolean showtitle,boolean showDay,boolean showPagecode)
    {
        mShowtitle = showtitle;
        mShowDay = showDay;
        mShowPagecode = showPagecode;
        
    }
    public void updateShowP(boolean showPoints)
    {
        mShowPoints = showPoints;
        
    }
    /**
     * Replaces the selected-position list with the one passed in; passing an empty list clears
     * every mark on the next bind.
     */
    public void clearMListCheced(List<Integer> mListCheced)
    {
        mListHasChecked = mListCheced;
    }

    public List<Integer> getHasChecked() {
        return mListHasChecked;
    }

    public void setHasChecked(List<Integer> mListHasChecked) {
        this.mListHasChecked = mListHasChecked;
    }

    /**
     * View.setBackground, used for the selection mark, exists from API 16, which matches the
     * JELLY_BEAN requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder hoder;
        if (convertView==null)
        {
            hoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notes,parent,false);
            hoder.tv1 = (TextView) convertView.findViewById(R.id.tv1_notes);
            hoder.tv2 = (TextView) convertView.findViewById(R.id.tv2_notes);
            hoder.tv3 = (TextView) convertView.findViewById(R.id.tv3_notes);
            hoder.iv_edit=(ImageView) convertView.findViewById(R.id.tv_gengduo);
            hoder.iv1=(ImageView) convertView.findViewById(R.id.iv_has_seleced);
            hoder.iv2=(ImageView) convertView.findViewById(R.id.iv_gengduo);
            hoder.iv_background = (ImageView) convertView.findViewById(R.id.iv_background);
            hoder.rl_notes = (RelativeLayout) convertView.findViewById(R.id.rl_notes);
            convertView.setTag(hoder);
        }else {
            hoder = (ViewHoder) convertView.getTag();
        }
        if (mShowPoints)
        {
            hoder.iv1.setVisibility(View.VISIBLE);
        }else {
            hoder.iv1.setVisibility(View.GONE);
        }
        if (mShowtitle)
        {
            hoder.tv2.setVisibility(View.VISIBLE);
        }else {
            hoder.tv2.setVisibility(View.GONE);
        }
        if (mShowDay)
        {
            hoder.tv3.setVisibility(View.VISIBLE);
        }else {
            hoder.tv3.setVisibility(View.GONE);
        }
        // The int position is boxed to an Integer, which equals a stored Integer of the same
        // value. So a row at position 2 shows the selected drawable only when 2 is in
        // mListHasChecked.
        if (mListHasChecked.contains(position))
        {
            hoder.iv1.setBackground(mContext.getResources().getDrawable(R.drawable.xuanzhong));
        }else {
            hoder.iv1.setBackground(mContext.getResources().getDrawable(R.drawable.weixuanzhong));
        }
        if (mShowEdit)
        {
            hoder.iv2.setVisibility(View.VISIBLE);
            hoder.iv_edit.setVisibility(View.VISIBLE);
        }else {
            hoder.iv2.setVisibility(View.GONE);
            hoder.iv_edit.setVisibility(View.GONE);
        }
        // tv2's text depends on both the page code and title flags. For page 3 titled "Math" it is
        // "第3页:Math" when both show, "第3页" with page code only, "Math" with title only, and empty
        // with neither. With both flags on but no page id, only the title shows; an empty title
        // with a page id drops the colon part.
        if (mShowPagecode && mShowtitle)
        {
            if (mList.get(position).getPageid() != null) {//如果有页码
                if (!mList.get(position).getName().isEmpty()){//如果有标题
                    hoder.tv2.setText("第" + mList.get(position).getPageid() + "页:"+mList.get(position).getName());
                }else {
                    hoder.tv2.setText("第" + mList.get(position).getPageid() + "页");
                }
            }else
            {
                hoder.tv2.setText(mList.get(position).getName());
            }
        }else if (mShowPagecode && !mShowtitle)
        {
            if (mList.get(position).getPageid() != null) {//如果有页码
                hoder.tv2.setText("第" + mList.get(position).getPageid() + "页");
            } else {
                hoder.tv2.setText("");
            }
        }else if(!mShowPagecode && mShowtitle)
        {
            hoder.tv2.setText(mList.get(position).getName());
        }else if (!mShowPagecode && !mShowtitle)
        {
            hoder.tv2.setText("");//没有页码也没有标题
        }
        hoder.tv3.setText(mList.get(position).getTime());
        // Listeners are attached only once one has been set, so a row bound before
        // setOnItemImageClickListener has no click handler until it is bound again.
        if (mOnItemClickListener!=null){
            hoder.iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(hoder.iv2,position);
                }
            });
            hoder.rl_notes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(hoder.rl_notes,position);
                }
            });
        }
        // A recycled row drops the image of the note it showed before and shows the placeholder
        // until this note's image loads; a note with no image keeps the placeholder.
        Glide.with(mContext).clear(hoder.iv_background);
        // Looks up the note's notebook by book id with an eager LitePal query. Only the first
        // match is read below; no match falls through to the last branch.
        List<NotesBook> notesBooks = DataSupport.where("bookId = ?",mList.get(position).getBookid()).find(NotesBook.class,true);
        if (notesBooks!=null&& notesBooks.size()>0)//说明有该本笔记
        {
            // For a book marked uploaded ("1") with the network up, the URL image wins and the
            // stored bytes are the fallback. In every other case the stored bytes come first and
            // the URL is the fallback. A note with neither loads nothing.
            if ("1".equals(notesBooks.get(0).getIsUpLoad()))//上传过笔记了
            {
                if (NetWorkUtils.getNetIsConnect(mContext))//有网络
                {
                    if (mList.get(position).getUrlImg()!=null)//可以用URL图片
                    {
                        // URL images pass a corner value of 4, while stored bitmaps pass 14; both
                        // pass loading_note as the error image.
                        GlideUtils.showImageViewToRoundWithError(mContext, mList.get(position).getUrlImg(), hoder.iv_background, 4,R.drawable.loading_note);
                    }else {
                        if (mList.get(position).getImg()!=null)//网络没图片了，如果本地笔记有图片使用本地图片
                        {
                            // Stored image bytes are decoded to a bitmap by
                            // PenSendMsgUtil.Bytes2Bimap before Glide receives them.
                            GlideUtils.showLocalBitmapToRoundWithError(mContext, PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),hoder.iv_background,14,R.drawable.loading_note);
                        }
                    }
                }else {//有本地图片就用本地图片
                    if (mList.get(position).getImg()!=null)//如果本地笔记有图片使用本地图片
                    {
                        GlideUtils.showLocalBitmapToRoundWithError(mContext, PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),hoder.iv_background,14,R.drawable.loading_note);
                    }else {
                        if (mList.get(position).getUrlImg()!=null)//可以用URL图片
                        {
                            GlideUtils.showImageViewToRoundWithError(mContext, mList.get(position).getUrlImg(), hoder.iv_background, 4,R.drawable.loading_note);
                        }
                    }
                }
            }else {//没上传过笔记
                if (mList.get(position).getImg()!=null)//如果本地笔记有图片使用本地图片
                {
                    GlideUtils.showLocalBitmapToRoundWithError(mContext, PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),hoder.iv_background,14,R.drawable.loading_note);
                }else {
                    if (mList.get(position).getUrlImg()!=null)//可以用URL图片
                    {
                        GlideUtils.showImageViewToRoundWithError(mContext, mList.get(position).getUrlImg(), hoder.iv_background, 4,R.drawable.loading_note);
                    }
                }
            }
        }else {
            if (mList.get(position).getImg()!=null)//如果本地笔记有图片使用本地图片
            {
                GlideUtils.showLocalBitmapToRoundWithError(mContext, PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),hoder.iv_background,14,R.drawable.loading_note);
            }else {
                if (mList.get(position).getUrlImg()!=null)//可以用URL图片
                {
                    GlideUtils.showImageViewToRoundWithError(mContext, mList.get(position).getUrlImg(), hoder.iv_background, 4,R.drawable.loading_note);
                }
            }
        }

        return convertView;
    }
    /**
     * 条目点击监听
     */
    public interface OnItemClickListener {
        /**
         * 点击回调的方法
         * @param v 被点击的view
         * @param position 点击到第几条数据
         */
        void onItemClick(View v, int position);
    }

    public void setOnItemImageClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener=mOnItemClickListener;
    }

    class ViewHoder
    {
        TextView tv1,tv2,tv3;
        ImageView iv1,iv2,iv_edit,iv_background;
        RelativeLayout rl_notes;
    }
}
