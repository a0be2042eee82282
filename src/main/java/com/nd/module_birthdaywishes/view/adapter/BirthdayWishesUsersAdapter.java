/*
 * Backs a list of birthday-wish users, one BirthdayWishesUserItem per row, bound through its
 * setData. setData appends to or replaces the held list and refreshes the list. getView binds rows
 * and caches each bound view by user id, and onDestroy releases the list and destroys every cached
 * view.
 */
package com.nd.module_birthdaywishes.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nd.module_birthdaywishes.model.BirthdayWishesUser;
import com.nd.module_birthdaywishes.view.widget.BirthdayWishesUserItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BirthdayWishesUsersAdapter extends BaseAdapter {
    private Context                     mContext;
    private List<BirthdayWishesUser>    mBirthdayWishesUsers;
    /**
     * Keyed by user id, so users sharing an id share one entry and the later bound view wins.
     */
    private HashMap<String, BirthdayWishesUserItem> mViewMap  = new HashMap<String, BirthdayWishesUserItem>();
    private int mCount = 0;
    
    public BirthdayWishesUsersAdapter(Context context) {
        mContext = context;
    }

    /**
     * With clear false the users are appended; with clear true they replace the old ones. A null
     * list adds nothing but still clears when asked and notifies, so setData(null, true) empties
     * the list.
     */
    public void setData(List<BirthdayWishesUser> birthdayWishesUsers, boolean clear) {

        if (null == mBirthdayWishesUsers) {
            mBirthdayWishesUsers = new ArrayList<BirthdayWishesUser>();
        }
        if (clear) {
            mBirthdayWishesUsers.clear();
        }
        if (null != birthdayWishesUsers) {
            mBirthdayWishesUsers.addAll(birthdayWishesUsers);
        }
        notifyDataSetChanged();
    }
    
    public List<BirthdayWishesUser> getBirthdayWishesUsers() {
        return mBirthdayWishesUsers;
    }

    @Override
    public int getCount() {
        return null == mBirthdayWishesUsers ? 0 : mBirthdayWishesUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return (0 <= position && position < getCount()) ? mBirthdayWishesUsers
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BirthdayWishesUserItem itemView = (BirthdayWishesUserItem) convertView;
        final BirthdayWishesUser  wishesUser = mBirthdayWishesUsers.get(position);

        // Position 0 is requested repeatedly while the list lays out; reuse cached views then
        if (0 == position){
            mCount++;
        }else{
            mCount = 0;
        }
        // Example: a first getView(0) makes mCount 1 and binds normally. A second getView(0) right
        // after makes it 2, and the cached view for that user id is returned unbound, ignoring
        // convertView. Any other position resets mCount to 0.
        if (1  >= mCount || null == mViewMap || null == mViewMap.get(wishesUser.getUser_id())) {
            if (null == itemView) {
                itemView = new BirthdayWishesUserItem(mContext);
            } 
            itemView.setData(wishesUser);
            if (null == mViewMap) {
                mViewMap = new HashMap<String, BirthdayWishesUserItem>();
            }
            mViewMap.put(wishesUser.getUser_id(), itemView);
        } else {
            itemView = mViewMap.get(wishesUser.getUser_id());
        }
        return itemView;
    }
    
    /**
     * Afterwards getCount reports 0.
     */
    public void onDestroy(){
        mContext = null;
        if (null != mBirthdayWishesUsers){
            mBirthdayWishesUsers.clear();
            mBirthdayWishesUsers = null;
        }
        if (null != mViewMap){
            Collection<BirthdayWishesUserItem>  views = mViewMap.values();
            for (BirthdayWishesUserItem view : views){
                if (null != view){
                    view.onDestroy();
                }
            }
            mViewMap.clear();
            mViewMap = null;
        }
    }

}
