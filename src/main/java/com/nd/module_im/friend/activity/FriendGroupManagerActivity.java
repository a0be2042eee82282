/*
 * Shows the user's friend groups in a list and lets the user add, rename and delete them, or, in
 * select mode, pick one and hand its id back as the activity result. All server work goes through
 * an IFriendGroupManagerPresenter created in onCreate, and the presenter reports back through the
 * View callbacks here, which close the loading dialog, show a toast and refresh the
 * FriendGroupManagerAdapter. The adapter is built only when the first group list arrives. One
 * options-menu item confirms the selection in select mode; otherwise it toggles the adapter's
 * delete mode while hiding the add-group row. Each network action checks connectivity first and
 * shows a toast instead when offline.
 */
package com.nd.module_im.friend.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.module_im.R;
import com.nd.module_im.common.activity.BaseIMCompatActivity;
import com.nd.module_im.common.dialog.CancelDeletGroupMemberDialog;
import com.nd.module_im.common.dialog.CustomLoadingDialog;
import com.nd.module_im.common.dialog.EditNameDialog;
import com.nd.module_im.common.utils.ToastUtils;
import com.nd.module_im.friend.adapter.FriendGroupManagerAdapter;
import com.nd.module_im.friend.presenter.IFriendGroupManagerPresenter;
import com.nd.module_im.friend.presenter.impl.FriendGroupPresenter;
import com.nd.module_im.im.util.ExceptionUtils;
import com.nd.smartcan.commons.util.helper.Tools;

import java.util.List;

import nd.sdp.android.im.contact.friend.model.FriendGroup;

public class FriendGroupManagerActivity extends BaseIMCompatActivity implements View.OnClickListener, IFriendGroupManagerPresenter.View {

    /**
     * Intent extra key; a true value opens the screen in select mode and is read once in onCreate.
     */
    private static final String ACTION_SELECT_MODE = "FriendGroupManagerActivity.selectMode";

    /**
     * Result extra key carrying the chosen group's id, set together with RESULT_OK by
     * onSelectedFriendGroup.
     */
    public static final String RESULT_PARAM_GROUP_ID = "result.friendgroup.id";

    /**
     * Protected so subclasses can force select mode; it must be set before initEvent runs, because
     * that is where the tap-to-select listener is installed or skipped.
     */
    protected boolean mSelectMode = false;

