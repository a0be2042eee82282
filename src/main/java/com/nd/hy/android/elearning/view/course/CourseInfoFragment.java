/*
 * Shows a course's introduction tab, with resource counts, pass condition, description and a
 * rating summary, for either a project course or a public course. createTabItem packs the course
 * and target id into the tab arguments; afterCreate reads them, including the jump source and any
 * train or job info, and finds the views. Each onResume restarts loaders (only when the logged-in
 * user has changed) and then sends the network requests. The request callbacks only show empty or
 * error states, while the views are filled from loader callbacks: onUpdate calls bindView for a
 * project course, and the public-course listener calls bindPublicView and posts the sticky enroll
 * state. An enroll event triggers an enroll call, followed by a fresh public-course request.
 */
package com.nd.hy.android.elearning.view.course;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.bus.EventBus;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.depend.ElearningDataModule;
import com.nd.hy.android.elearning.data.manager.BaseEleDataManager;
import com.nd.hy.android.elearning.data.model.ElePublicCourseEnrollResult;
import com.nd.hy.android.elearning.data.model.ElePublicCourseInfo;
import com.nd.hy.android.elearning.data.model.ProjectCourseInfo;
import com.nd.hy.android.elearning.data.model.ProjectJobInfo;
import com.nd.hy.android.elearning.data.model.ResourcesItem;
import com.nd.hy.android.elearning.data.model.TrainInfo;
import com.nd.hy.android.elearning.data.model.rate.EleTrainingRatingListFromCloud;
import com.nd.hy.android.elearning.data.provider.EleLoaderFactory;
import com.nd.hy.android.elearning.util.TextUtil;
import com.nd.hy.android.elearning.util.ToastUtil;
import com.nd.hy.android.elearning.view.base.BaseEleFragment;
import com.nd.hy.android.elearning.view.common.EmptyView;
import com.nd.hy.android.elearning.view.rating.EleIntroViewRatingManager;
import com.nd.hy.android.elearning.view.rating.IntroViewRatingData;
import com.nd.hy.android.hermes.frame.loader.IUpdateListener;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.util.List;

import rx.Observer;
import rx.functions.Action1;

/**
 * 课程详情
 */

public class CourseInfoFragment extends BaseEleFragment implements IUpdateListener<ProjectCourseInfo> {

    /**
     * Ids are generated once when the class loads, so each of the three loaders keeps its own slot
     * in the LoaderManager.
     */
    private static final int LOAD_ID_COURSE_INFO = genLoaderId();
    private static final int LOAD_ID_PUBLICCOURSE_INFO = genLoaderId();
    private static final int LOAD_ID_RATING_LIST = genLoaderId();

    private RelativeLayout mLoadingView;
    private TextView mLoadingHint;
    private EmptyView mEmptyView;
    private TextView mResourceCountTv;
    private TextView mPassConditionDescTv;
    private TextView mDescriptionTv;
    private EleIntroViewRatingManager mRatingManager;
    private View mRatingView;
    private String mCourseId;

    /**
     * Only checked for being non-empty before either course info request is sent.
     */
    private String mTargetId;
    /**
     * Stays 0 unless the course's extra data carries jump_from; it decides which info request
     * requestAllInfo sends.
     */
    private int mJumpFrom;
    private TrainInfo mTrainInfo;
    private ProjectJobInfo mJobInfo;

    /**
     * Compared in initLoader to decide whether loaders must be restarted; null until the first
     * resume.
     */
    private String mUserId; // 记录当前登录用户
    private ElePublicCourseInfo mPublicCourseInfo;

    /**
     * The keys "course" and "target_id" must match the ones afterCreate reads.
     */
    public static StudyTabItem createTabItem(PlatformCourseInfo course, String targetId) {
        Bundle args = new Bundle();
        args.putSerializable("course", course);
        args.putString("target_id", targetId);
        StudyTabItem tab = new StudyTabItem();
        tab.setArguments(args);
        tab.setFragmentClazz(CourseInfoFragment.class);
        tab.setTitleResId(R.string.ele_str_course_introduce);
        return tab;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ele_fragment_course_info;
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

        Bundle args = getArguments();
        PlatformCourseInfo platformCourseInfo = (PlatformCourseInfo) args.getSerializable("course");
        // Without a course argument mCourseId stays null, so both info requests skip straight to
        // the loading overlay.
        if (platformCourseInfo != null) {
            mCourseId = platformCourseInfo.getCourseId();
            setJumpFrom(platformCourseInfo);
        }

        // Defaults to an empty string, which also makes the info requests only show the loading
        // overlay.
        mTargetId = args.getString("target_id", "");

        // initView looks views up through the activity rather than the fragment root, so it gets
        // the first match in the activity's view hierarchy.
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaders are restarted only on a user change, while the requests below are re-sent on
        // every resume.
        initLoader();

        requestAllInfo();

    }

