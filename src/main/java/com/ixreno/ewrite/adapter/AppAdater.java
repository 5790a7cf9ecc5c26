/*
 * Feeds a list of strings to a list view, one swipe row per string. Each row is a DragDelItem
 * built from a content layout and a menu layout. A ViewHolder caches the row's text views in the
 * row's tag, so recycled rows skip the lookups. Each row shows its string as the name next to
 * fixed count text. Its two menu views each show a short toast with the row's position when
 * clicked.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.widget.DragDelItem;

import java.util.List;

public class AppAdater extends BaseAdapter {
    private List<String> mAppList;
    private Context mContext;

    public AppAdater(List<String> appList, Context context) {
        mAppList = appList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public String getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DragDelItem delItem = null;
        ViewHolder holder = null;
        // A new row wraps both inflated layouts in one DragDelItem. The ViewHolder constructor
        // stores itself as that row's tag, and the else branch reads it back when the list hands
        // in a recycled row.
        if (convertView == null) {
            View viewContent = View.inflate(mContext.getApplicationContext(), R.layout.swipecontent, null);
            View viewMenu = View.inflate(mContext.getApplicationContext(), R.layout.swipemenu, null);
            delItem = new DragDelItem(viewContent, viewMenu);
            holder = new ViewHolder(delItem);
            convertView = delItem;

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_totals.setText("10条" + ">");
        holder.tv_name.setText(mAppList.get(position));
        // Listeners are set again on every bind, so a recycled row reports the position it shows
        // now, not the one it was first built for.
        holder.tv_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "置顶:" + position, Toast.LENGTH_SHORT).show();
            }
        });
        holder.tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "删除:" + position, Toast.LENGTH_SHORT).show();
            }
        });


        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_open;
        TextView tv_del;
        TextView tv_totals;
        RelativeLayout relativeLayout;

        public ViewHolder(View convertView) {
            tv_totals = (TextView) convertView.findViewById(R.id.tv_totals);
            tv_name = (TextView) convertView.findViewById(R.id.tv_flags);
            tv_open = (TextView) convertView.findViewById(R.id.tv_open);
            tv_del = (TextView) convertView.findViewById(R.id.tv_del);
            relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_layout);

            Context cxt = mContext.getApplicationContext();
            WindowManager wm = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();

            // The content area is kept at least 60 pixels narrower than the display. For example,
            // a 1080-pixel-wide display gives a minimum width of 1020.
            relativeLayout.setMinimumWidth(width - 60);

            convertView.setTag(this);
        }
    }
}
