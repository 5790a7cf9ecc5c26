/*
 * Shows search results as rows with an image, a name, a time and a menu icon. Each bind takes the
 * image from the note's URL, else its stored bytes, else a placeholder. Both the row and the menu
 * icon report taps, with the row position, to one OnItemClickListener. setNotesList only swaps the
 * list, so rows change on their next getView.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.Notes;
import com.ixreno.ewrite.utils.GlideUtils;
import com.ixreno.ewrite.utils.PenSendMsgUtil;

import java.util.List;

public class SearchedAdapter extends BaseAdapter {
    private Context context;
    private List<Notes> notesList;

    private OnItemClickListener mOnItemClickListener;

    public SearchedAdapter(Context context, List<Notes> mlist){
        this.context = context;
        notesList = mlist;
    }

    @Override
    public int getCount() {
        return notesList.size();
    }

    @Override
    public Object getItem(int position) {
        return notesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so holders keep no reference to the adapter; one holder is stored as each inflated
     * row's tag.
     */
    static public class AllSearchNoteViewHolder{
        RelativeLayout layout;
        ImageView imgBg;
        TextView titleTv;
        TextView timeTv;
        ImageView doTv;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AllSearchNoteViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new AllSearchNoteViewHolder();
            // Inflated without a parent, so the root view's layout_ attributes are not turned into
            // layout params here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_list,null);

            viewHolder.layout          = (RelativeLayout) convertView.findViewById(R.id.searchallnote_layout);
            viewHolder.imgBg          = (ImageView) convertView.findViewById(R.id.searchallnote_img_bg);
            viewHolder.titleTv          = (TextView)convertView.findViewById(R.id.tv1_title);
            viewHolder.timeTv              = (TextView)convertView.findViewById(R.id.tv1_time);
            viewHolder.doTv           = (ImageView) convertView.findViewById(R.id.iv_gengduo);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (AllSearchNoteViewHolder) convertView.getTag();
        }
        // A remote image wins over stored bytes. With neither, the row shows the layout's
        // placeholder, also when it is recycled from a row that had an image.
        if(notesList.get(position).getUrlImg()!=null){
            // Loaded through GlideUtils without the rounding that NotesAdapter applies.
            GlideUtils.showImageView(context,
                    notesList.get(position).getUrlImg(),
                    viewHolder.imgBg);
        }else if(notesList.get(position).getImg()!=null){
            // Stored bytes are decoded and set on the view directly, without Glide.
            viewHolder.imgBg.setImageBitmap(PenSendMsgUtil.Bytes2Bimap(notesList.get(position).getImg()));
        }else {
            viewHolder.imgBg.setImageResource(R.drawable.loading_note);
        }
        viewHolder.titleTv.setText(notesList.get(position).getName());
        viewHolder.timeTv.setText(notesList.get(position).getTime());
        // Listeners are attached only if one is already set at bind time. They are reattached on
        // each bind, so the captured position matches the current row.
        if (mOnItemClickListener != null) {
            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both taps call the same method, and the listener tells them apart by v: the
                    // row layout here, the menu icon below.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
            viewHolder.doTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
        return convertView;
    }
    /**
     * Replaces the list without notifying; the list view keeps showing old rows until a refresh
     * such as notifyDataSetChanged.
     */
    public void setNotesList(List<Notes> lists){
        notesList = lists;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnItemImageClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

}
