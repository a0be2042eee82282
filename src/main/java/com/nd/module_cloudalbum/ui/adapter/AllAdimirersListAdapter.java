package com.nd.module_cloudalbum.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.mycontact.common.UserHelper;
import com.nd.module_cloudalbum.R;
import com.nd.smartcan.accountclient.core.User;

import java.util.List;

/**
 * The admirers of a photo: a row per user shown so far, then a row with the total, then, while a
 * page loads, the loading row. When a scroll down brings the total row into view and users remain,
 * it asks the listener for the next page.
 */
public class AllAdimirersListAdapter extends RecyclerView.Adapter<AllAdimirersListAdapter.ViewHolder> {

    public interface OnRefreshListener {
        void onRefresh(RecyclerView pRecyclerView);
    }

    private final Context mContext;
    private final List<User> mUsers;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing;
    private int mDetailItemCount;
    private int mTotal;

    /** pageSize is the page the caller loads; the total tells whether more remain. */
    public AllAdimirersListAdapter(Context context, final RecyclerView recyclerView, int pageSize, List<User> users) {
        mContext = context;
        mUsers = users;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // the first users go above the total row, which the list would keep in view
                if (positionStart == 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                if (dy > 0 && last >= mDetailItemCount && mDetailItemCount < mTotal) {
                    // not while the list lays out
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRefreshing && mOnRefreshListener != null) {
                                mOnRefreshListener.onRefresh(recyclerView);
                            }
                        }
                    });
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** While true, the loading row ends the list. */
    public void setRefreshState(boolean refreshing) {
        mRefreshing = refreshing;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** How many of the users are shown. */
    public void updateDetailItemCount(int count) {
        mDetailItemCount = count;
    }

    public void updateTotalPersonsCount(int total) {
        mTotal = total;
        notifyItemChanged(mDetailItemCount);
    }

    @Override
    public int getItemCount() {
        return mDetailItemCount + 1 + (mRefreshing ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_item_admirer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position < mDetailItemCount) {
            holder.mText.setText(UserHelper.getUserDisplayName(mUsers.get(position)));
        } else if (position == mDetailItemCount) {
            holder.mText.setText(mContext.getString(R.string.cloudalbum_admirers_total, mTotal));
        } else {
            holder.mText.setText(R.string.cloudalbum_loading_more);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.tv_admirer_name);
        }
    }
}
