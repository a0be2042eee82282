/*
 * Base for the module's support fragments. After super.onCreate it passes the shared PhotoMeetCmp
 * to subclasses through setComponent. It also offers a check on whether the host activity is
 * usable and toast helpers that show messages through that activity.
 */
package com.nd.photomeet.ui.base;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nd.photomeet.injection.Dagger;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.ui.util.ToastUtil;

public abstract class BaseFragment extends Fragment {

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setComponent(Dagger.instance.photoMeetCmp());
    }

    protected abstract void setComponent(PhotoMeetCmp photoMeetCmp);


    /**
     * 判断Activity是否不可用
     */
    protected boolean activityUnavailable() {

        // Returns true both when the fragment has no activity and when its host is already
        // finishing. For example, after the host calls finish(), this returns true even though the
        // fragment is still attached.
        return getActivity() == null || getActivity().isFinishing();
    }


    protected void toast(@StringRes int pStringRes) {
        ToastUtil.getInstance(getActivity()).toast(pStringRes);
    }

    protected void toast(String pMessage) {
        // Null or empty text is skipped, which includes a Throwable whose getMessage() returns
        // null.
        if (!TextUtils.isEmpty(pMessage)) {
            ToastUtil.getInstance(getActivity()).toast(pMessage);
        }

    }

    protected void toast(Throwable e) {
        toast(e.getMessage());
    }


}
