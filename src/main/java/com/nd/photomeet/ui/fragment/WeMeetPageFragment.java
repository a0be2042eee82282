/*
 * Displays one page of the meet screen: a user's portrait, a one-line info text and two buttons.
 * newInstance bundles a page index and the UserInfo, and onCreate reads the UserInfo back.
 * onCreateView starts two independent loads. ImageLoader fetches the portrait while its listener
 * shows and hides an animated spinner. An Rx chain fetches the full User on an io thread and fills
 * the info text on the main thread. Button clicks are forwarded to the host activity, and
 * onDestroy cancels a lookup that is still pending.
 */
package com.nd.photomeet.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.photomeet.R;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.sdk.entity.UserInfo;
import com.nd.photomeet.ui.activity.WeMeetActivity;
import com.nd.photomeet.ui.base.BaseFragment;
import com.nd.photomeet.ui.customview.RoundRectImageView;
import com.nd.photomeet.ui.util.ImageLoaderUtil;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeMeetPageFragment extends BaseFragment implements View.OnClickListener {

    public static final String EXTRA_PAGE = "page";
    public static final String EXTRA_DATA = "data";

    /**
     * Comes from the arguments; when it is null, onCreateView skips both the portrait load and the
     * user lookup, leaving the layout's defaults.
     */
    private UserInfo mUserInfo;
    /**
     * Non-null only while the lookup is pending; the subscriber clears it on completion or error,
     * so onDestroy unsubscribes only a live request.
     */
    private Subscription getUserSubscription;

    /**
     * Its background must be an AnimationDrawable, since showLoading and hideLoading cast it to
     * start and stop the animation.
     */
    private ImageView loadingImage;

    @Override
    protected void setComponent(PhotoMeetCmp pComponent) {

    }

    public static Fragment newInstance(int pPage, UserInfo pUserInfo) {
        WeMeetPageFragment fragment = new WeMeetPageFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_PAGE, pPage);
        args.putParcelable(EXTRA_DATA, pUserInfo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Relies on the arguments that newInstance sets.
        mUserInfo = args.getParcelable(EXTRA_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photomeet_fragment_we_meet, container, false);

        final RoundRectImageView ivPicture = (RoundRectImageView) view.findViewById(R.id.iv_we_meet_picture);
        final TextView tvInfo = (TextView) view.findViewById(R.id.tv_we_meet_info);

        loadingImage = (ImageView) view.findViewById(R.id.iv_we_meet_loading);

        view.findViewById(R.id.tv_we_meet_homepage).setOnClickListener(this);
        view.findViewById(R.id.tv_we_meet_say_hi).setOnClickListener(this);

        if (mUserInfo != null) {
            // The URL is built by CsManager from the user's dentry id. The listener ties the
            // spinner to this load: it is shown on start and hidden on failure, completion or
            // cancellation.
            ImageLoader.getInstance().displayImage(
                    CsManager.getDownCsUrlByRangeDen(mUserInfo.getmDentryId()),
                    ivPicture,
                    ImageLoaderUtil.WE_MEET_PORTRAIT_OPTIONS,
                    new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    showLoading();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    hideLoading();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    hideLoading();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    hideLoading();
                }

                // Progress updates are ignored; the spinner only reflects start and end.
                public void onLoadingProgress(long totalSize, long downloadSize) {

                }
            });

            // The blocking UCManager call runs on an io thread, and the result is observed on the
            // main thread so that tvInfo can be updated directly in onNext.
            getUserSubscription = Observable.create(new Observable.OnSubscribe<User>() {
                @Override
                public void call(Subscriber<? super User> pSubscriber) {
                    try {
                        User result = UCManager.getInstance().getUserById(mUserInfo.getmUid(), "");
                        // Emitting only while still subscribed avoids delivering to a subscriber
                        // that onDestroy has already cancelled.
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onNext(result);
                            pSubscriber.onCompleted();
                        }

                    } catch (DaoException e) {
                        // Only DaoException is caught; it is logged and passed to onError, which
                        // just clears the field, so the info text keeps whatever the layout set.
                        e.printStackTrace();
                        if (!pSubscriber.isUnsubscribed()) {
                            pSubscriber.onError(e);
                        }
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<User>() {
                        @Override
                        public void onCompleted() {
                            getUserSubscription = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            getUserSubscription = null;
                        }

                        @Override
                        public void onNext(User pUser) {
                            if (pUser != null) {
                                // Each of the three parts is optional. For example, real_name "X",
                                // joindate "2015-09-01" and node_name "Y" give "X  2015级  Y", and
                                // without joindate the result is "X  Y".
                                Map<String, Object> orgExInfo = pUser.getOrgExInfo();
                                if (orgExInfo != null) {
                                    String strGrade = "";
                                    if (orgExInfo.containsKey("joindate")) {
                                        strGrade = String.valueOf(orgExInfo.get("joindate"));
                                    }
                                    StringBuilder sbInfo = new StringBuilder();
                                    if (orgExInfo.containsKey("real_name")) {
                                        sbInfo.append(orgExInfo.get("real_name"));
                                        sbInfo.append("  ");
                                    }
                                    if (!TextUtils.isEmpty(strGrade)) {
                                        // The year is the text before the first hyphen, so
                                        // "2015-09-01" yields "2015"; a value without a hyphen is
                                        // used whole.
                                        sbInfo.append(String.valueOf(orgExInfo.get("joindate")).split("-")[0]).append("级  ");
                                    }
                                    if (orgExInfo.containsKey("node_name")) {
                                        sbInfo.append(orgExInfo.get("node_name"));
                                    }
                                    // The text is replaced only when both the user and its
                                    // orgExInfo are non-null.
                                    tvInfo.setText(sbInfo.toString());
                                }
                            }
                        }
                    });
        }


        return view;
    }

    private void showLoading() {
        // Acts only if the spinner is currently GONE and the fragment is attached. The change is
        // posted to the UI thread so the view is touched there, whatever thread the loader
        // callback runs on.
        if (loadingImage != null && View.GONE == loadingImage.getVisibility() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingImage.setVisibility(View.VISIBLE);
                    AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
                    ad.start();
                }
            });
        }
    }

    private void hideLoading() {
        // Mirrors showLoading: it acts only when the spinner is VISIBLE and the fragment is
        // attached, and it stops the animation before hiding the view.
        if (loadingImage != null && loadingImage.getVisibility() == View.VISIBLE && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable ad = (AnimationDrawable) loadingImage.getBackground();
                    ad.stop();
                    loadingImage.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View pView) {
        final int id = pView.getId();
        // Both buttons delegate to the host, so the fragment must be hosted by a WeMeetActivity or
        // the cast fails.
        if (R.id.tv_we_meet_homepage == id) {
            ((WeMeetActivity) getActivity()).gotoHomePage();

        } else if (R.id.tv_we_meet_say_hi == id) {
            ((WeMeetActivity) getActivity()).sayHi();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here stops a late onNext from writing to tvInfo after the fragment is
        // destroyed; the portrait load is not cancelled by this method.
        if (getUserSubscription != null && !getUserSubscription.isUnsubscribed()) {
            getUserSubscription.unsubscribe();
        }
    }
}
