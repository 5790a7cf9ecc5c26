/*
 * Lists notebooks followed by one extra cell for creating a notebook, so the adapter reports one
 * more row than it holds books. Book rows show the name, a page count, a lock icon and a tag
 * colour. When the book's upload flag is "1", the page count comes from its stored count;
 * otherwise it comes from reloading the book and its notes through LitePal. The create cell hides
 * the book views and shows a blue prompt. Taps on a row's menu icon go to a
 * NotesAdapter.OnItemClickListener set through setOnItemImageClickListener.
 */
package com.ixreno.ewrite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixreno.ewrite.R;
import com.ixreno.ewrite.bean.localbean.NotesBook;

import java.util.List;

import org.litepal.crud.DataSupport;

public class NoteBooksAdapter extends BaseAdapter {

    private Context mContext;
    private List<NotesBook> mList;
    /**
     * Typed as NotesAdapter's listener, not the interface nested below. It must be set before any
     * menu icon is tapped, because the click handler calls it without a null check.
     */
    private NotesAdapter.OnItemClickListener mOnItemClickListener;

    public NoteBooksAdapter(Context mContext, List<NotesBook> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }
    public void setmList(List<NotesBook> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The extra row is the create cell: with 3 books, positions 0 to 2 are books and position
        // 3 is the create cell, and an empty list still yields that one cell.
        return mList.size()+1;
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
        public void onItemClick(View view, int position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHoder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHoder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notebook, parent, false);
            viewHoder.tv1 = (TextView) convertView.findViewById(R.id.tv1_notebook);
            viewHoder.tv2 = (TextView) convertView.findViewById(R.id.tv2_notebook);
            viewHoder.iv1 = (ImageView) convertView.findViewById(R.id.iv1_notebook);
            viewHoder.iv2 = (ImageView) convertView.findViewById(R.id.iv2_notebook);
            viewHoder.iv_create = (ImageView) convertView.findViewById(R.id.iv1_notebook_create);
            viewHoder.iv_lock = (ImageView) convertView.findViewById(R.id.iv_book_haslock);
            viewHoder.iv_onclick = (ImageView) convertView.findViewById(R.id.iv_onclick);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) convertView.getTag();
        }
        // 设置点击监听
        viewHoder.iv_onclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notes argument is always null here; the create cell hides this icon.
                mOnItemClickListener.onItemClick(viewHoder.iv_onclick, position, null);
            }
        });
        // Only the last position, getCount()-1, which equals mList.size(), renders the create
        // cell.
        if (position != getCount()-1) {
            viewHoder.tv1.setVisibility(View.VISIBLE);
            viewHoder.iv1.setVisibility(View.VISIBLE);
            viewHoder.iv2.setVisibility(View.VISIBLE);
            viewHoder.tv1.setText(mList.get(position).getName());
            if("1".equals(mList.get(position).getIsUpLoad())){
                if(mList.get(position).getCount()!=null){
                    viewHoder.tv2.setText("共"+mList.get(position).getCount()+"页笔记");
                }else{
                    viewHoder.tv2.setText("共0页笔记");
                }
            }else{
                if (mList.get(position).getList() != null) {
                    // Reloads the book by bookId with its associated notes loaded and counts them;
                    // get(0) needs a stored row with that id, or the bind throws.
                    NotesBook notesBook = DataSupport.where("bookId = ?",mList.get(position).getBookId())
                            .find(NotesBook.class, true).get(0);
                    viewHoder.tv2.setText("共"+notesBook.getList().size()+"页笔记");
                }else{
                    viewHoder.tv2.setText("共0页笔记");
                }
            }
            // The lock icon uses INVISIBLE rather than GONE, so it keeps its space in the layout.
            if("1".equals(mList.get(position).getIsLock())){
                //已上锁
                viewHoder.iv_lock.setVisibility(View.VISIBLE);
            }else{
                //未上锁
                viewHoder.iv_lock.setVisibility(View.INVISIBLE);
            }
            if("1".equals(mList.get(position).getCreate_model())){
                viewHoder.iv1.setBackgroundResource(R.drawable.bijibenbiaoqian_blue);
            }else if("0".equals(mList.get(position).getCreate_model())){
                viewHoder.iv1.setBackgroundResource(R.drawable.bijibenbiaoqian);
            }
            // Colour and size are reset on every book bind because a recycled view may come from
            // the create cell, which sets blue text at size 14.
            viewHoder.tv2.setTextColor(mContext.getResources().getColor(R.color.text_9));
            viewHoder.tv2.setTextSize(12);
            viewHoder.iv_create.setVisibility(View.INVISIBLE);
            viewHoder.iv_onclick.setVisibility(View.VISIBLE);
        }else{
            // The lock icon is hidden here too, since a recycled view may have shown it for a
            // locked book.
            viewHoder.tv1.setVisibility(View.INVISIBLE);
            viewHoder.iv1.setVisibility(View.INVISIBLE);
            viewHoder.iv2.setVisibility(View.INVISIBLE);
            viewHoder.iv_lock.setVisibility(View.INVISIBLE);
            viewHoder.tv2.setText("新建笔记本");
            viewHoder.tv2.setTextColor(mContext.getResources().getColor(R.color.blue));
            viewHoder.tv2.setTextSize(14);
            viewHoder.iv_create.setVisibility(View.VISIBLE);
            // The create cell has no book, so no menu.
            viewHoder.iv_onclick.setVisibility(View.INVISIBLE);
        }



        return convertView;
    }

    class ViewHoder {
        TextView tv1;
        TextView tv2;
        ImageView iv1;
        ImageView iv2;
        ImageView iv_create;
        ImageView iv_lock;
        ImageView iv_onclick;
    }

    public void setOnItemImageClickListener(NotesAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