    private void setJumpFrom(PlatformCourseInfo platformCourseInfo) {
        // Each extra value is cast directly, so a value of another type throws ClassCastException;
        // an absent key leaves the field unchanged (0 or null).
        Integer jumpFrom = (Integer) platformCourseInfo.getExData().get("jump_from");
        if (jumpFrom != null) {
            mJumpFrom = jumpFrom;
        }
        TrainInfo trainInfo = (TrainInfo) platformCourseInfo.getExData().get("train_info");
        if (trainInfo != null) {
            mTrainInfo = trainInfo;
        }

        ProjectJobInfo jobInfo = (ProjectJobInfo) platformCourseInfo.getExData().get("job_info");
        if (jobInfo != null) {
            mJobInfo = jobInfo;
        }

    }

    private void requestAllInfo() {
        // jump_from 1: opened as a public course
        if (mJumpFrom == 1) {
            requestPublicCourseInfo();
        } else {

            requestCourseInfo();
        }

        // The rating list is requested for both kinds of course.
        requestRatingItems();
    }

    private void initLoader() {
        // Example: on the first resume mUserId is null, so all three loaders start; later resumes
        // with the same user restart nothing; after an account switch they restart with the new
        // id.
        if (mUserId == null || !mUserId.equals(BaseEleDataManager.getUserProvider().getUserId())) {
            mUserId = BaseEleDataManager.getUserProvider().getUserId();
            // Both course loaders start whatever jump_from says; each binds only when it delivers
            // non-null data.
            getLoaderManager().restartLoader(LOAD_ID_COURSE_INFO, null, EleLoaderFactory.createCourseInfoLoader(mUserId, mCourseId, this));

            getLoaderManager().restartLoader(LOAD_ID_PUBLICCOURSE_INFO, null, EleLoaderFactory.createPublicCourseInfoLoader(mUserId, mCourseId, new IUpdateListener<ElePublicCourseInfo>() {
                @Override
                public void onUpdate(ElePublicCourseInfo courseInfo) {
                    if (courseInfo != null) {
                        mPublicCourseInfo = courseInfo;
                        bindPublicView(courseInfo);
                        // Posted sticky so subscribers that register later still receive the
                        // latest public course state.
                        EventBus.postEventSticky("event_change_course_enroll_state", courseInfo);
                        mEmptyView.setVisibility(View.GONE);
                    }
                }
            }));

            getLoaderManager().restartLoader(LOAD_ID_RATING_LIST, null, EleLoaderFactory.createRatingListLoader(mUserId, mCourseId, "channel_course", 1, new IUpdateListener<EleTrainingRatingListFromCloud>() {
                @Override
                public void onUpdate(EleTrainingRatingListFromCloud eleTrainingRatingListFromCloud) {
                    if (eleTrainingRatingListFromCloud != null) {
                        mRatingManager.changeRatingListView(eleTrainingRatingListFromCloud.getRatingItems());
                    }
                }
            }));
        }

    }

    @Override
    public void onUpdate(ProjectCourseInfo projectCourseInfo) {
        // A null update is ignored, so earlier content stays on screen.
        if (projectCourseInfo != null) {
            bindView(projectCourseInfo);
            mEmptyView.setVisibility(View.GONE);
        }

    }

