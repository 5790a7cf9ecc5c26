/*
 * Shows flags in a RecyclerView whose rows slide open to reveal pin and delete actions. Every
 * slide state change is passed to one SlideManager shared by all rows, and that manager also
 * answers each row's closeAll request. Each FlagBean's isOpen field records its row's state, so a
 * rebound row returns to that state. Tapping a closed row opens the flag's notes screen. Pin goes
 * to a listener and delete is posted on the EventBus, so removing the item is left to whoever
 * handles those.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.FlagBean;
import com.ixreno.ewrite.event.EventFlag;
import com.ixreno.ewrite.ui.uiflag.Flags_NotesActivity;
import com.d.lib.slidelayout.SlideLayout;
import com.d.lib.slidelayout.SlideManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyFlagRefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    List<FlagBean> mDatas;
    Context mContext;
    /**
     * A single manager for the whole adapter, shared by every row's state listener.
     */
    private SlideManager manager;

    public MyFlagRefreshAdapter(Context context, List<FlagBean> beanList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = beanList;

        manager = new SlideManager();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = mInflater.inflate(R.layout.adapter_slide, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.mTvContent.setText(mDatas.get(position).getName());
        itemViewHolder.tv_totals.setText(mDatas.get(position).getNumber()+"条");
        // Restores the saved slide state whenever a view is bound or recycled, so scrolling keeps
        // track of which rows were open.
        itemViewHolder.slideLayout.setOpen(mDatas.get(position).isOpen, false);

        itemViewHolder.slideLayout.setOnStateChangeListener(new SlideLayout.OnStateChangeListener() {
            @Override
            public void onChange(SlideLayout v, boolean isOpen) {
                //记录状态
                mDatas.get(position).isOpen = isOpen;
                manager.onChange(v, isOpen);
            }

            @Override
            public boolean closeAll(SlideLayout v) {
                return manager.closeAll(v);
            }
        });

        itemViewHolder.tv_stick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemViewHolder.slideLayout.setOpen(false, false);
                // The row is closed before the listener runs. The listener must have been set
                // through setOnItemImageClickListener first.
                mOnItemClickListener.onTvStick(position);

            }
        });
        itemViewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemViewHolder.slideLayout.close();
                // The event carries the row position for its subscriber to act on, or -1 when the
                // list is already empty; the adapter itself removes nothing.
                if(mDatas.size()==0)
                {
                    EventBus.getDefault().post(new EventFlag(-1));
                }else
                {
                    EventBus.getDefault().post(new EventFlag(position));
                }
            }
        });


        itemViewHolder.slideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on an open row only closes it, so the notes screen opens only from a
                // closed row. The screen receives the flag id as "flagId" and the flag's name as
                // "flags".
                if (itemViewHolder.slideLayout.isOpen()) {
                    itemViewHolder.slideLayout.close();
                } else {
                    Intent intent = new Intent(mContext,Flags_NotesActivity.class);
                    intent.putExtra("flagId",mDatas.get(position).getFlagId());
                    intent.putExtra("flags",mDatas.get(position).getName());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        SlideLayout slideLayout;
        TextView mTvContent;
        TextView tv_totals;
        TextView tv_stick;
        TextView tv_delete;

        public ItemViewHolder(View view) {
            super(view);
            //给组件赋值
            slideLayout = (SlideLayout) view.findViewById(R.id.sl_slide);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            tv_totals = (TextView) view.findViewById(R.id.tv_totals);
            tv_stick = (TextView) view.findViewById(R.id.tv_stick);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        }
    }



    /**
     * 置顶点击事件监听
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * 置顶点击事件监听接口
     */
    public interface OnItemClickListener{
        void  onTvStick(int which);
    }


    public void   setOnItemImageClickListener( OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener=mOnItemClickListener;
    }
}
