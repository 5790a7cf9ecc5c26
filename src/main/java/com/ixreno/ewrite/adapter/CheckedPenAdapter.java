/*
 * Lists pen history entries as rows that show each pen's name. Clicks on a row's remove view go to
 * a listener along with that row's position. Rows are recycled through a holder kept in the view
 * tag. setPenHistories only replaces the list reference and does not notify the list view. The
 * listener has to be set through setOnItemImageClickListener before any remove view is clicked.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.PenHistory;

import java.util.List;

public class CheckedPenAdapter extends BaseAdapter {
    private List<PenHistory> penHistories;
    private Context context;
    private OnItemClickListener mOnItemClickListener;

    public CheckedPenAdapter(Context context, List<PenHistory> penHistories) {
        this.context = context;
        this.penHistories = penHistories;

    }

    public void setPenHistories(List<PenHistory> penHistories) {
        this.penHistories = penHistories;
    }

    @Override
    public int getCount() {
        return penHistories.size();
    }

    @Override
    public Object getItem(int position) {
        return penHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PenHistoryViewHolder holder;
        if (convertView==null)
        {
            holder = new PenHistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_pen, null);
            holder.tv_history_pen_name = (TextView) convertView.findViewById(R.id.tv_history_pen_name);
            holder.tv_remove_mind = (TextView) convertView.findViewById(R.id.tv_remove_mind);
            convertView.setTag(holder);
        }else {
            holder = (PenHistoryViewHolder) convertView.getTag();
        }

        // 去掉笔名的 "ewr"/"EWR" 前缀再显示
        if (penHistories.get(position).getName().startsWith("ewr")||penHistories.get(position).getName().startsWith("EWR"))
        {
            // Only the exact lowercase or uppercase prefix is stripped: "ewr01" and "EWR01" both
            // show "01", while "Ewr01" is shown whole. substring(3) keeps everything after the
            // third character.
            holder.tv_history_pen_name.setText(penHistories.get(position).getName().substring(3,penHistories.get(position).getName().length()));
        }else
        {
            holder.tv_history_pen_name.setText(penHistories.get(position).getName());
        }

        
        holder.tv_remove_mind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so a recycled row reports the entry it
                // currently shows.
                mOnItemClickListener.onItemClick(v, position);
            }
        });
        return convertView;
    }
    public class PenHistoryViewHolder
    {
        TextView tv_history_pen_name;
        TextView tv_remove_mind;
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
}