    private void requestCourseInfo() {

        if (!TextUtils.isEmpty(mTargetId) && !TextUtils.isEmpty(mCourseId)) {
            // Non-null results are not bound here; the views are filled through onUpdate, and this
            // callback only shows the empty view for a null result.
            bindLifecycle(getDataLayer().getCourseService().getProjectCourse(ElearningDataModule.PLATFORM.getProjectId(), mCourseId)).subscribe(new Action1<ProjectCourseInfo>() {
                @Override
                public void call(ProjectCourseInfo projectCourseInfo) {
                    if (projectCourseInfo == null) {
                        mEmptyView.setTvHintText(R.string.ele_course_intro_empty);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    showSnackBar(throwable);
                    // On failure the loading overlay is shown again with the error message as its
                    // hint.
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingHint.setText(throwable.getMessage());
                }
            });
        } else {
            // With a missing target or course id no request is made and the overlay stays visible.
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }


    private void requestPublicCourseInfo() {

        if (!TextUtils.isEmpty(mTargetId) && !TextUtils.isEmpty(mCourseId)) {
            bindLifecycle(getDataLayer().getCourseService().getPublicCourseInfo(ElearningDataModule.PLATFORM.getProjectId(), mCourseId)).subscribe(new Action1<ElePublicCourseInfo>() {
                @Override
                public void call(ElePublicCourseInfo courseInfo) {
                    if (courseInfo == null) {
                        mEmptyView.setTvHintText(R.string.ele_course_intro_empty);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    showSnackBar(throwable);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingHint.setText(throwable.getMessage());
                }
            });
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    private void requestRatingItems() {
        bindLifecycle(getDataLayer().getCourseService().fetchCourseRatingList(ElearningDataModule.PLATFORM.getProjectId(), mCourseId, 0, 5, null, 1)).subscribe(mRatingListObserver);
    }

    /**
     * onNext ignores the result and onCompleted does nothing; only a failure gives feedback,
     * through a toast.
     */
    private Observer<EleTrainingRatingListFromCloud> mRatingListObserver = new Observer<EleTrainingRatingListFromCloud>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.toast(R.string.ele_training_rating_fetch_rating_list_failed);
        }

        @Override
        public void onNext(EleTrainingRatingListFromCloud eleTrainingRatingListFromCloud) {
        }
    };

    /**
     * Invoked by the event bus for this event name; the success toast needs status
     * "success_enroll", but public info is re-requested after any non-null result.
     */
    @ReceiveEvents(name = "event_public_course_do_enroll")
    private void doCourseEnroll() {

        bindLifecycle(getDataLayer().getCourseService().publicCourseEnroll(ElearningDataModule.PLATFORM.getProjectId(), mCourseId)).subscribe(new Action1<ElePublicCourseEnrollResult>() {
            @Override
            public void call(ElePublicCourseEnrollResult enrollResult) {
                if (enrollResult != null) {
                    if (enrollResult.getEnrollStatus().equals("success_enroll")) {
                        ToastUtil.toast(R.string.ele_public_course_enroll_success);
                    }
                    requestPublicCourseInfo();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showSnackBar(throwable);
            }
        });
    }

    /**
     * Fills the intro views from project course data; any exception thrown while binding shows the
     * overlay with the data-error hint instead of crashing.
     */
    private void bindView(ProjectCourseInfo courseInfo) {

        try {
            // A missing item id counts as no data: the hint text changes and the overlay keeps
            // whatever visibility it had.
            if (courseInfo != null && courseInfo.getItemId() != null) {

                if (courseInfo.getLastLearnResource() != null) {
                    PlatformResource platformResource = new PlatformResource();
                    platformResource.setResourceId(String.valueOf(courseInfo.getLastLearnResource().getId()));
                    // Posts the last learned resource id as a PlatformResource event for other
                    // listeners.
                    EventBus.postEvent("eOnRefreshRecordResourceEx", platformResource);
                }
                /* 包含内容*/
                if (mResourceCountTv != null) {

                    // A null resource list throws in the loop and ends in the catch below with the
                    // data-error hint.
                    List<ResourcesItem> resourcesItems = courseInfo.getResources();
                    // Counts default to 0, unknown types are ignored and a repeated type keeps its
                    // last count, e.g. [type 1 count 3, type 3 count 2] gives 3, 0, 2.
                    int videoCount = 0;
                    int docCount = 0;
                    int exciseCount = 0;
                    // resource type: 1 video, 2 document, 3 exercise
                    for (ResourcesItem item : resourcesItems) {
                        switch (item.getType()) {
                            case 1:
                                videoCount = item.getCount();
                                break;
                            case 2:
                                docCount = item.getCount();
                                break;
                            case 3:
                                exciseCount = item.getCount();
                                break;
                        }
                    }
                    mResourceCountTv.setText(TextUtil.buildCourseLearnContent(getActivity(), videoCount, docCount, exciseCount));
                }
                /* 通过条件*/
                if (mPassConditionDescTv != null) {

                    if (courseInfo.getPassCondition() != null) {
                        TextUtil.setTextView(getActivity(), mPassConditionDescTv, courseInfo.getPassCondition().getDescription());
                    } else {
                        mPassConditionDescTv.setText(getString(R.string.ele_empty_data));
                    }
                }

                /* 课程详情*/
                if (mDescriptionTv != null) {
                    TextUtil.setTextView(getActivity(), mDescriptionTv, courseInfo.getDescription());
                }

                IntroViewRatingData introViewRatingData = IntroViewRatingData.convertFromCourseInfo(courseInfo);

                if (mTrainInfo != null) {
                    int enrollStatus = mTrainInfo.getEnrollStatus();
                    // Enroll statuses -1, 0, 1 and 4 hide the write button; any other status keeps
                    // the converter's setting.
                    if (enrollStatus == -1 || enrollStatus == 0 || enrollStatus == 1 || enrollStatus == 4) {
                        introViewRatingData.setNeedShowWriteButton(false);
                    }

                }

                if (mJobInfo != null) {
                    // Hides the write button when there is no current job, it has no item id, or
                    // its id differs from the job's, e.g. 7 against "8"; a non-numeric id throws
                    // and ends in the catch.
                    if (mJobInfo.getCurrentJob() == null || mJobInfo.getCurrentJob().getItemId() == null || mJobInfo.getItemId() != Integer.parseInt(mJobInfo.getCurrentJob().getItemId())) {
                        introViewRatingData.setNeedShowWriteButton(false);
                    }
                }

                mRatingManager.changeRatingOuterView(introViewRatingData);
                // The overlay is hidden only after all views are bound without an exception.
                mLoadingView.setVisibility(View.GONE);
            } else {
                if (mLoadingHint != null)
                    mLoadingHint.setText(getString(R.string.ele_no_data));
            }

        } catch (Exception e) {
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.VISIBLE);
            if (mLoadingHint != null)
                mLoadingHint.setText(getString(R.string.ele_data_error));
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as bindView for a public course, but builds the rating data directly,
     * with no train or job checks on the write button.
     */
    private void bindPublicView(ElePublicCourseInfo courseInfo) {
        try {
            if (courseInfo != null && courseInfo.getItemId() != null) {
                if (courseInfo.getLastLearnResource() != null) {
                    PlatformResource platformResource = new PlatformResource();
                    platformResource.setResourceId(String.valueOf(courseInfo.getLastLearnResource().getId()));
                    EventBus.postEvent("eOnRefreshRecordResourceEx", platformResource);
                }
                /* 包含内容*/
                if (mResourceCountTv != null) {

                    List<ResourcesItem> resourcesItems = courseInfo.getResources();
                    int videoCount = 0;
                    int docCount = 0;
                    int exciseCount = 0;
                    for (ResourcesItem item : resourcesItems) {
                        switch (item.getType()) {
                            case 1:
                                videoCount = item.getCount();
                                break;
                            case 2:
                                docCount = item.getCount();
                                break;
                            case 3:
                                exciseCount = item.getCount();
                                break;
                        }
                    }
                    mResourceCountTv.setText(TextUtil.buildCourseLearnContent(getActivity(), videoCount, docCount, exciseCount));
                }
                /* 通过条件*/
                if (mPassConditionDescTv != null) {

                    if (courseInfo.getPassCondition() != null) {
                        TextUtil.setTextView(getActivity(), mPassConditionDescTv, courseInfo.getPassCondition().getDescription());
                    } else {
                        mPassConditionDescTv.setText(getString(R.string.ele_empty_data));
                    }
                }

                /* 课程详情*/
                if (mDescriptionTv != null) {
                    TextUtil.setTextView(getActivity(), mDescriptionTv, courseInfo.getDescription());
                }

                mRatingManager.changeRatingOuterView(IntroViewRatingData.convertFromPublicCourseInfo(courseInfo));

                mLoadingView.setVisibility(View.GONE);
            } else {
                if (mLoadingHint != null)
                    mLoadingHint.setText(getString(R.string.ele_no_data));
            }

        } catch (Exception e) {
            if (mLoadingView != null)
                mLoadingView.setVisibility(View.VISIBLE);
            if (mLoadingHint != null)
                mLoadingHint.setText(getString(R.string.ele_data_error));
            e.printStackTrace();
        }
    }

    /**
     * The loading overlay is shown from the start and stays until a bind succeeds.
     */
    private void initView() {
        mResourceCountTv = (TextView) getActivity().findViewById(R.id.tv_course_intro_include_content);
        mPassConditionDescTv = (TextView) getActivity().findViewById(R.id.tv_course_intro_pass_way_description);
        mDescriptionTv = (TextView) getActivity().findViewById(R.id.tv_course_intro_detail);
        mLoadingView = (RelativeLayout) getActivity().findViewById(R.id.re_ele_wait);
        mLoadingHint = (TextView) getActivity().findViewById(R.id.course_intro_sub_loading_hint);
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView = (EmptyView) getActivity().findViewById(R.id.ele_course_intro_sub_empty);
        mRatingView = findViewCall(R.id.ele_course_intro_sub_rating);
        mRatingManager = new EleIntroViewRatingManager(getActivity(), mRatingView, 3);
    }
}
