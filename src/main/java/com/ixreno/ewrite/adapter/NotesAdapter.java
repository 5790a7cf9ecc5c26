/*
 * Lists the pages of one notebook, each row with a background image, a title line built from page
 * number and name, a time, and optional selection and edit icons. Boolean flags decide which parts
 * show; the constructor sets them, and update and updateShowP change some of them later. Selected
 * rows are a list of positions passed through getHasChecked and setHasChecked. These setters only
 * store values, so rows change on their next getView, for example after notifyDataSetChanged. The
 * constructor loads the notebook once by bookId, and its upload flag sets the order of image
 * sources for every row.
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

public class NotesAdapter extends BaseAdapter {

    private Context mContext;
    private List<Notes> mList;
    private boolean mShowPoints;
    private boolean mShowtitle;
    private boolean mShowDay;
    private boolean mShowPagecode;
    private boolean mShowEdit;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds row positions, not note ids. getHasChecked returns this same list, so a caller that
     * edits it changes what the next bind shows. To remove a position by value, use
     * remove(Integer.valueOf(p)), since remove(int) removes by index.
     */
    private List<Integer> mListHasChecked;
    private String bookId;
    private NotesBook notesBook;

    public NotesAdapter(Context mContext, List<Notes> mList,
                        boolean mShowtitle,boolean mShowDay,boolean mShowPoints,
                        boolean mShowPagecode,boolean mShowEdit, String bookId) {
        this.mContext = mContext;
        this.mList = mList;
        this.mShowtitle = mShowtitle;
        this.mShowDay = mShowDay;
        this.mShowPoints = mShowPoints;
        this.mShowPagecode = mShowPagecode;
        mListHasChecked = new ArrayList<>();
        this.mShowEdit = mShowEdit;
        this.bookId = bookId;
        // Needs a stored notebook with this bookId, or get(0) throws; the book is not reloaded
        // later, so its upload flag stays as read here.
        notesBook = DataSupport.where("bookId = ?",bookId).find(NotesBook.class, true).get(0);
    }

    public void setmList(List<Notes> mList) {
        this.mList = mList;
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

    public interface OnItemClickListener {
        public void onItemClick(View view, int position,Notes notes);
    }

    /**
     * The third argument sets the page-number flag; the selection-point and edit flags keep their
     * values.
     */
    public void update(boolean mShowtitle, boolean mShowDay, boolean mShowCode){
        this.mShowtitle = mShowtitle;
        this.mShowDay = mShowDay;
        this.mShowPagecode = mShowCode;
    }

    public void updateShowP(boolean mShowPoints){
        this.mShowPoints = mShowPoints;
    }

    /**
     * Has the same effect as setHasChecked: the given list replaces the current one rather than
     * clearing it in place.
     */
    public void clearMListCheced(List<Integer> list){
        this.mListHasChecked = list;
    }

    public List<Integer> getHasChecked(){
        return mListHasChecked;
    }

    public void setHasChecked(List<Integer> list){
        this.mListHasChecked = list;
    }

    /**
     * setBackground(Drawable), used below, exists only from API 16, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notes, parent, false);
            viewHoder.tv1 = (TextView) convertView.findViewById(R.id.tv1_notes);
            viewHoder.tv2 = (TextView) convertView.findViewById(R.id.tv2_notes);
            viewHoder.tv3 = (TextView) convertView.findViewById(R.id.tv3_notes);
            viewHoder.iv_edit = (ImageView) convertView.findViewById(R.id.tv_gengduo);
            viewHoder.iv1 = (ImageView) convertView.findViewById(R.id.iv_has_seleced);
            viewHoder.iv2 = (ImageView) convertView.findViewById(R.id.iv_gengduo);
            viewHoder.iv_background = (ImageView) convertView.findViewById(R.id.iv_background);
            viewHoder.rl_notes = (RelativeLayout) convertView.findViewById(R.id.rl_notes);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }

        //判断状态
        if(mShowPoints){
            viewHoder.iv1.setVisibility(View.VISIBLE);
        }else{
            viewHoder.iv1.setVisibility(View.GONE);
        }
        if(mShowDay){
            viewHoder.tv3.setVisibility(View.VISIBLE);
        }else{
            viewHoder.tv3.setVisibility(View.GONE);
        }

        // contains autoboxes the int position, so it matches Integer entries by value; if the list
        // is replaced, the check icon stays with the position, not the note.
        if(mListHasChecked.contains(position)){
            viewHoder.iv1.setBackground(mContext.getResources().getDrawable(R.drawable.xuanzhong));
        }else{
            viewHoder.iv1.setBackground(mContext.getResources().getDrawable(R.drawable.weixuanzhong));
        }
        if(mShowEdit){
            viewHoder.iv2.setVisibility(View.VISIBLE);
            viewHoder.iv_edit.setVisibility(View.VISIBLE);
        }else{
            viewHoder.iv2.setVisibility(View.GONE);
            viewHoder.iv_edit.setVisibility(View.GONE);
        }
        // Four cases, set by the page-number and title flags. With page id 3 and name "abc": both
        // flags on gives "第3页:abc", page numbers only gives "第3页", titles only gives "abc", and
        // neither gives empty text.
        if(mShowPagecode&&mShowtitle){
            // Without a page id, only the name is shown even though page numbers are on.
            if(mList.get(position).getPageid()!=null){
                if(!mList.get(position).getName().isEmpty()){
                    viewHoder.tv2.setText("第"+mList.get(position).getPageid()+"页:"+mList.get(position).getName());
                }else{
                    viewHoder.tv2.setText("第"+mList.get(position).getPageid()+"页");
                }
            }else{
                viewHoder.tv2.setText(mList.get(position).getName());
            }
        }else if(mShowPagecode&&!mShowtitle){
            if(mList.get(position).getPageid()!=null){
                viewHoder.tv2.setText("第"+mList.get(position).getPageid()+"页");
            }else{
                viewHoder.tv2.setText("");
            }
        }else if(!mShowPagecode&&mShowtitle){
            viewHoder.tv2.setText(mList.get(position).getName());
        }else if(!mShowPagecode&&!mShowtitle){
            viewHoder.tv2.setText("");
        }
        viewHoder.tv3.setText(mList.get(position).getTime());


        // 设置点击监听
        if (mOnItemClickListener != null) {
            viewHoder.iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes iv2 as the view, while the row click below passes rl_notes, so the
                    // listener can tell a menu tap from a row tap.
                    mOnItemClickListener.onItemClick(viewHoder.iv2, position,mList.get(position));
                }
            });
            viewHoder.rl_notes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHoder.rl_notes, position,mList.get(position));
                }
            });
        }
        // Uploaded books prefer the remote image when online and the stored bytes offline.
        // Local-only books prefer the bytes. A recycled row first drops the image it showed, so a
        // note with neither image keeps the placeholder.
        Glide.with(mContext).clear(viewHoder.iv_background);
        // The flag comes from the notebook loaded in the constructor, so all rows take the same
        // branch; only the network check can vary between binds.
        if("1".equals(notesBook.getIsUpLoad())){
            //先判断有无网络
            if(NetWorkUtils.getNetIsConnect(mContext)){
                if(mList.get(position).getUrlImg()!=null){
                    // In every branch, remote images are rounded with radius 4 and decoded stored
                    // bytes with radius 14.
                    GlideUtils.showImageViewToRoundWithError(mContext,
                            mList.get(position).getUrlImg(),
                            viewHoder.iv_background,
                            4,
                            R.drawable.loading_note);
                }else if(mList.get(position).getImg()!=null){
                    // Bytes2Bimap turns the stored bytes into a bitmap on each bind, before it is
                    // handed to GlideUtils.
                    GlideUtils.showLocalBitmapToRoundWithError(mContext,
                            PenSendMsgUtil.Bytes2Bimap(mList
                                    .get(position).getImg()),
                            viewHoder.iv_background,
                            14,
                            R.drawable.loading_note);
                }
            }else{
                if(mList.get(position).getImg()!=null){
                    GlideUtils.showLocalBitmapToRoundWithError(mContext,
                            PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),
                            viewHoder.iv_background,
                            14,
                            R.drawable.loading_note);
                }else if(mList.get(position).getUrlImg()!=null){
                    GlideUtils.showImageViewToRoundWithError(mContext,
                            mList.get(position).getUrlImg(),
                            viewHoder.iv_background,
                            4,
                            R.drawable.loading_note);
                }
            }
        }else{
            if(mList.get(position).getImg()!=null){
                GlideUtils.showLocalBitmapToRoundWithError(mContext,
                        PenSendMsgUtil.Bytes2Bimap(mList.get(position).getImg()),
                        viewHoder.iv_background, 14,
                        R.drawable.loading_note);
            }else if(mList.get(position).getUrlImg()!=null){
                GlideUtils.showImageViewToRoundWithError(mContext,
                        mList.get(position).getUrlImg(),
                        viewHoder.iv_background,
                        4,
                        R.drawable.loading_note);
            }
        }
        return convertView;
    }

    /**
     * View references are found once per inflated row and kept as the view's tag for reuse.
     */
    class ViewHoder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        ImageView iv1;
        ImageView iv2;
        ImageView iv_edit;
        ImageView iv_background;
        RelativeLayout rl_notes;
    }

    /**
     * Rows bound before this is called have no click handlers until they are bound again.
     */
    public void setOnItemImageClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
