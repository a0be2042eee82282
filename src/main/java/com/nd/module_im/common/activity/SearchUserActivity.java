/*
 * A screen where the user types a numeric uid and presses go to look it up, then sees the name and
 * uid with an add button. mUser carries the result from the go click to the add click, which hands
 * it to AddFriendManager and shows the outcome as a toast.
 */
package com.nd.module_im.common.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.module_im.R;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.friend.utils.AddFriendManager;
import com.nd.module_im.im.util.ExceptionUtils;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * Finds the user with the id typed among the sign-in service's users and offers to add them as a
 * friend (AddFriendManager).
 */
public class SearchUserActivity extends BaseIMCompatActivity implements View.OnClickListener {

    private EditText mUserId;
    private TextView mResult;
    private View mAdd;
    /**
     * The user from the latest search, or null; it is reset at every search so add never targets
     * an earlier result.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_friend_search_user);
        mUserId = (EditText) findViewById(R.id.im_friend_search_user_id);
        mResult = (TextView) findViewById(R.id.im_friend_search_user_result);
        mAdd = findViewById(R.id.im_friend_search_user_add);
        findViewById(R.id.im_friend_search_user_go).setOnClickListener(this);
        mAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_friend_search_user_go) {
            mUser = null;
            try {
                // Whitespace is trimmed before parsing; letters or an empty box throw
                // NumberFormatException and are shown the same as a user the service could not
                // find.
                mUser = UCManager.getInstance().getUserById(Long.parseLong(mUserId.getText().toString().trim()), null);
            } catch (NumberFormatException | DaoException e) {
                mResult.setText(R.string.im_chat_search_user_not_found);
            }
            if (mUser != null) {
                // Example: uid 10086 with no real_name shows "10086 (10086)".
                mResult.setText(name(mUser) + " (" + mUser.getUid() + ")");
            }
            // The add button shows only after a successful lookup and hides again after any failed
            // one.
            mAdd.setVisibility(mUser != null ? View.VISIBLE : View.GONE);
        } else if (mUser != null) {
            AddFriendManager.startAddFriend(this, String.valueOf(mUser.getUid()), name(mUser),
                    new AddFriendManager.OnAddFriendListener() {
                        @Override
                        public void onSuccess() {
                            ToastUtils.display(SearchUserActivity.this, R.string.im_chat_add_friend_sucs_wait_for_confirm);
                        }

                        @Override
                        public void onFaild(Exception e) {
                            String msg = ExceptionUtils.getDisplayMessage(SearchUserActivity.this, e);
                            // Falls back to the generic failure text when ExceptionUtils gives an
                            // empty message.
                            ToastUtils.display(SearchUserActivity.this,
                                    TextUtils.isEmpty(msg) ? getString(R.string.im_chat_add_friend_faild) : msg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Uses real_name from the user's org extra info, or the uid as text when that key is absent.
     */
    private static String name(User user) {
        Object name = user.getOrgExInfo().get("real_name");
        return name == null ? String.valueOf(user.getUid()) : String.valueOf(name);
    }
}
