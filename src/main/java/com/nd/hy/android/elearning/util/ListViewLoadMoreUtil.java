package com.nd.hy.android.elearning.util;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;

/**
 * The load-more row at the foot of a list. States: 0 loading, 1 failed (a tap retries),
 * 2 all loaded (hidden while the list holds less than a page), 3 more to load.
 */
public class ListViewLoadMoreUtil {

    private static final int[] TEXTS = {R.string.ele_load_more_loading, R.string.ele_load_more_failed,
            R.string.ele_load_more_all_loaded, R.string.ele_load_more_more};

    private final ListView mListView;
    private final int mPageSize;
    private final TextView mFooter;
    private int mState = 3;

    public ListViewLoadMoreUtil(Activity activity, ListView listView, int pageSize) {
        mListView = listView;
        mPageSize = pageSize;
        mFooter = (TextView) activity.getLayoutInflater().inflate(R.layout.ele_list_load_more, listView, false);
        listView.addFooterView(mFooter, null, false);
    }

    public void setBottomState(int state) {
        mState = state;
        mFooter.setText(TEXTS[state]);
        // once the caller has handed the list its rows
        mFooter.post(new Runnable() {
            @Override
            public void run() {
                int rows = mListView.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
                mFooter.setVisibility(mState == 2 && rows < mPageSize ? View.GONE : View.VISIBLE);
            }
        });
    }

    public int getLoadState() {
        return mState;
    }

    public void setBottomClick(View.OnClickListener listener) {
        mFooter.setOnClickListener(listener);
    }
}
