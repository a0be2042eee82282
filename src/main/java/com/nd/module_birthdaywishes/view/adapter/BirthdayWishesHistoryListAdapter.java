/*
 * Backs a list of birthday years and wish counts. setData appends to or replaces the adapter's own
 * list and refreshes the view. getView reuses row views and fills in the year and the formatted
 * count. onDestroy empties the list and drops the context, so it belongs after the last use of the
 * adapter.
 */
package com.nd.module_birthdaywishes.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.module_birthdaywishes.R;
import com.nd.module_birthdaywishes.model.BirthdayWishesBlessCount;

import java.util.ArrayList;
import java.util.List;

/**
 * The birthday-wish history: one row per birthday, its year and the number of wishes.
 */
public class BirthdayWishesHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter keeps its own list, so the caller's list is never held.
     */
    private final List<BirthdayWishesBlessCount> mItems = new ArrayList<>();

    public BirthdayWishesHistoryListAdapter(Context context) {
        mContext = context;
    }

    /** Appends the items, or with clear shows only them. */
    public void setData(List<BirthdayWishesBlessCount> items, boolean clear) {
        // With clear false the items are appended: two calls with 3 items each give 6 rows.
        if (clear) {
            mItems.clear();
        }
        // A null list adds nothing but still refreshes, so setData(null, true) empties the list.
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void onDestroy() {
        mItems.clear();
        mContext = null;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public BirthdayWishesBlessCount getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when setData reorders or replaces rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row; otherwise the old row is filled again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.birthdaywishes_item_history, parent, false);
        }
        BirthdayWishesBlessCount item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_history_year)).setText(String.valueOf(item.year));
        ((TextView) convertView.findViewById(R.id.tv_history_count)).setText(
                mContext.getString(R.string.birthdaywishes_history_count, item.count));
        return convertView;
    }
}
