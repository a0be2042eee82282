/*
 * A list adapter for friend groups whose rows are inflated from im_friend_group_item and recycled,
 * so getView sets every child on each call. State is the list, the selected position (-1 means no
 * selection marks) and the delete-mode flag; only setDeleteMode refreshes the list itself, so
 * after setList or setSelected the caller must call notifyDataSetChanged. Delete taps go to one
 * shared listener, which finds the row's group through the button's tag.
 */
package com.nd.module_im.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nd.module_im.R;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendGroup;

/**
 * The friend-group rows: the name, a mark on the selected row (once a row is selected), and in delete mode a delete button
 * (not on group 0) whose tag is the row's FriendGroup. The list given is kept as it is.
 */
public class FriendGroupManagerAdapter extends BaseAdapter {

    private final Context mContext;
    private List<FriendGroup> mList = new ArrayList<>();
    private View.OnClickListener mOnDeleteClickListener;
    /**
     * -1 hides every radio button; any value of 0 or more shows them all and checks that row.
     */
    private int mSelected = -1;
    private boolean mDeleteMode;

    public FriendGroupManagerAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<FriendGroup> list) {
        // null becomes an empty list so getCount and getView need no null checks.
        mList = list != null ? list : new ArrayList<FriendGroup>();
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        mOnDeleteClickListener = listener;
    }

    public void setSelected(int selected) {
        mSelected = selected;
    }

    public int getSelected() {
        return mSelected;
    }

    public void setDeleteMode(boolean deleteMode) {
        mDeleteMode = deleteMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_friend_group_item, parent, false);
        }
        FriendGroup group = mList.get(position);
        ((TextView) convertView.findViewById(R.id.im_friend_group_name)).setText(group.getFriendGroupName());
        RadioButton selected = (RadioButton) convertView.findViewById(R.id.im_friend_group_selected);
        selected.setVisibility(mSelected >= 0 ? View.VISIBLE : View.GONE);
        selected.setChecked(position == mSelected);
        View delete = convertView.findViewById(R.id.im_friend_group_delete);
        // Example: in delete mode, group id 0 shows no delete button while group id 5 shows one.
        delete.setVisibility(mDeleteMode && group.getFriendGroupId() != 0 ? View.VISIBLE : View.GONE);
        delete.setTag(group);
        // Set on every bind, so a recycled row's button always carries its current group and
        // listener.
        delete.setOnClickListener(mOnDeleteClickListener);
        return convertView;
    }
}
