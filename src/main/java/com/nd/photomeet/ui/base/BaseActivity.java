/*
 * Base for the module's activities. Before creation it applies a theme, then hands the shared
 * PhotoMeetCmp to subclasses through setComponent, and it lazily builds a per-activity
 * ActivityComponent. On each resume it can lay a subclass-supplied guide view over the content
 * frame and switch touch interception on; removeGuideView undoes both. Theme lookups go through a
 * cached ContextThemeWrapper that wraps the parent activity when one exists. Loading and inform
 * dialog fragments are shown and hidden by fixed tags, and toast helpers skip empty messages.
 */
package com.nd.photomeet.ui.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.skin.base.BaseAppCompatActivity;
import com.nd.photomeet.R;
import com.nd.photomeet.injection.Dagger;
import com.nd.photomeet.injection.component.ActivityComponent;
import com.nd.photomeet.injection.component.DaggerActivityComponent;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.injection.module.ActivityModule;
import com.nd.photomeet.ui.fragment.InformDialogFragment;
import com.nd.photomeet.ui.fragment.LoadingDialogFragment;
import com.nd.photomeet.ui.util.ToastUtil;

public abstract class BaseActivity extends BaseAppCompatActivity {

    /**
     * Fragment tags that let hideLoading and hideInformDialog find the dialogs they added.
     */
    public static final String TAG_LOADING = "tag_loading";
    public static final String TAG_INFORM = "tag_inform";
    private ContextThemeWrapper mContextThemeWrapper;

    /**
     * guideView是否已经存在 一部分Activity需要展示引导页，添加引导页，拦截点击事件以及获取GuideView
     */
    private boolean isGuideViewExist = false;
    /**
     * 告警对话框是否展示中
     */
    private boolean isInformDialogDisplay = false;
    //引导页页，打底的view，拦截该view上的点击事件
    private View mGuideView = null;
    private ActivityComponent mActivityComponent;
    //view的parent
    private FrameLayout mFrameLayout = null;

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place when the window and views
        // are created.
        setTheme(initThemeRes());
        super.onCreate(savedInstanceState);

