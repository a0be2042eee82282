/*
 * Adapts CourseSearchItem entries to ListView rows, reusing a recycled row or inflating a new one
 * and filling its title and user-count texts. setData copies the items into the adapter's own
 * list, which all other methods read.
 */
package com.nd.hy.android.elearning.view.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.model.CourseSearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the course search: a course's title and how many learn it.
 */
class CourseSearchListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<CourseSearchItem> mItems = new ArrayList<>();

    CourseSearchListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Copies instead of keeping the list, so later changes to the caller's list do not reach the
     * adapter; the list view is not told of the new data here.
     */
    public void setData(List<CourseSearchItem> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.ele_item_course_search, parent, false);
        // getView has no such check, so position must lie within the items.
        CourseSearchItem item = mItems.get(position);
        ((TextView) row.findViewById(R.id.ele_tv_course_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.ele_tv_course_user_count))
                .setText(mContext.getString(R.string.ele_course_user_count, item.getUserCount()));
        return row;
    }
}
