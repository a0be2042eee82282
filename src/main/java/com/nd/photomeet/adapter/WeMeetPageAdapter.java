/*
 * Pages through UserInfo entries, one WeMeetPageFragment per entry built from its position and
 * info. setData replaces and addData appends to an internal copy, each followed by
 * notifyDataSetChanged.
 */
package com.nd.photomeet.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.fragment.WeMeetPageFragment;

import java.util.ArrayList;
import java.util.List;

public class WeMeetPageAdapter extends FragmentStatePagerAdapter {

    private List<UserInfo> mUserInfos = new ArrayList<>();

    public WeMeetPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Copies the entries, so later edits to the caller's list don't reach the pager; a null list
     * throws NullPointerException in addAll after the old entries were already cleared.
     */
    public void setData(List<UserInfo> pInfos){
        mUserInfos.clear();
        mUserInfos.addAll(pInfos);
        notifyDataSetChanged();
    }

    public void addData(List<UserInfo> pInfos){
        mUserInfos.addAll(pInfos);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return WeMeetPageFragment.newInstance(position,mUserInfos.get(position));
    }

    @Override
    public int getCount() {
        return (mUserInfos == null || mUserInfos.isEmpty()) ? 0 : mUserInfos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every fragment after each data change, so
        // no page keeps a stale user.
        return POSITION_NONE;
    }
}
