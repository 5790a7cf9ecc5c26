/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per entry. instantiateItem
 * attaches the view at a position and returns that same view as the page key. isViewFromObject
 * matches that key by identity, and destroyItem detaches the view again.
 */
package com.ixreno.ewrite.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> mViewList;
    /**
     * Last position passed to instantiateItem, starting at 0 and read through getPagerNum; it is
     * set in a finally block, so even a failed attach records it.
     */
    private int pagerNum = 0;

    public MyViewPagerAdapter(ArrayList<View> mViewList){
        this.mViewList = mViewList;
    }

    public int getPagerNum(){
        return pagerNum;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (mViewList.get(position) != null){
            ((ViewPager) container).removeView(mViewList.get(position));
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        try {
            // A view can have only one parent, so a view still attached elsewhere is removed from
            // it before it is added at index 0.
            if (mViewList.get(position).getParent() == null) {
                ((ViewPager) container).addView(mViewList.get(position), 0);
            } else {
                ((ViewGroup) mViewList.get(position).getParent()).removeView(mViewList.get(position));
                ((ViewPager) container).addView(mViewList.get(position), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            pagerNum = position;
        }
        return mViewList.get(position);
    }

}
