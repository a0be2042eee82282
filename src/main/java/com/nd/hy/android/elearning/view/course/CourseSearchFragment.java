/*
 * Shows a searchable, paged list of public courses, with a header of filter condition groups, a
 * recommend/newest/hottest sort row and a floating bar that sums up the current choices. Two
 * loaders fill the screen from stored data first, and network requests then replace that data
 * through one shared observer. Filter choices become a code-to-id map and the sort becomes an
 * order key; both go with each request. The paging offset, the server total and the two source
 * lists (stored and web) are shared by the loaders, the observer, the scroll listener and the
 * load-more calls, so `showResultList` must run after each result to keep them in step.
 */
package com.nd.hy.android.elearning.view.course;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.manager.BaseEleDataManager;
import com.nd.hy.android.elearning.data.model.CatalogsItem;
import com.nd.hy.android.elearning.data.model.CourseSearchCondition;
import com.nd.hy.android.elearning.data.model.CourseSearchConditionItem;
import com.nd.hy.android.elearning.data.model.CourseSearchItem;
import com.nd.hy.android.elearning.data.model.CourseSearchList;
import com.nd.hy.android.elearning.data.provider.EleLoaderFactory;
import com.nd.hy.android.elearning.util.ListViewLoadMoreUtil;
import com.nd.hy.android.elearning.view.common.EmptyView;
import com.nd.hy.android.elearning.view.study.BaseStudyTabFragment;
import com.nd.hy.android.elearning.widget.GrideViewForScrollView;
import com.nd.hy.android.elearning.widget.PopWindow.EleConditionPopupWindow;
import com.nd.hy.android.hermes.frame.loader.IUpdateListener;
import com.nd.smartcan.commons.util.language.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.functions.Action1;

/**
 * 课程检索列表
 */
public class CourseSearchFragment extends BaseStudyTabFragment {

    /**
     * Goes between the parts of the floating condition summary, for example "A • B • <sort
     * label>".
     */
    private static final String SEPARATOR = " \u2022 ";

    /**
     * Page size for each network request; `requestSearchLoadMore` doubles it when the list still
     * shows only stored data.
     */
    private static final int    LIMIT     = 10;

    /**
     * Order keys sent with the search request; a null `orderby` means the recommended order.
     */
    public static final String  ORDERBY_LAST = "last"; //最新
    public static final String  ORDERBY_POP  = "pop";  //最热

    public static final String  TAG       = CourseSearchFragment.class.getSimpleName();


    //----------------------Views----------------------//
    private SwipeRefreshLayout   mSrlContainer;
    private TextView             mTvToast;
    private EmptyView            mEmptyView;
    private ListView             mLvSearchResult;          //课程列表
    private LinearLayout         mLlFloatCondition;
    private TextView             mTvFloatCondition;
    private GrideViewForScrollView mGvfsvCondition;
    private RadioGroup             mRgSortHead;

    private View       conditionHeadView; //Header视图

    private View       vSearch;           //搜索视图
    private View       sortHeadView;
    private View       mVGetmoreSpace;    //获取更多控制条件
    private TextView   mTvGetmore;
    private View       mVBottom;

    private ListViewLoadMoreUtil mLvLoadMoreUtil;//加载更多


    /**
     * Paging offset for the next request; `showResultList` resets it to the number of items shown,
     * and `requestSearchRefresh` sets it to 0.
     */
    private int        offest         = 0;                    //分页
    /**
     * Total count reported by the last result; the scroll listener compares it with list positions
     * to decide whether more pages exist.
     */
    private int        mDataTotalCount;                          //!! 修改查询条件时，必须更新此处，否则将导致加载更多的问题
    private String     orderby        = null;                  //排序方式

    /**
     * Stops the two header views from being added to the list again when the condition loader
     * reports more than once.
     */
    private boolean             isAddHeader           = false;//是否添加过头部首屏控制条件 FilterView
    /**
     * While false, `requestSearchCondition` sends its request; only a non-empty condition response
     * sets it to true.
     */
    private boolean             isConditionLoaded     = false;

    //----------------------Adapters----------------------//
    private CourseSearchListAdapter   mResultAdapter;           //课程列表Adapter
    private EleCourseConditionAdapter eleCourseConditionAdapter;