    private ListView mLvFriendGroupManager;
    private FriendGroupManagerAdapter adapter;
    private View mAddFriendGroupLayout;
    private IFriendGroupManagerPresenter mPresenter;
    private CustomLoadingDialog mDialog;
    /**
     * Null until onCreateOptionsMenu runs; the group list can arrive before that, so isShowSetting
     * keeps the wanted visibility until the menu is built.
     */
    private MenuItem mHeaderSetting;
    private boolean isShowSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_activity_friend_group_manager);
        // Created before the init steps because initData calls it right away, and onDestroy
        // releases it.
        mPresenter = new FriendGroupPresenter(this, this.getResources());
        Intent intent = getIntent();
        if (intent != null) {
            mSelectMode = intent.getBooleanExtra(ACTION_SELECT_MODE, false);
        }

        // Order matters: views are found first, then initComponentValue lets subclasses adjust
        // state, then initEvent wires listeners according to mSelectMode, and only then is the
        // list requested.
        initComponent();
        initComponentValue();
        initEvent();

        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also cancels the loading dialog, which may still be showing if the list request never
        // answered.
        mPresenter.release();
        if(mDialog != null){
            mDialog.cancel();
        }
    }

    @Override
    public void finish() {
        // The loading dialog is cancelled here too, since finish can come from the back button or
        // a selection while the list is still loading.
        super.finish();
        if(mDialog != null){
            mDialog.cancel();
        }
    }

    /**
     * 跳转到分组管理界面
     *
     * @param activity    [跳转的Activity]
     * @param requestCode [请求码]
     */
    public static void startWithSelectMode(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FriendGroupManagerActivity.class);
        intent.putExtra(ACTION_SELECT_MODE, true);
        // The caller gets RESULT_PARAM_GROUP_ID back in onActivityResult under this request code.
        activity.startActivityForResult(intent, requestCode);
    }

    private void initData() {
        // Offline, only a toast is shown: no dialog and no request, so the adapter stays null.
        if (!Tools.isNetworkAvailable(FriendGroupManagerActivity.this)) {
            ToastUtils.display(FriendGroupManagerActivity.this, R.string.im_chat_network_unavailable);

        } else {
            mDialog = new CustomLoadingDialog(this, getString(R.string.im_chat_loading_friend_request_text));
            // Cancelable so the user can close it; the list callbacks cancel it again when they
            // arrive, which is harmless.
            mDialog.setCancelable(true);
            mDialog.show();
            mPresenter.getFriendGroupList();
        }
    }

    protected void initComponent() {
        mLvFriendGroupManager = (ListView) this.findViewById(R.id.lv_friend_group_manager);
        mAddFriendGroupLayout = this.findViewById(R.id.add_friend_group_layout);
    }

    /**
     * Empty hook run between initComponent and initEvent; subclasses override it to read extras or
     * change mSelectMode.
     */
    protected void initComponentValue() {
    }

    protected void initEvent() {
        mAddFriendGroupLayout.setOnClickListener(this);
        // Tap selection is wired only in select mode; otherwise taps do nothing and long press
        // (set once the list loads) renames.
        if (mSelectMode) {
            mLvFriendGroupManager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter keeps a single selected index, which the confirm button reads.
                    adapter.setSelected(position);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.im_chat_create_group, menu);
        mHeaderSetting= menu.findItem(R.id.chat_menu_create);
        if(mSelectMode){
            mHeaderSetting.setVisible(true);
            mHeaderSetting.setIcon(R.drawable.im_chat_bt_header_determine);
        }else{
            mHeaderSetting.setVisible(false);
            mHeaderSetting.setIcon(R.drawable.im_chat_bt_header_edit);
        }
        // Whatever the mode chose above, the final visibility comes from isShowSetting, which
        // getFriendGroupListSuccess sets to true only when a non-empty list arrived before the
        // menu existed.
        if(isShowSetting){
            mHeaderSetting.setVisible(true);
        }else{
            mHeaderSetting.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item stands for the header's setting button: confirm in select mode, else delete mode.
        if (item.getItemId() == R.id.chat_menu_create) {
            // A bare View with the header setting id is built so onClick runs the same branch a
            // real header button would.
            View setting = new View(this);
            setting.setId(R.id.common_iv_header_setting);
            onClick(setting);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.common_iv_header_back) {
            this.finish();

        } else if (viewId == R.id.common_iv_header_setting) {
            if (mSelectMode) {
                if (!Tools.isNetworkAvailable(FriendGroupManagerActivity.this)) {
                    ToastUtils.display(FriendGroupManagerActivity.this, R.string.im_chat_network_unavailable);

                } else {
                    FriendGroup friendGroup = null;
                    // With no adapter or an empty one, friendGroup stays null and the
                    // no-group-selected toast follows.
                    if (adapter != null && adapter.getCount() > 0) {
                        friendGroup = (FriendGroup) adapter.getItem(adapter.getSelected());
                    }
                    if (friendGroup != null) {
                        onSelectedFriendGroup(friendGroup);
                    } else {
                        ToastUtils.display(this, R.string.im_chat_friend_group_no_selected_group);
                    }
                }
            }else{
                // The add-group row's visibility is the mode flag: visible means normal mode, gone
                // means delete mode. Example: with 3 groups the first press hides the row, shows
                // the confirm icon and turns delete mode on; the next press restores all three.
                // With 0 groups the first press does nothing.
                if(mAddFriendGroupLayout.getVisibility() ==View.VISIBLE) {

                    if(adapter.getCount() != 0){
                        mHeaderSetting.setIcon(R.drawable.im_chat_bt_header_determine);
                        mAddFriendGroupLayout.setVisibility(View.GONE);
                        adapter.setDeleteMode(true);
                    }
                }else{
                    mHeaderSetting.setIcon(R.drawable.im_chat_bt_header_edit);
                    mAddFriendGroupLayout.setVisibility(View.VISIBLE);
                    // If deletions left no groups, the button hides itself since there is nothing
                    // left to delete.
                    if(adapter.getCount() == 0){
                        mHeaderSetting.setVisible(false);
                    }
                    adapter.setDeleteMode(false);
                }
            }
        } else if (viewId == R.id.add_friend_group_layout) {
            final EditNameDialog myDialog = new EditNameDialog(FriendGroupManagerActivity.this, R.style.im_chat_MyDialog);
            myDialog.show();
            myDialog.initTitleAndValue(this.getString(R.string.im_chat_friend_group_mgr_add_group_text), this.getString(R.string.im_chat_friend_group_mgr_input_name_text), null);
            // New group names are capped at 20 characters.
            myDialog.setMaxLength(20);
            myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditNameDialog myDialog = (EditNameDialog) dialog;
                    // Only a non-null mEditedName leads to an add; clearing it first means a later
                    // dismiss of the same dialog does not add the group again.
                    if (myDialog.mEditedName != null) {
                        String friendGroupName = myDialog.mEditedName;
                        myDialog.mEditedName = null;
                        addFriendGroup(friendGroupName);
                    }
                    myDialog.dismiss();
                }
            });
        }
    }

    /**
     * Protected hook for what a chosen group means; here it returns the group id with RESULT_OK
     * and closes, while a subclass may act on the choice instead.
     */
    protected void onSelectedFriendGroup(FriendGroup friendGroup) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_PARAM_GROUP_ID, friendGroup.getFriendGroupId());
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private void addFriendGroup(String groupName) {
        if (!Tools.isNetworkAvailable(FriendGroupManagerActivity.this)) {

            ToastUtils.display(FriendGroupManagerActivity.this, R.string.im_chat_network_unavailable);

        } else {
            mPresenter.addFriendGroup(groupName);
        }
    }

    private void deleteFriendGroup(FriendGroup friendGroup) {
        if (!Tools.isNetworkAvailable(FriendGroupManagerActivity.this)) {
            ToastUtils.display(FriendGroupManagerActivity.this, R.string.im_chat_network_unavailable);

        } else {
            mPresenter.deleteFriendGroup(friendGroup);
        }
    }

    /**
     * 验证是否可重命名，可重命名则弹出输入框
     */
    private boolean renameGroupName(final FriendGroup friendGroup) {
        if (friendGroup.getFriendGroupId() == 0) {
            //0号默认分组不可重命名
            return false;
        } else {
            //打开输入窗口
            EditNameDialog modifyFriendGroupDialog = new EditNameDialog(FriendGroupManagerActivity.this, R.style.im_chat_MyDialog);
            modifyFriendGroupDialog.show();
            modifyFriendGroupDialog.initTitleAndValue(
                    this.getString(R.string.im_chat_modify_friend_group_name),
                    this.getString(R.string.im_chat_input_friend_group_name),
                    friendGroup.getFriendGroupName());
            modifyFriendGroupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    EditNameDialog myDialog = (EditNameDialog) dialog;
                    // The rename is sent only when a name came back, and connectivity is checked
                    // when the dialog closes, not when it opened.
                    if (myDialog.mEditedName != null) {
                        String newGroupName = myDialog.mEditedName;
                        myDialog.mEditedName = null;
                        if (!Tools.isNetworkAvailable(getBaseContext())) {
                            ToastUtils.display(getBaseContext(), R.string.im_chat_network_unavailable);
                        } else {
                            mPresenter.renameFriendGroup(friendGroup, newGroupName);
                        }
                    }
                }
            });
        }
        // Returning true consumes the long press; the default group returns false above, so the
        // list handles that press normally.
        return true;
    }

    @Override
    public void getFriendGroupListSuccess(List<FriendGroup> groupList) {
        // The loading dialog is cancelled before the isFinishing check so it is closed even when
        // the screen is leaving.
        if(mDialog != null){
            mDialog.cancel();
        }
        if (isFinishing()) return;
        if (groupList != null && groupList.size() > 0) {
            // If the menu is not built yet, the wanted visibility is stored in isShowSetting for
            // onCreateOptionsMenu to apply.
            if(mHeaderSetting != null){
                mHeaderSetting.setVisible(true);
            }else{
                isShowSetting = true;
            }
        } else {
            // For a null or empty list the add-group row is shown so the user can create a first
            // group.
            mAddFriendGroupLayout.setVisibility(View.VISIBLE);
            if(mHeaderSetting != null){
                mHeaderSetting.setVisible(false);
            }else{
                isShowSetting = false;
            }
        }
        // The first list builds the adapter, the delete listener and the long-press rename
        // listener; later lists only replace the adapter's data.
        if(adapter == null) {
            adapter = new FriendGroupManagerAdapter(this);
            adapter.setList(groupList);
            adapter.setOnDeleteClickListener(mOnDeleteListener);
            mLvFriendGroupManager.setAdapter(adapter);

            mLvFriendGroupManager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    FriendGroup friendGroup = (FriendGroup) parent.getAdapter().getItem(position);
                    return renameGroupName(friendGroup);
                }
            });
            if (mSelectMode) {
                // In select mode the first group starts selected, so confirm works without a tap.
                adapter.setSelected(0);
            }
        }else{
            adapter.setList(groupList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getFriendGroupListFail(Throwable e) {
        if(mDialog != null){
            mDialog.cancel();
        }
        if (isFinishing()) return;
        // The exception's display text is preferred; an empty one falls back to the generic
        // load-failure string.
        String msg = ExceptionUtils.getDisplayMessage(this, e);
        if (TextUtils.isEmpty(msg)) {
            msg = this.getString(R.string.im_chat_friend_group_get_failure);
        }
        ToastUtils.display(this, msg);
    }

    @Override
    public void addFriendGroupSuccess(FriendGroup friendGroup) {
        if (isFinishing()) return;
        ToastUtils.display(this, R.string.im_chat_friend_group_add_success);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addFriendGroupFail(Throwable e) {
        // As in the other result callbacks, nothing is shown once the screen is finishing.
        if (isFinishing()) return;
        String msg = ExceptionUtils.getDisplayMessage(this, e);
        if (TextUtils.isEmpty(msg)) {
            msg = this.getString(R.string.im_chat_friend_group_add_failure);
        }
        ToastUtils.display(this, msg);
    }

    @Override
    public void deleteFriendGroupSuccess() {
        if (isFinishing()) return;
        ToastUtils.display(this, R.string.im_chat_friend_group_delete_success);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void deleteFriendGroupFail(Throwable e) {
        // A null error is ignored; FriendGroupException gets a fixed message instead of the
        // exception text, and other errors use the display text with a delete-failure fallback.
        if (isFinishing() || e == null) return;
        if (e instanceof IFriendGroupManagerPresenter.FriendGroupException) {
            ToastUtils.display(this, R.string.im_chat_friend_group_has_friend);

        } else {
            String msg = ExceptionUtils.getDisplayMessage(this, e);
            if (TextUtils.isEmpty(msg)) {
                msg = this.getString(R.string.im_chat_friend_group_delete_failure);
            }
            ToastUtils.display(this, msg);
        }
    }

    @Override
    public void renameFriendGroupSuccess() {
        if (isFinishing()) return;
        ToastUtils.display(this, R.string.im_chat_friend_group_eidt_success);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void renameFriendGroupFail(Throwable e) {
        if (isFinishing() || e == null) return;
        // Two known exception types map to fixed messages, one for trying to rename the default
        // group; anything else uses the exception's display text with an edit-failure fallback.
        if (e instanceof IFriendGroupManagerPresenter.FriendGroupException) {
            ToastUtils.display(this, R.string.im_chat_friend_group_edit_failure);
        } else if (e instanceof IFriendGroupManagerPresenter.RenameDefaultGroupException) {
            ToastUtils.display(this, R.string.im_chat_friend_group_no_modify_default);
        } else {
            String msg = ExceptionUtils.getDisplayMessage(this, e);
            if (TextUtils.isEmpty(msg)) {
                msg = this.getString(R.string.im_chat_friend_group_edit_failure);
            }
            ToastUtils.display(this, msg);
        }
    }

    /**
     * Handed to the adapter as its delete-button listener; the clicked view's tag must hold the
     * FriendGroup, otherwise the click is ignored.
     */
    private View.OnClickListener mOnDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Tools.isNetworkAvailable(FriendGroupManagerActivity.this)) {
                ToastUtils.display(FriendGroupManagerActivity.this, R.string.im_chat_network_unavailable);

            } else {
                Object tag = v.getTag();
                if (tag != null && tag instanceof FriendGroup) {
                    final FriendGroup friendGroup = (FriendGroup) tag;
                    //弹出提示
                    final CancelDeletGroupMemberDialog myDialog = new CancelDeletGroupMemberDialog(FriendGroupManagerActivity.this);
                    myDialog.setTitle(R.string.im_chat_dialog_delete_group_title);
                    myDialog.setValue(R.string.im_chat_dialog_delete_group_content);
                    myDialog.setNegativeButton(FriendGroupManagerActivity.this.getString(R.string.im_chat_dialog_delete_group_leftbtn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                    // Only the positive button deletes; the dialog closes first and the presenter
                    // answers through deleteFriendGroupSuccess or deleteFriendGroupFail.
                    myDialog.setPositiveButton(FriendGroupManagerActivity.this.getString(R.string.im_chat_dialog_delete_group_rightbtn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                    deleteFriendGroup(friendGroup);
                                }
                            });
                    myDialog.show();
                }
            }
        }
    };

}
