/*
 * Flattens the search conditions into one grid: each shown condition gives one cell per catalog,
 * in order, so a position is found by walking the conditions and subtracting their sizes. While
 * show-all is off and there are more than two conditions, only the first two give cells. Each
 * condition keeps its own selected index; tapping a catalog that has an id stores that index,
 * redraws and passes the id to the listener, while cells of catalogs without an id stay
 * unclickable.
 */
package com.nd.hy.android.elearning.view.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.model.CatalogsItem;
import com.nd.hy.android.elearning.data.model.CourseSearchConditionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The search conditions as grid cells, each condition's choices in its own rows; the chosen one is
 * marked. Until setShowAll(true) only the first conditions show. A tap on a choice selects it and
 * reports its id.
 */
class EleCourseConditionAdapter extends BaseAdapter {

    /**
     * Example: five conditions with show-all off give cells only for conditions 0 and 1.
     */
    private static final int SHOWN_CONDITIONS = 2;

    interface OnSelectChangeListener {
        void OnSelectChangeListener(String id);
    }

    private final Context mContext;
    private List<CourseSearchConditionItem> mDatas = new ArrayList<>();
    private boolean mShowAll;
    private OnSelectChangeListener mListener;

    EleCourseConditionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Does not redraw; the grid changes only after notifyDataSetChanged.
     */
    public void setShowAll(boolean showAll) {
        mShowAll = showAll;
    }

    public void setDatas(List<CourseSearchConditionItem> datas) {
        // Keeps the caller's list rather than a copy.
        mDatas = datas;
        notifyDataSetChanged();
    }

    /** Whether conditions are hidden until "more" is tapped. */
    public boolean isHideMore() {
        return !mShowAll && mDatas.size() > SHOWN_CONDITIONS;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        mListener = listener;
    }

    private List<CourseSearchConditionItem> shown() {
        // subList is a view of mDatas, not a copy.
        return isHideMore() ? mDatas.subList(0, SHOWN_CONDITIONS) : mDatas;
    }

    @Override
    public int getCount() {
        // A condition whose catalogs are null counts as zero cells.
        int count = 0;
        for (CourseSearchConditionItem item : shown()) {
            count += item.getCatalogs() == null ? 0 : item.getCatalogs().size();
        }
        return count;
    }

    /** The condition of the cell, with the cell's index among its choices in [1]. */
    private Object[] locate(int position) {
        // Example: sizes 3 and 4 and position 5: 5 is not below 3, so it drops to 2, which is
        // below 4, giving the second condition and index 2.
        for (CourseSearchConditionItem item : shown()) {
            int size = item.getCatalogs() == null ? 0 : item.getCatalogs().size();
            if (position < size) {
                return new Object[]{item, position};
            }
            position -= size;
        }
        // Reached only for positions at or past getCount.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        Object[] at = locate(position);
        return ((CourseSearchConditionItem) at[0]).getCatalogs().get((Integer) at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.ele_item_course_condition, parent, false));
        Object[] at = locate(position);
        final CourseSearchConditionItem condition = (CourseSearchConditionItem) at[0];
        final int index = (Integer) at[1];
        final CatalogsItem catalog = condition.getCatalogs().get(index);
        cell.setText(catalog.getTitle());
        // Only a catalog with an id is marked as chosen, even when the stored index points at it.
        cell.setActivated(catalog.getId() != null && condition.getSelectPos() == index);
        // Set or cleared on every bind, since a recycled cell may still carry the listener of
        // another catalog.
        cell.setOnClickListener(catalog.getId() == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only this condition's index; the other conditions keep theirs.
                condition.setSelectPos(index);
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.OnSelectChangeListener(catalog.getId());
                }
            }
        });
        // setOnClickListener with a listener makes a view clickable, and passing null does not
        // undo that, so clickability is set afterwards to keep recycled cells of id-less catalogs
        // from reacting.
        cell.setClickable(catalog.getId() != null);
        return cell;
    }
}