    //----------------------Data----------------------//
    //首屏控制条件list
    private List<CourseSearchConditionItem> mSearchConditionItems;
    //搜索结果list
    private List<CourseSearchItem>          mSearchListItems;
    //筛选条件
    private Map<String, String>             filterCondition;
    //弹窗
    private EleConditionPopupWindow eleConditionPopupWindow;



    /**
     * Items from the stored-data list loader; `showResultList` shows them only while
     * `itemsFromWeb` is empty, and each network result clears them.
     */
    private List<CourseSearchItem>          itemsFromDB;
    /**
     * Items gathered from network pages in order; a refresh clears it and each non-empty page is
     * appended.
     */
    private List<CourseSearchItem>          itemsFromWeb;

    /**
     *标签页
     */
    @Restore("recommend_id")
    private String mRecommendId;
    @Restore("recommend_catalog_id")
    private String mCatalogId;
    @Restore("user_id")
    private String mUserId;                //用户id
    @Restore("project_id")
    private String mProjectId;             //项目id

    /**
     * Builds a plain search page; no recommend id or catalog id is set, so `initRequest` takes the
     * normal filtered search.
     */
    public static CourseSearchFragment newInstance(String userId, String projectId) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("project_id", projectId);
        CourseSearchFragment fragment = new CourseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a page for a recommended catalog; with both ids non-empty, the first request searches
     * by catalog id and that catalog is preselected once conditions arrive.
     */
    public static CourseSearchFragment newRecommendInstance(String userId, String projectId, String recommendId, String catalogId) {
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        args.putString("project_id", projectId);
        args.putString("recommend_id", recommendId);
        args.putString("recommend_catalog_id", catalogId);
        CourseSearchFragment fragment = new CourseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ele_fragment_course_search;
    }

    @Override
    public int getSubPageTitle() {
        return R.string.ele_public_course;
    }

    /**
     * Stops the swipe spinner so it does not stay on after the page is paused mid-request.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSrlContainer.setRefreshing(false);
    }

    /**
     * The order matters: views must exist before listeners are attached, adapters must be set
     * before loaders deliver data, and the request needs the restored ids.
     */
    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        initData();
        initView();
        initListener();
        refreshView();
        initLoader();
        initRequest();