        // Subclasses receive the shared component only after the base activity has finished its
        // own creation.
        setComponent(Dagger.instance.photoMeetCmp());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume. addGuideView returns early once isGuideViewExist is true, so
        // repeated resumes attach the view only once.
        if (isGuideViewShow()) {
            addGuideView();
        }
    }

    /**
     * 添加引导页
     */
    protected void addGuideView() {
        if (!isGuideViewExist()) {
            mGuideView = getGuideView();
            if (mGuideView != null) {
                View rootView = getContentView();
                // The guide view is attached only when android.R.id.content is a FrameLayout.
                // Otherwise the exist flag stays false, but touch interception is still switched
                // on below.
                if (rootView instanceof FrameLayout) {
                    mFrameLayout = (FrameLayout) rootView;
                    mFrameLayout.addView(mGuideView);
                    isGuideViewExist = true;
                }

                //拦截touch事件
                setInterceptTouchEvent(true);
            }
        }
    }

    /**
     * 去除引导页
     */
    protected void removeGuideView() {
        // mFrameLayout is set only when the guide view was attached, so nothing is removed if it
        // never was. Interception is switched off in either case.
        if (mFrameLayout != null && mGuideView != null) {
            mFrameLayout.removeView(mGuideView);
            isGuideViewExist = false;
        }
        //去除拦截touch事件
        setInterceptTouchEvent(false);
    }


    /**
     * 判断引导页是否存在
     */
    public boolean isGuideViewExist() {
        return isGuideViewExist;
    }

    /**
     * 获取ContentView
     */
    private View getContentView() {
        return findViewById(android.R.id.content);
    }


    /**
     * 引导页是否展示
     */
    protected abstract boolean isGuideViewShow();

    /**
     * 拦截点击事件
     *
     * @param isIntercept true为拦截，false为不拦截
     */
    protected abstract void setInterceptTouchEvent(boolean isIntercept);

    /**
     * 获取GuideView
     */
    protected abstract View getGuideView();

    @StyleRes
    protected int initThemeRes() {
        return R.style.photomeet_Theme;
    }

    @Override
    public Resources.Theme getTheme() {
        // Every theme lookup goes through the cached wrapper, so callers see the style from
        // initThemeRes rather than the activity's own theme.
        return getContextThemeWrapper().getTheme();
    }

    /**
     * 获取contextThemeWrapper
     */
    protected ContextThemeWrapper getContextThemeWrapper() {
        // The wrapper is built once, on first use. If getParent() is non-null at that moment (an
        // activity nested in an ActivityGroup), it wraps the parent; otherwise it wraps this
        // activity. Later calls reuse that choice.
        if (mContextThemeWrapper == null) {
            if (isInAppFactoryTopInterface()) {
                mContextThemeWrapper = new ContextThemeWrapper(getParent(), initThemeRes());
            } else {
                mContextThemeWrapper = new ContextThemeWrapper(this, initThemeRes());
            }
        }
        return mContextThemeWrapper;
    }



    /**
     * 在AppFactory中，接口内嵌ActivityGroup下的子Activity
     *
     * @return true is in ActivityGroup, false otherwise
     */
    protected boolean isInAppFactoryTopInterface() {
        // A non-null parent is taken to mean the activity is hosted inside an ActivityGroup.
        return getParent() != null;
    }

    /**
     * 获取应当用于startActivityForResult的Activity<br/>
     * 在默认情况下，此方法将返回{@code this}<br/>
     * 而在AppFactory中，接口内嵌ActivityGroup下的子Activity，此方法将返回其父Activity
     */
    protected Activity getActivityToStartActivityForResult() {
        return isInAppFactoryTopInterface() ? getParent() : this;
    }

    public ActivityComponent getActivityComponent() {
        // The component is built on first call and cached. It combines an ActivityModule bound to
        // this activity with the shared PhotoMeetCmp.
        if (mActivityComponent == null) {
            mActivityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .photoMeetCmp(Dagger.instance.photoMeetCmp())
                    .build();


        }
        return mActivityComponent;
    }

    protected abstract void setComponent(PhotoMeetCmp photoMeetCmp);


    protected void toast(@StringRes int pStringRes) {
        ToastUtil.getInstance(this).toast(pStringRes);
    }

    protected void toast(String pMessage) {
        // Null or empty text is dropped. For example, toast(Throwable) for an exception whose
        // getMessage() is null shows nothing.
        if (!TextUtils.isEmpty(pMessage)) {
            ToastUtil.getInstance(this).toast(pMessage);
        }

    }

    protected void toast(Throwable e) {
        toast(e.getMessage());
    }


    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String pMessage) {
        // Any earlier loading dialog is removed first, so at most one fragment added here carries
        // TAG_LOADING.
        hideLoading();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(pMessage);
        fragmentTransaction.add(loadingDialogFragment, TAG_LOADING);
        // commitAllowingStateLoss lets the dialog change go through even after the activity state
        // has been saved, though such a change may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void hideLoading() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        LoadingDialogFragment loadingDialogFragment = ((LoadingDialogFragment) fragmentManager
                .findFragmentByTag(TAG_LOADING));
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (null != loadingDialogFragment) {
            fragmentTransaction.remove(loadingDialogFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }


    public void showInformDialog(View.OnClickListener tryAgainListener) {
        // The isInformDialogDisplay flag, not the fragment manager, prevents a second inform
        // dialog. The flag is cleared only when hideInformDialog finds the tagged fragment.
        if (!isInformDialogDisplay) {
            InformDialogFragment informDialogFragment = InformDialogFragment.newInstance(tryAgainListener);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(informDialogFragment, TAG_INFORM);
            fragmentTransaction.commitAllowingStateLoss();
            isInformDialogDisplay = true;
        }
    }

    public void hideInformDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        InformDialogFragment informDialogFragment = (InformDialogFragment) fragmentManager.findFragmentByTag(TAG_INFORM);
        if (informDialogFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(informDialogFragment);
            fragmentTransaction.commitAllowingStateLoss();
            isInformDialogDisplay = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
