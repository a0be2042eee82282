/*
 * Drives a screen that pages through other users' images. It fetches batches of peer images
 * through MeetOperator on an IO thread, filters them, and hands them to the attached EncounterView
 * on the main thread. It also tracks which list item is on screen, and that position feeds the
 * swipe lock, the like action, the reload check and the saved last-viewed item, so the view must
 * report position changes through lockSwipeDirection or setCurrentViewIndex. Other methods keep
 * per-user flags and counters in preferences keyed by the current user id and send records of
 * chats, visits, reports and photo changes. Several request subscriptions join one
 * CompositeSubscription that onViewDetach clears, and init must run before images are displayed
 * because it creates the image loading listener.
 */
package com.nd.photomeet.ui.presenter.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.sdk.MeetOperator;
import com.nd.photomeet.sdk.entity.AnonymUser;
import com.nd.photomeet.sdk.entity.FromUserInfo;
import com.nd.photomeet.sdk.entity.InformImageData;
import com.nd.photomeet.sdk.entity.LikeActionResult;
import com.nd.photomeet.sdk.entity.PeerImageList;
import com.nd.photomeet.sdk.util.StringUtil;
import com.nd.photomeet.ui.base.presenter.BasePresenter;
import com.nd.photomeet.ui.customview.SwipeLockViewPager;
import com.nd.photomeet.ui.util.ImageUtil;
import com.nd.photomeet.ui.util.PreferenceUtil;
import com.nd.photomeet.ui.view.impl.EncounterView;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.frame.exception.DaoException;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EncounterPresenter extends BasePresenter<EncounterView> {
	private static final String TAG = "EncounterPresenter";
	private MeetOperator mOperator;
	/**
	 * Set once the server signals that no more pages exist; while true, incrementLoadPeerImages
	 * does nothing, and needReloadData and isDataLoadFinished read it.
	 */
	private boolean isDataLoadFinish;
	/**
	 * Index of the item currently shown in the view's image list; liking, saving and the reload
	 * checks all read this index rather than asking the view.
	 */
	private int mLastPosition = 0;
	private ImageLoadListener mImageLoadingListener;
	/**
	 * Set when a saved image is restored, so the view can tell that the single shown item came
	 * from preferences rather than from a server page.
	 */
	private boolean passFirstImage;
	private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
	/**
	 * One shared instance: each load or restore replaces its user list and passes the same object
	 * to the view again.
	 */
	private PeerImageList mPeerImageList = new PeerImageList();
    /**
     * Kept so that the callbacks can reset them to null once a request ends.
     */
    private Subscription mImageListSubscription, mPerformLikeActionSubscription;
	/**
	 * Expected batch size: a page with fewer raw entries than this is taken as the last page.
	 */
	private static final int LOAD_IMAGE_NUMBER_ONCE = 10;

	@Inject
	public EncounterPresenter(MeetOperator operator) {
		mOperator = operator;
	}

	/**
	 * Resets the paging flags and creates the listener that getImageAndDisplay passes to the image
	 * loader; onViewDetach nulls that listener, so call this again after a reattach.
	 */
	public void init() {
		passFirstImage = false;
		isDataLoadFinish = false;
		mImageLoadingListener = new ImageLoadListener();
	}

	/**
	 * Loads the next batch unless paging has already ended; the view's uid is read inside the IO
	 * callback, so a view must be attached when the request runs.
	 */
	public void incrementLoadPeerImages() {
		if(!isDataLoadFinish) {
			mImageListSubscription = Observable.create(new Observable.OnSubscribe<PeerImageList>() {
                @Override
                public void call(Subscriber<? super PeerImageList> subscriber) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("user_id", getView().getUid());
                    try {
                        PeerImageList peerImageList = mOperator.getPeerImageList(params);
                        subscriber.onNext(peerImageList);
                        subscriber.onCompleted();
                    } catch (DaoException e) {
                        Log.e(TAG, e.getMessage());
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PeerImageList>() {
                @Override
                public void onCompleted() {
                    mImageListSubscription = null;
                }

                @Override
                public void onError(Throwable e) {
                    mImageListSubscription = null;
                    // A reported-photo error opens the inform dialog instead of a plain error
                    // message.
                    if(!isInformDialogShow(e)) {
                        if(getView() != null) {
                            getView().showMessage(e.getMessage());
                        }
                    }
                }

                @Override
                public void onNext(PeerImageList peerImageList) {
                    // An empty batch after filtering ends paging; the end message shows only when
                    // isDataLoadFinished agrees, for example when the view has no list yet and the
                    // position is 0.
                    if (peerImageList != null) {
                        int pageSize = peerImageList.getmUsers().size();
                        peerImageList.setmUsers(removeEmptyItems(peerImageList.getmUsers()));
                        if(peerImageList.getmUsers().isEmpty()) {
                            isDataLoadFinish = true;
                            if(isDataLoadFinished()) {
                                getView().showMessage(R.string.photomeet_image_view_finish);
                            }
                        } else {
                            // Statuses 2 and 0 both end paging, and in those branches the batch is
                            // not passed to the view; only other statuses hand users over.
                            if (peerImageList.getmDataStatus() == 2) {
                                isDataLoadFinish = true;
                            } else if (peerImageList.getmDataStatus() == 0) {
                                isDataLoadFinish = true;
                            } else {
                                // The size is taken before removeEmptyItems, so dropped entries
                                // still count towards the batch. For example, 10 users with 2
                                // lacking a dentry id still make a full page and keep paging.
                                if (pageSize < LOAD_IMAGE_NUMBER_ONCE) {
                                    isDataLoadFinish = true;
                                } else {
                                    isDataLoadFinish = false;
                                }
                                // Replaces the shared list's users with this batch rather than
                                // appending to the earlier ones.
                                mPeerImageList.setmUsers(peerImageList.getmUsers());
                                getView().setImageListData(mPeerImageList);
                            }
                        }
                    }
                }
            });
            mCompositeSubscription.add(mImageListSubscription);
		}
	}

	/**
	 * Drops users without a dentry id from the list it is given and returns that same list; a null
	 * or empty list comes back as it is. Matches are collected first and removed afterwards, so
	 * the index loop never runs over a list that is shrinking.
	 */
	private List<AnonymUser> removeEmptyItems(List<AnonymUser> usersList) {
		if(usersList == null || usersList.isEmpty()) return usersList;
		List<AnonymUser> forRemoved = new ArrayList<>();
		for(int i=0,len=usersList.size();i<len;i++) {
            if (usersList.get(i).getmDentryId() == null) {
				forRemoved.add(usersList.get(i));
			}
        }
        usersList.removeAll(forRemoved);
        return usersList;
	}

	/**
	 * Swiping forward sends ALL and swiping back sends LEFT to the view; a repeated position
	 * leaves the lock as it was. For example, moving from 2 to 3 sends ALL and then stores 3.
	 */
	public void lockSwipeDirection(int pos) {
		if(pos > mLastPosition) {
			getView().setPeerImagesSwipeLockDirection(SwipeLockViewPager.SwipeLockDirection.ALL);
		} else if(pos < mLastPosition) {
			getView().setPeerImagesSwipeLockDirection(SwipeLockViewPager.SwipeLockDirection.LEFT);
		}
		mLastPosition = pos;
	}

	public int getCurrentViewIndex() {
		return mLastPosition;
	}

	public void setCurrentViewIndex(int viewIndex) {
		this.mLastPosition = viewIndex;
	}

	/**
	 * Reads the last viewed user as JSON under the view uid plus "_last_view_image" and, if it
	 * parses, shows it as a one-item list and marks passFirstImage.
	 */
	public void restoreLastViewInfo(Context context) {
		String anonymUserJson = PreferenceUtil.read(context, getView().getUid() + "_last_view_image", "");
		if(!TextUtils.isEmpty(anonymUserJson)) {
			AnonymUser anonymUser = StringUtil.json2Obj(anonymUserJson,AnonymUser.class);
			if(anonymUser != null) {
				List<AnonymUser> usersList = new ArrayList<>();
				usersList.add(anonymUser);
				passFirstImage = true;
				mPeerImageList.setmUsers(usersList);
				getView().setImageListData(mPeerImageList);
			}
		}
	}

	/**
	 * Stores the item at mLastPosition as JSON so restoreLastViewInfo can show it next time; the
	 * position must lie inside the view's list.
	 */
	public void saveLastViewInfo(Context context) {
		if(getView().getImageListData() != null) {
			AnonymUser anonymUser = getView().getImageListData().get(mLastPosition);
			PreferenceUtil.write(context, PhotoMeetComponent.getUserId() + "_last_view_image", StringUtil.obj2Json(anonymUser));
		}
	}

	/**
	 * True when more pages exist and the user stands on the last item. For example, with 10 items
	 * at position 9 and paging still open, the next batch should load.
	 */
	public boolean needReloadData() {
		return !isDataLoadFinish && mLastPosition == getView().getImageListData().size() - 1;
	}

	/**
	 * A view with no list at position 0 counts as finished; otherwise paging must have ended and
	 * the user must be on the last item.
	 */
	public boolean isDataLoadFinished() {
		if(getView() != null && getView().getImageListData() == null && mLastPosition == 0) {
			return true;
		}
		return isDataLoadFinish && mLastPosition == getView().getImageListData().size() - 1;
	}

	/**
	 * Sends a like for the anonymous user at the current position on an IO thread and reacts on
	 * the main thread; failures end the request without any message.
	 */
	public void performLikeAction() {
        // The item liked is the one current at the tap; the user may move on before the answer.
        final int likedPosition = mLastPosition;
        mPerformLikeActionSubscription = Observable.create(new Observable.OnSubscribe<LikeActionResult>() {
            @Override
            public void call(Subscriber<? super LikeActionResult> subscriber) {
                FromUserInfo fromUserInfo = new FromUserInfo();
                fromUserInfo.setmFromUid(PhotoMeetComponent.getUserId());

                Map<String, Object> params = new HashMap<String, Object>();
                // The view's list is read from the IO thread at the captured index, so that index
                // must still be valid when the request runs.
                params.put("anonym_id", getView().getImageListData().get(likedPosition).getMid());

                try {
                    LikeActionResult likeActionResultData = mOperator.performLikeAction(fromUserInfo, params);
                    subscriber.onNext(likeActionResultData);
                    subscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<LikeActionResult>() {
            @Override
            public void onCompleted() {
                mPerformLikeActionSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                mPerformLikeActionSubscription = null;
            }

            @Override
            public void onNext(LikeActionResult likeActionResultData) {
                // The liked item is marked liked locally before the animation. A result with status
                // 1 opens the match; any other result, including null, moves to the next image
                // unless the user has already moved on.
                AnonymUser anonymUser = getView().getImageListData().get(likedPosition);
                anonymUser.setLike(1);
                getView().animateLikeAction(likedPosition);
                if(likeActionResultData != null && likeActionResultData.getmStatus() == 1) {
                    getView().matchSuccess(likeActionResultData.getmToUserId(), likedPosition);
                } else if(likedPosition == mLastPosition) {
                    getView().goToNextImage();
                }
            }
        });
        mCompositeSubscription.add(mPerformLikeActionSubscription);
    }

	/**
	 * Passes the current item's liked state to the view. The size check skips positions beyond the
	 * list, such as position 0 on an empty list.
	 */
	public void toggleLikeButton() {
		if(getView().getImageListData().size() > mLastPosition) {
			boolean liked = getView().getImageListData().get(mLastPosition).getLike() == 1;
			getView().disableLikeButton(liked);
		}
	}

	/**
	 * Returns true only for a DaoException whose extra error code marks a reported photo, after
	 * showing the inform exit dialog; callers use the result to hold back their own error
	 * handling.
	 */
	private boolean isInformDialogShow(final Throwable e) {
		if(e instanceof DaoException) {
			DaoException daoException = (DaoException) e;
			if(daoException.getExtraErrorInfo() != null && daoException.getExtraErrorInfo().getCode().equals("MEETYOU/PHOTO_IS_REPORTED")) {
				getView().showInformExitDialog();
				return true;
			}
		}
		return false;
	}

	/**
	 * The preference holds the text "true" or "false" and defaults to "true", so the first call
	 * returns true and stores "false", and every later call returns false. The key is not per
	 * user.
	 */
	public boolean isFirstEnter(Context context) {
		boolean firstEnter = Boolean.parseBoolean(PreferenceUtil.read(context, "first_enter_app", "true"));
		if(firstEnter) {
			PreferenceUtil.write(context, "first_enter_app", "false");
		}
		return firstEnter;
	}

	/**
	 * A non-empty stored dentry id for the current user means an image has been set;
	 * setImageHasSet writes that same key.
	 */
	public boolean hasImageSet(Context context) {
		String dentryId = PreferenceUtil.read(context, PhotoMeetComponent.getUserId() + "_login_user_dentry_id", "");
		return  !TextUtils.isEmpty(dentryId);
	}

	/**
	 * Stored as text per user; getIgnoreImageThisTime reads it back and defaults to false.
	 */
	public void setIgnoreImageThisTime(Context context, boolean hasIgnore) {
		PreferenceUtil.write(context, PhotoMeetComponent.getUserId() + "_ignore_set_image_this_time", String.valueOf(hasIgnore));
	}

	public boolean getIgnoreImageThisTime(Context context) {
		String hasIgnore = PreferenceUtil.read(context, PhotoMeetComponent.getUserId() + "_ignore_set_image_this_time", "false");
		return Boolean.parseBoolean(hasIgnore);
	}

	public void setImageHasSet(Context context, String dentryId) {
		PreferenceUtil.write(context, PhotoMeetComponent.getUserId() + "_login_user_dentry_id", dentryId);
	}

	/**
	 * Looks up the real name in the user's organisation extra info on an IO thread and puts it
	 * into the text view. This request is not added to the composite, so detaching the view does
	 * not cancel it.
	 */
	public void getAndDisplayUserName(final long uid, final @Nullable TextView userNameTv) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String realName = (String) UCManager.getInstance().getUserById(uid, "").getOrgExInfo().get("real_name");
                    subscriber.onNext(realName);
                    subscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String realName) {
                userNameTv.setText(realName);
            }
        });
    }

	/**
	 * 更改账户photomeet使用的图片
	 */
	public void notifyChangeImage(final String dentryId) {
        // Tells the server the current user's new image; the result and any error are ignored, and
        // the isUnsubscribed checks skip emitting once the subscriber is gone.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> pSubscriber) {
                try {
                    Object o = mOperator.changePhoto(PhotoMeetComponent.getUserId(), dentryId);
                    if(!pSubscriber.isUnsubscribed()) {
                        pSubscriber.onNext(o);
                        pSubscriber.onCompleted();
                    }
                } catch (DaoException e) {
                    e.printStackTrace();
                    if(!pSubscriber.isUnsubscribed()) {
                        pSubscriber.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object pO) {

            }
        });
    }

	public void setIsDataLoadFinished(boolean isDataLoadFinish) {
		this.isDataLoadFinish = isDataLoadFinish;
	}

	/**
	 * Opens a connection for the image URL and takes its Location header as the real image
	 * address, then loads that address into the ImageView on the main thread. The header is
	 * emitted before the finally block runs; that block then gets and closes the connection's
	 * input stream, and a failure there is logged and hides the loading animation.
	 */
	public void getImageAndDisplay(final Context context, final ImageView dest,final String url, final  HttpWrapper.HTTP_Method httpMethod) {
        mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> pSubscriber) {
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = mOperator.getPeerImageConnection(url, httpMethod);
                    String locationHeader = urlConnection.getHeaderField("Location");
                    pSubscriber.onNext(locationHeader);
                    pSubscriber.onCompleted();
                } catch (MalformedURLException e) {
                    Log.e(TAG, e.getMessage());
                    pSubscriber.onError(e);
                } catch (ProtocolException e) {
                    Log.e(TAG, e.getMessage());
                    pSubscriber.onError(e);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    pSubscriber.onError(e);
                } finally {
                    if(urlConnection != null) {
                        try {
                            InputStream inputStream = urlConnection.getInputStream();
                            if(inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                            getView().hideLoadingAnimation();
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Any failure to open the connection or read the header ends the loading animation
                // here.
                Log.e(TAG, e.getMessage());
                getView().hideLoadingAnimation();
            }

            @Override
            public void onNext(String locationHeader) {
                // With no Location header, no image load starts, so the loading animation is hidden.
                if(!TextUtils.isEmpty(locationHeader)) {
                    ImageUtil.loadImageByUrl(context, dest, locationHeader, mImageLoadingListener);
                } else {
                    getView().hideLoadingAnimation();
                }
            }
        }));
	}

    /**
     * 将双方Uid这样提交，表示两者存在聊天行为
     */
    public void recordChatAction(final long firstUid, final long secondUid) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> pSubscriber) {
                try {
                    Object o = mOperator.chatToWho(firstUid, secondUid);
                    pSubscriber.onNext(o);
                    pSubscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                    pSubscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    /**
     * 用户主动浏览匿名用户时记录这个行为。
     * @param pAnonymUid 匿名用户真实ID
     */
    public void recordUserAccessAction(final long pAnonymUid) {
        // The only error handling is the reported-photo check, which may open the inform dialog;
        // other errors are dropped.
        mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> pSubscriber) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("user_id", pAnonymUid);
                try {
                    String result = mOperator.uploadUserAccessAction(map);
                    pSubscriber.onNext(result);
                    pSubscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                    pSubscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if(isInformDialogShow(e)) {

                }
            }
        }));
    }

	public boolean isPassFirstImage() {
		return passFirstImage;
	}

	/**
	 * 在用户重新启动应用时，pass首次读取到的图片就重新读取图片列表数据，而仅仅只显示这张图片
	 */
	public void setPassFirstImage(boolean passFirstImage) {
		this.passFirstImage = passFirstImage;
	}

	/**
	 * Reads the per-user total of viewed images that accumulateRecordImagesNumber adds to,
	 * starting at 0.
	 */
	public int getAccumulateRecordImageNumber(Context context) {
		return PreferenceUtil.read(context, PhotoMeetComponent.getUserId() + "_view_images_total_number", 0);
	}

	/**
	 * Reads, adds to and writes back the per-user total on an IO thread. Only onCompleted is
	 * emitted, and overlapping calls can read the same old total.
	 */
	public void accumulateRecordImagesNumber(final Context context, final int number) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                int totalNumber = PreferenceUtil.read(context, PhotoMeetComponent.getUserId() + "_view_images_total_number", 0);
                totalNumber += number;
                PreferenceUtil.write(context, PhotoMeetComponent.getUserId() + "_view_images_total_number", totalNumber);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

	/**
	 * 举报图片
	 */
	public void informPeerImage(final String anonymUid, final String dentryId, final long userId) {
        mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                InformImageData informImageData = new InformImageData();
                informImageData.setmFromUid(userId);
                informImageData.setmAnonymUid(anonymUid);
                informImageData.setmDentryId(dentryId);

                try {
                    // The second argument is passed as null; only the report data carries the
                    // request content.
                    String  result = mOperator.informPeerImage(informImageData, null);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (DaoException e) {
                    Log.e(TAG, e.getMessage());
                    subscriber.onError(e);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                getView().showMessage(R.string.photomeet_inform_image_fail);
            }

            @Override
            public void onNext(String result) {
                getView().showMessage(R.string.photomeet_inform_image_success);
            }
        }));
    }

	/**
	 * 随机获取并显示配对成功之后的tip内容
	 */
	public void getAndDisplayRandomMatchSuccessTip(final Context context, final TextView randomTipTv) {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String matchTip = null;
                String matchSuccessTips = PreferenceUtil.read(context, "match_success_tip_content", "");
                if(!TextUtils.isEmpty(matchSuccessTips)) {
                    // For example, "a--b" splits into three entries, and drawing the empty middle
                    // one falls through to the default tip below.
                    String[] arr = matchSuccessTips.split("-");
                    if(arr != null && arr.length > 0) {
                        Random random = new Random();
                        int index = random.nextInt(arr.length);
                        if(index >= arr.length) {
                            index = 0;
                        }
                        matchTip = arr[index];
                    }
                }
                if(TextUtils.isEmpty(matchTip)) {
                    matchTip = context.getString(R.string.photomeet_match_success_tip);
                }
                subscriber.onNext(matchTip);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String matchTip) {
                randomTipTv.setText(matchTip);
            }
        });
    }

    /**
     * Hides the loading animation when loading fails, completes or is cancelled; each callback
     * checks for an attached view first, since loads can end after detach.
     */
    class ImageLoadListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if(getView() != null) {
                getView().hideLoadingAnimation();
            }
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if(getView() != null) {
                getView().hideLoadingAnimation();
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if(getView() != null) {
                getView().hideLoadingAnimation();
            }
        }

        public void onLoadingProgress(long current, long total) {
        }
    }

    /**
     * Uses clear rather than unsubscribe, which leaves the composite usable, so requests made
     * after a later attach are still tracked and cancelled on the next detach.
     */
    @Override
    public void onViewDetach() {
        super.onViewDetach();
        // Requests still under way no longer reach the detached view.
        mCompositeSubscription.clear();
        mImageLoadingListener = null;
    }


}