        Log.e("EleStudyFragment", TAG + " afterCrate" + getId());
    }

    private void initData() {
        filterCondition = new HashMap<>();
        mSearchConditionItems = new ArrayList<>();
        mSearchListItems = new ArrayList<>();

        itemsFromDB = new ArrayList<>();
        itemsFromWeb = new ArrayList<>();
    }

    /**
     * The two header views are inflated here but added to the list only when the condition loader
     * first delivers data.
     */
    private void initView() {
        Activity activity = getActivity();
        LayoutInflater lnfInflater = LayoutInflater.from(activity);

        mSrlContainer     = (SwipeRefreshLayout) findViewCall(R.id.ele_srl_swipe);
        mTvToast          = (TextView) findViewCall(R.id.ele_tv_toast);
        mEmptyView        = (EmptyView) findViewCall(R.id.ele_fg_course_list_empty);
        mLvSearchResult   = (ListView) findViewCall(R.id.ele_lv_search_result_list);

        mLlFloatCondition = (LinearLayout) findViewCall(R.id.ele_ll_float_condition);
        mTvFloatCondition = (TextView) findViewCall(R.id.ele_tv_float_condition);

        // Footer helper that shows and tracks the load-more state, using the same page size as the
        // requests.
        mLvLoadMoreUtil = new ListViewLoadMoreUtil(getActivity(), mLvSearchResult, LIMIT);

        conditionHeadView  = lnfInflater.inflate(R.layout.ele_common_condition_head, null);
        mGvfsvCondition    = (GrideViewForScrollView) conditionHeadView.findViewById(R.id.ele_gvfsv_condition);
        mVGetmoreSpace     = conditionHeadView.findViewById(R.id.ele_v_getmore_space);
        mTvGetmore         = (TextView) conditionHeadView.findViewById(R.id.ele_tv_getmore);
        mVBottom           = conditionHeadView.findViewById(R.id.ele_v_bottom);

        sortHeadView       = lnfInflater.inflate(R.layout.ele_common_sort_head, null);
        mRgSortHead        = (RadioGroup) sortHeadView.findViewById(R.id.ele_rg_common_sort_head);

        mResultAdapter     = new CourseSearchListAdapter(activity);
        eleCourseConditionAdapter = new EleCourseConditionAdapter(activity);
    }

    private void initListener() {
        mSrlContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSearchRefresh();
            }
        });

        // List positions include header views, so the header count is subtracted to get the
        // adapter index.
        mLvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseSearchItem item = (CourseSearchItem) mResultAdapter.getItem(position - mLvSearchResult.getHeaderViewsCount());
                if (item != null) {
                    CourseStudyLauncher.goFromPublicCourse(getActivity(), mProjectId, "2", item.convertPlatformCourse(), 1);
                }
            }
        });

        /**
         * 滚动加载更多
         */
        mLvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Does nothing; all work happens in `onScroll`, which runs on every scroll step.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Swipe-to-refresh stays on only while the first row sits exactly at the top, so a
                // pull inside the list scrolls it instead. The floating condition bar appears once
                // the header rows scroll away.
                if (firstVisibleItem == 0) {
                    View firstView = view.getChildAt(firstVisibleItem);
                    if (firstView != null) {
                        mSrlContainer.setEnabled(firstView.getY() == 0);
                    }
                    mLlFloatCondition.setVisibility(View.GONE);
                } else {
                    mSrlContainer.setEnabled(false);
                    mLlFloatCondition.setVisibility(View.VISIBLE);
                }
                // Nothing is laid out yet when the last visible position is -1.
                if (mLvSearchResult.getLastVisiblePosition() == -1 || mSearchConditionItems == null) {
                    return;
                }

                //按钮显示状态判断
                if (mLvSearchResult.getLastVisiblePosition() + 1 >= mDataTotalCount + mLvSearchResult.getHeaderViewsCount() + mLvSearchResult.getFooterViewsCount()) {
                    // Every row, headers and footers included, is on screen. With 25 results, 2
                    // headers and 1 footer there are 28 positions, so a last visible position of
                    // 27 gives 28 >= 28 and marks the end.
                    mLvLoadMoreUtil.setBottomState(2);
                } else if (mLvSearchResult.getLastVisiblePosition() >= mLvSearchResult.getAdapter().getCount() - 1 && mLvLoadMoreUtil.getLoadState() == 3) {
                    mLvLoadMoreUtil.setBottomState(0);
                    requestSearchLoadMore();
                }
            }
        });

        // A tap on the footer retries only in state 1, the state the observer sets when a request
        // fails.
        mLvLoadMoreUtil.setBottomClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (1 == mLvLoadMoreUtil.getLoadState()) {
                    mLvLoadMoreUtil.setBottomState(0);
                    requestSearchLoadMore();
                }
            }
        });

        /**
         * 推荐、最新、最热
         */
        mRgSortHead.check(R.id.ele_rb_sort_recommend);
        // The default button is checked before this listener is attached, so that first check
        // starts no request. Each later change resets the footer to state 3 and starts a fresh
        // search from offset 0.
        mRgSortHead.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.ele_rb_sort_recommend) {
                    orderby = null;
                } else if (checkedId == R.id.ele_rb_sort_new) {
                    orderby = ORDERBY_LAST;
                } else if (checkedId == R.id.ele_rb_sort_hot) {
                    orderby = ORDERBY_POP;
                }

                mLvLoadMoreUtil.setBottomState(3);

                requestSearchRefresh();
            }
        });

        // Expands the header grid to every condition, then re-checks whether the "more" control is
        // still needed.
        mTvGetmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                eleCourseConditionAdapter.setShowAll(true);
                refreshConditionView();
            }
        });

        eleCourseConditionAdapter.setOnSelectChangeListener(new EleCourseConditionAdapter.OnSelectChangeListener() {
            @Override
            public void OnSelectChangeListener(String id) {
                // Swaps in the chosen id only when a recommend catalog id is already set; the
                // filter map is rebuilt from the selection on the condition items, not from this
                // id.
                if (!StringUtils.isEmpty(mCatalogId)) mCatalogId = id;
                filterCondition = getFilterCondition();
                requestSearchRefresh();
            }
        });

        // The floating bar opens a popup that has the full condition grid and the sort choices.
        mLlFloatCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConditionPopupWindow();
            }
        });
    }

    /**
     * Resets the footer and attaches both adapters; the header flags start false so the first
     * loader result adds the headers and a condition request can go out.
     */
    private void refreshView() {
        //加载更多
        mLvLoadMoreUtil.setBottomState(3);
        mLvSearchResult.setAdapter(mResultAdapter);
        mGvfsvCondition.setAdapter(eleCourseConditionAdapter);

        isAddHeader = false;
        isConditionLoaded = false;
    }

    /**
     * 初始化Loader
     */
    private void initLoader() {

        // Condition loader: for each non-empty list it adds the "all" entries, applies any
        // recommend preselection, rebuilds the filter map and summary, and adds both headers the
        // first time.
        getLoaderManager().initLoader(genLoaderId(), null, EleLoaderFactory.createCourseSearchConditionLoader(mUserId, new IUpdateListener<List<CourseSearchConditionItem>>() {
            @Override
            public void onUpdate(List<CourseSearchConditionItem> searchConditionItems) {
                // An empty or null update is ignored, so the headers and grid keep what they last
                // showed.
                if (searchConditionItems == null || searchConditionItems.isEmpty()){
                    return;
                }
                visibleResultView();
                setFilterData(searchConditionItems);
                filterCondition = getFilterCondition();
                refreshFloatCondition();

                if (!isAddHeader) {
                    mLvSearchResult.addHeaderView(conditionHeadView);
                    mLvSearchResult.addHeaderView(sortHeadView);
                    isAddHeader = true;
                }
            }
        }));



        // Result loader for stored results; it keys on the data manager's user id, while the
        // condition loader uses the restored `mUserId`.
        getLoaderManager().initLoader(genLoaderId(), null, EleLoaderFactory.createPublicCourseSearchListLoader(BaseEleDataManager.getUserId(), new IUpdateListener<CourseSearchList>() {
            @Override
            public void onUpdate(CourseSearchList courseSearchList) {

                if (courseSearchList == null || courseSearchList.getCount() <= 0){
                    return;
                }
                visibleResultView();
                // These items are shown only while no network page has been received since the
                // last refresh.
                itemsFromDB = courseSearchList.getItems();
                showResultList(courseSearchList);
                filterCondition = getFilterCondition();
                refreshFloatCondition();
            }
        }));

    }

    /**
     * 初始化网络请求
     */
    private void initRequest() {
        // Recommend mode needs both ids; otherwise a normal search runs with the current filter
        // map, which is still empty at this point.
        if (!StringUtils.isEmpty(mRecommendId) && !StringUtils.isEmpty(mCatalogId)) {
            requestSearchRefreshByCids();
        } else {
            requestSearchRefresh();
        }
    }

    /**
     * 最新，最热条件选择
     */
    private void showConditionPopupWindow() {
        View vMain = getView();
        // The popup gets a new adapter with every condition shown, built on the same condition
        // list, so a choice there changes the selection read by `getFilterCondition`.
        eleConditionPopupWindow = new EleConditionPopupWindow(getActivity(), orderby, new EleConditionPopupWindow.OnGridViewAfterCreat() {
            @Override
            public void OnGridViewAfterCreat(GridView gridView) {
                EleCourseConditionAdapter adapter = new EleCourseConditionAdapter(getActivity());
                adapter.setShowAll(true);
                adapter.setDatas(mSearchConditionItems);
                gridView.setAdapter(adapter);

                adapter.setOnSelectChangeListener(new EleCourseConditionAdapter.OnSelectChangeListener() {
                    @Override
                    public void OnSelectChangeListener(String id) {

                        if (!StringUtils.isEmpty(mCatalogId)) mCatalogId = id;

                        // The header grid is notified so it shows a selection made in the popup.
                        eleCourseConditionAdapter.notifyDataSetChanged();
                        filterCondition = getFilterCondition();
                        requestSearchRefresh();
                        eleConditionPopupWindow.dismiss();
                    }
                });
            }
        });

        eleConditionPopupWindow.setOnOrderChangeListener(new EleConditionPopupWindow.OnOrderChangeListener() {
            @Override
            public void OnOrderChangeListener(String changeOrderby) {

                if (changeOrderby == null) {
                    // Checking a radio button, as a tap does, fires the sort group's change
                    // listener once. That listener sets orderby and starts a new search, so
                    // nothing else is needed here.
                    ((RadioButton) mRgSortHead.findViewById(R.id.ele_rb_sort_recommend)).setChecked(true);
                } else if (changeOrderby.equals(ORDERBY_LAST)) {
                    ((RadioButton) mRgSortHead.findViewById(R.id.ele_rb_sort_new)).setChecked(true);
                } else if (changeOrderby.equals(ORDERBY_POP)) {
                    ((RadioButton) mRgSortHead.findViewById(R.id.ele_rb_sort_hot)).setChecked(true);
                }
            }
        });
        // Places the popup by the fragment's root view, shifted right by that view's width and up
        // by its height.
        eleConditionPopupWindow.showAsDropDown(vMain, vMain.getWidth(), -vMain.getHeight());
    }

    /**
     * 请求检索条件
     */
    private void requestSearchCondition() {
        // Runs once per successful load; the callback only checks that the response has items and
        // sets the flag, and reads nothing else from it.
        if (!isConditionLoaded) {
            refreshFloatCondition();
            // `bindLifecycle` ties the subscription to the fragment's lifecycle; errors only show
            // a snack bar and leave the flag false, so a later result tries again.
            bindLifecycle(getDataLayer().getCourseService().getCourseSearchCondition(mProjectId)).
                    subscribe(new Action1<CourseSearchCondition>() {
                        @Override
                        public void call(CourseSearchCondition courseSearchCondition) {
                            if (courseSearchCondition != null && courseSearchCondition.getItems() != null && courseSearchCondition.getItems().size() > 0) {
                                visibleResultView();
                                isConditionLoaded = true;
                            } else {
                                isConditionLoaded = false;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showSnackBar(throwable);
                        }
                    });
        }
    }

    /**
     * The order matters: "all" entries are added before the recommend lookup, so the saved select
     * position counts that entry too.
     */
    private void setFilterData(List<CourseSearchConditionItem> items) {
        if (items != null) {
            addAllCondition(items);
            mSearchConditionItems = items;
            if (!StringUtils.isEmpty(mRecommendId) && !StringUtils.isEmpty(mCatalogId)) {
                setRecommendSelectedPosition(mSearchConditionItems);
            }
            // Refreshing the condition view afterwards decides whether the "more" control shows
            // for the new data.
            eleCourseConditionAdapter.setDatas(mSearchConditionItems);
            refreshConditionView();
        }
    }

    /**
     * With no condition groups the whole bottom area of the header is hidden; otherwise the "more"
     * control shows only while the adapter reports hidden items.
     */
    private void refreshConditionView() {

        if(mSearchConditionItems == null || mSearchConditionItems.size() <= 0) {
            mVGetmoreSpace.setVisibility(View.GONE);
            mTvGetmore.setVisibility(View.GONE);
            mVBottom.setVisibility(View.GONE);
        } else {
            mVBottom.setVisibility(View.VISIBLE);

            //是否显示获取更多控制条件
            if(eleCourseConditionAdapter.isHideMore()) {
                mVGetmoreSpace.setVisibility(View.VISIBLE);
                mTvGetmore.setVisibility(View.VISIBLE);
            } else {
                mVGetmoreSpace.setVisibility(View.GONE);
                mTvGetmore.setVisibility(View.GONE);
            }

        }

        // The header view is re-laid out because the grid can change height when items are
        // revealed.
        eleCourseConditionAdapter.notifyDataSetChanged();
        conditionHeadView.requestLayout();
    }

    /**
     * 添加所有选项，并补齐空项使每组条目数为3的倍数
     */

    private void addAllCondition(List<CourseSearchConditionItem> items) {
        // Each group with catalogs gets an "all" entry with id "-1" at the front, then blank
        // entries so the grid rows fill evenly.
        if (items == null) {
            return;
        }
        try {
            for (CourseSearchConditionItem item : items) {
                List<CatalogsItem> catalogList = item.getCatalogs();
                if (catalogList == null) {
                    continue;
                }

                int size = catalogList.size();
                if (size <= 0) {
                    continue;
                }

                // The id check keeps the "all" entry from being inserted twice when the same list
                // passes through again.
                if (!"-1".equals(catalogList.get(0).getId())) {
                    CatalogsItem catalogsItem = new CatalogsItem();
                    catalogsItem.setTitle(getString(R.string.ele_course_filter_all) + item.getTitle());
                    catalogsItem.setId("-1");
                    catalogsItem.setCode("");
                    catalogList.add(0, catalogsItem);
                }

                size++;

                // Example with 4 catalogs: inserting "all" and counting it gives 5, 5 % 3 = 2, so
                // 3 - 2 = 1 blank entry is added, for 6 in total.
                int left = size % 3;

                if (left != 0) {
                    left = 3 - left;
                    for (int i = 0; i < left; i++) {
                        catalogList.add(new CatalogsItem());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置推荐的分类所在条件的位置
     */
    private void setRecommendSelectedPosition(List<CourseSearchConditionItem> items) {
        // Finds the first group that holds the recommended catalog id, selects it there and
        // rebuilds the filter map; later groups are not searched.
        try {
            if (items == null || items.size() == 0) {
                return;
            }
            for (CourseSearchConditionItem conditionItem : items) {
                for (int i = 0; i < conditionItem.getCatalogs().size(); i++) {
                    if (mCatalogId.equals(conditionItem.getCatalogs().get(i).getId())) {
                        conditionItem.setSelectPos(i);
                        filterCondition = getFilterCondition();
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 返回选中的条件
     */
    private Map<String, String> getFilterCondition() {

        // Builds the request filter: each group's code maps to the id of its selected catalog.
        // Groups with no catalogs, or whose choice is "all" (id "-1"), add no key, so they do not
        // limit the search.
        Map<String, String> conditionMap = new HashMap<>();

        try {
            for (int i = 0; i < mSearchConditionItems.size(); i++) {
                CourseSearchConditionItem item = mSearchConditionItems.get(i);
                if (item.getCatalogs() == null || item.getCatalogs().size() <= 0) {
                    continue;
                }

                CatalogsItem catalogItem = item.getCatalogs().get(item.getSelectPos());

                if ("-1".equals(catalogItem.getId())) {
                    continue;
                }

                conditionMap.put(item.getCode(), catalogItem.getId());
            }
        } catch (Exception e) {
            // An exception ends the loop, and the map built so far is returned.
            e.printStackTrace();
        }
        return conditionMap;
    }

    /**
     * 请求搜索， 发起新的请求
     */
    public void requestSearchRefresh() {
        // A refresh always starts from the first page and drops earlier web pages, so the next
        // result replaces the list instead of adding to it.
        offest = 0;
        itemsFromWeb.clear();
        mSrlContainer.setRefreshing(true);
        requestSearch(LIMIT);
    }

    /**
     * 标签页请求
     */
    public void requestSearchRefreshByCids() {
        // Sends the recommended catalog id in place of the filter map, using the current offset,
        // and shares the same observer.
        refreshFloatCondition();
        mSrlContainer.setRefreshing(true);
        bindLifecycle(getDataLayer().getCourseService().getCourseSearchListByCids(mProjectId, offest, LIMIT, orderby, mCatalogId))
                .subscribe(mSearchListObserver);
    }

    /**
     * 请求加载更多
     */
    public void requestSearchLoadMore() {
        // If only stored data is shown, the request starts over at offset 0 and asks for two
        // pages, so that web result replaces the stored items.
        if (itemsFromWeb.size() == 0) {
            offest = 0;
            requestSearch(LIMIT * 2);
        } else {
            requestSearch(LIMIT);
        }
    }

    /**
     * 请求搜索列表
     */
    private void requestSearch(int limit) {
        refreshFloatCondition();
        // Each call carries the current offset, sort key and filter map; results go to
        // `mSearchListObserver`.
        bindLifecycle(getDataLayer().getCourseService().getCourseSearchList(mProjectId, offest, limit, orderby, filterCondition))
                .subscribe(mSearchListObserver);
    }

    /**
     * 修改浮动条件
     */
    private void refreshFloatCondition() {
        // Joins the selected catalog titles, skipping groups set to "all", and adds the sort label
        // last. For example, "A" and "B" with newest order gives "A • B • <newest label>".
        try {
            String selectedCondition = "";
            if (mSearchConditionItems != null) {
                int size = mSearchConditionItems.size();
                for (int i = 0;i < size;i++) {
                    CourseSearchConditionItem item = mSearchConditionItems.get(i);
                    if (item.getCatalogs() == null || item.getCatalogs().size() <= 0) {
                        continue;
                    }
                    CatalogsItem catalogsItem = item.getCatalogs().get(item.getSelectPos());
                    if ("-1".equals(catalogsItem.getId())) {
                        continue;
                    }

                    if (!TextUtils.isEmpty(selectedCondition)) {
                        selectedCondition += SEPARATOR;
                    }

                    selectedCondition += catalogsItem.getTitle();
                }
            }
            if (orderby == null) {
                if (!TextUtils.isEmpty(selectedCondition)) {
                    selectedCondition += SEPARATOR;
                }
                selectedCondition += getString(R.string.ele_learning_type_recommend);
            } else if (orderby.equals(ORDERBY_LAST)) {
                if (!TextUtils.isEmpty(selectedCondition)) {
                    selectedCondition += SEPARATOR;
                }
                selectedCondition += getString(R.string.ele_search_condition_new);
            } else if (orderby.equals(ORDERBY_POP)) {
                if (!TextUtils.isEmpty(selectedCondition)) {
                    selectedCondition += SEPARATOR;
                }
                selectedCondition += getString(R.string.ele_search_condition_hot);
            }

            // Any exception while building the text is ignored, and the bar keeps its previous
            // text.
            mTvFloatCondition.setText(selectedCondition);
        } catch (Exception e) {

        }

    }

    /**
     * 显示结果列表
     */
    private void visibleResultView() {
        //显示搜索结果页
        mTvToast.setVisibility(View.GONE);
        // Hides the toast and empty view so the list shows; called whenever a loader or request
        // returns data.
        mEmptyView.setVisibility(View.GONE);
        mLvSearchResult.setVisibility(View.VISIBLE);
    }

    private void showResultList(CourseSearchList searchListObj) {
        mLvSearchResult.setVisibility(View.VISIBLE);
        // A null result counts as zero; the empty view appears only when there are no results and
        // no conditions, so the filter header stays usable when a filter matches nothing.
        mDataTotalCount = searchListObj == null ? 0 : searchListObj.getCount();

        /**
         * 内容为空时
         */
        if (mDataTotalCount <=0 && mSearchConditionItems.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // Web pages take priority over stored items; the offset then becomes the shown count, so
        // the next page starts right after it.
        mSearchListItems.clear();
        if (!itemsFromWeb.isEmpty()) {
            mSearchListItems.addAll(itemsFromWeb);
        } else {
            mSearchListItems.addAll(itemsFromDB);
        }

        offest = mSearchListItems.size();

        //是否可以加载更多
        if (offest >= mDataTotalCount) {
            // State 2 once every reported item is shown; otherwise state 3, which lets scrolling
            // or a tap request more.
            mLvLoadMoreUtil.setBottomState(2);
        } else {
            mLvLoadMoreUtil.setBottomState(3);
        }
        mResultAdapter.setData(mSearchListItems);
        mResultAdapter.notifyDataSetChanged();

        // Stops the spinner on the next draw, after the new rows are laid out; the listener
        // removes itself so it runs once.
        mLvSearchResult.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mLvSearchResult.getViewTreeObserver().removeOnPreDrawListener(this);
                mSrlContainer.setRefreshing(false);
                return true;
            }
        });
    }

    /**
     * Shared by every search request, so the offset and source lists decide whether a page
     * refreshes or extends the list.
     */
    private Observer<CourseSearchList> mSearchListObserver = new Observer<CourseSearchList>() {
        @Override
        public void onCompleted() {
            mTvToast.setVisibility(View.GONE);
        }

        @Override
        public void onError(Throwable e) {
            // State 1 makes the footer tap retry the load.
            mLvLoadMoreUtil.setBottomState(1);
            mSrlContainer.setRefreshing(false);
            // The network error text is set only when no list is shown yet; the call to
            // `onCompleted` then hides the toast view.
            if (offest == 0) {
                mTvToast.setText(R.string.ele_net_error);
            }
            showSnackBar(e);
            onCompleted();
        }

        @Override
        public void onNext(CourseSearchList searchList) {

            // Stored items are dropped once the network answers, so `showResultList` shows only
            // web pages from now on.
            itemsFromDB.clear();

            mSrlContainer.setRefreshing(false);

            // For an empty page, any web pages already loaded stay on screen, and the total drops
            // to 0, which ends paging.
            if (searchList == null || searchList.getCount().intValue() <= 0) {
                mSrlContainer.setRefreshing(false);
                showResultList(searchList);
            } else {
                visibleResultView();
                // Pages are appended in order, then the list is redrawn and a condition request
                // follows.
                itemsFromWeb.addAll(searchList.getItems());
                showResultList(searchList);
                //请求条件
                requestSearchCondition();
            }

            onCompleted();

        }
    };


}
