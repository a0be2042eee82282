/*
 * Shows a row of ad images that pages itself on a timer, with page-indicator points and an
 * optional close button. setHotWbTopInfo copies the ads that have a dentry id into mAdInfos,
 * refreshes AdsPagerAdapter, rebuilds the points and restarts the timer. Each tick of
 * AdsAutoScrollTask runs on the executor thread, advances mCurrentPosition under the pager's lock
 * and posts a message. AdsHandler turns that message into setCurrentItem on the view's own thread.
 * AdsPageChangeListener pauses the timer while the user drags, resumes it once the pager is idle,
 * and keeps the points in step with the shown page.
 */
package com.nd.android.weiboui.widget.hottop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.weibo.bean.hot.AdInfo;
import com.nd.android.weibo.bean.hot.HotWbTopInfo;
import com.nd.android.weiboui.R;
import com.nd.android.weiboui.business.MicroblogManager;
import com.nd.android.weiboui.utils.common.NetWorkUtils;
import com.nd.android.weiboui.utils.weibo.WeiboActivityUtils;
import com.nd.android.weiboui.utils.weibo.WeiboLogTool;
import com.nd.commonResource.activity.WebViewActivity;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.weibo.GlobalSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 广告部分
 * 
 */
public class AdsView extends RelativeLayout implements HotTopLayout.HotTopDataSet
{
    /**
     * Default number of seconds between automatic page changes, used until setTimeInterval gives a
     * positive value.
     */
    private static final int TIME_INTERVAL = 4;

    /**
     * The only message code posted to mHandler; stopTimer removes queued ones, so a tick queued
     * just before stopping does not move the pager afterwards.
     */
    private static final int MSG_FOR_CANCEL = 1;

    /**
     * The page to show. The timer thread writes it in AdsAutoScrollTask, and the UI thread writes
     * it in onPageSelected, both holding the pager's lock, which also guards changes of mAdInfos.
     */
    public int mCurrentPosition;

    /**
     * The info last passed to setHotWbTopInfo; the close button sends its top id when asking the
     * server to cancel the entry.
     */
    private HotWbTopInfo mHotWbTopInfo;

    private ImageView mCloseAdsIv;

    /**
     * Wrapper built on the first getDeletableView call and returned by every later call.
     */
    private LinearLayout mHeaderViewContainerLl;

    /**
     * Seconds between ticks; a change takes effect at the next startTimer.
     */
    private int mTimeInterval = TIME_INTERVAL;

    /** 开启定时器 */
    private ScheduledExecutorService mSchedule;

    /**
     * Ads shown as pages, holding only entries with a non-empty dentry id, since each page's image
     * URL is built from that id.
     */
    private ArrayList<AdInfo> mAdInfos = new ArrayList<AdInfo>();

    private AdsPagerAdapter mAdsAdapter;

    public ViewPager mAdsPager;

    /** 点布局容器 */
    private LinearLayout mPointsContainerLl;

    /**
     * Set when a drag stops the timer, so that the next idle state restarts it once.
     */
    private boolean mIsToSwitchTimer;

    /** 是否显示点 */
    private boolean mIsToShowPoints = true;

    /** 关闭广告点击回调 */
    private IOnCloseClickCallback mOnCloseClickCallback;

    /**
     * Custom point drawables; points are ImageViews using them only when both ids are positive,
     * and the default selector shape is used otherwise. Set them before data arrives, since points
     * are only built in setHotWbTopInfo.
     */
    private int mPointDefaultResId;

    private int mPointSelectedResId;

    /**
     * Created while the view is built, so its messages run on that thread's looper, normally the
     * UI thread.
     */
    private AdsHandler mHandler = new AdsHandler(this);

    /**
     * Default ad click action: a component URL opens that page through AppFactory, a web URL opens
     * the web view activity, and anything else is only logged. The web case casts the view's
     * context to Activity, so the view must be built with an Activity context.
     */
    private IOnAdsItemClickListener mOnAdsItemClickListener = new IOnAdsItemClickListener()
    {
        @Override
        public void onclick(String url)
        {
            if (WebViewActivity.isValidCmpUrl(url))
            {
                AppFactory.instance().goPage(getContext(), url);
            }
            else if (WebViewActivity.isValidUrl(url))
            {
                WeiboActivityUtils.toWebviewActivity((Activity) getContext(), url);
            }
            else
            {
                WeiboLogTool.e("ad url", "not a valid url: " + url);
            }
        }
    };

    /**
     * Any positive value makes getViewHeight use the minimum-height dimension; zero keeps
     * MATCH_PARENT.
     */
    private int mViewHeight;

    public AdsView(Context context)
    {
        this(context, null);
    }

    public AdsView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AdsView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void setHotWbTopInfo(HotWbTopInfo hotWbTopInfo)
    {
        // A null info is ignored, and the current ads and timer keep running.
        if (hotWbTopInfo == null)
        {
            return;
        }
        mHotWbTopInfo = hotWbTopInfo;

        // The timer stops before the list changes; if the info has no ad list, it stays stopped
        // and the old pages remain.
        stopTimer();
        if (hotWbTopInfo.getAdList() != null)
        {
            // A tick still running from the stopped timer reads the list under this lock.
            synchronized (mAdsPager)
            {
                mAdInfos.clear();
                for (AdInfo adInfo : hotWbTopInfo.getAdList())
                {
                    if (!TextUtils.isEmpty(adInfo.getDentryId()))
                    {
                        mAdInfos.add(adInfo);
                    }
                }
            }

            mAdsAdapter.notifyDataSetChanged();
            // The timer starts fresh, so the first automatic move comes one full interval after
            // new data arrives.
            startTimer();
            if (mIsToShowPoints)
            {
                // One point per kept ad, with the first one selected; for example, 3 ads give 3
                // points with point 0 selected.
                initPointLayout(mAdInfos.size());
            }
        }
    }

    /** 通过回调广告点击回调 */
    public interface IOnAdsItemClickListener
    {
        /** 点击回调 */
        public void onclick(String url);

    }

    /** 关闭按钮点击回调 */
    public interface IOnCloseClickCallback
    {
        /** 关闭按钮点击回调 */
        public void onCloseClick();

    }

    /** 设置定时器时间间隔(s) */
    public void setTimeInterval(int timeInterval)
    {
        // Zero or negative values are ignored and the current interval stays.
        if (timeInterval > 0)
        {
            mTimeInterval = timeInterval;
        }
    }

    /** 设置广告点击监听器 */
    public void setOnAdsItemClickListener(IOnAdsItemClickListener onAbsItemClickListener)
    {
        // A null listener makes ad clicks do nothing, because the adapter checks for null.
        mOnAdsItemClickListener = onAbsItemClickListener;
    }

    /** 设置关闭按钮点击回调 */
    public void setOnCloseClickCallback(IOnCloseClickCallback onCloseClickCallback)
    {
        mOnCloseClickCallback = onCloseClickCallback;
    }

    /** 是否添加关闭按钮 */
    public void setDeletable(boolean isDeletable)
    {
        mCloseAdsIv.setVisibility(isDeletable ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置点图片资源id，[default:默认的图片，selected:被选中的图片]
     */
    public void setPointsResIds(int defaultResId, int selectedResId)
    {
        mPointDefaultResId = defaultResId;
        mPointSelectedResId = selectedResId;
    }

    /** 是否显示点 */
    public void setShowPoints(boolean isToShow)
    {
        // Read when data is set and on each page change; turning it off does not remove points
        // already built.
        mIsToShowPoints = isToShow;
    }

    /** 设置广告栏高度 */
    public void setViewHeight(int viewHeightDimenId)
    {
        // Only positive values are stored; getViewHeight only checks whether a positive value was
        // stored.
        if (viewHeightDimenId > 0)
        {
            mViewHeight = viewHeightDimenId;
        }
    }

    /**
     * Moves the pager to mCurrentPosition on the looper it was made on. It holds the view weakly,
     * so a pending message does not keep a discarded view alive and is dropped once the view is
     * collected.
     */
    private static class AdsHandler extends Handler
    {
        private WeakReference<AdsView> mAdsViewRef;

        public AdsHandler(AdsView adsView)
        {
            mAdsViewRef = new WeakReference<AdsView>(adsView);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AdsView adsView = mAdsViewRef.get();
            if (adsView != null)
            {
                adsView.mAdsPager.setCurrentItem(adsView.mCurrentPosition);
            }
        }
    }

    /** 返回带关闭按钮的广告栏 */
    public View getDeletableView(Context context)
    {
        // Built on the first call only; later calls return the same container and ignore their
        // context. This view becomes the container's child, so it must not have a parent yet.
        if (mHeaderViewContainerLl == null)
        {
            mHeaderViewContainerLl = new LinearLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getViewHeight());
            setLayoutParams(params);
            mCloseAdsIv.setVisibility(VISIBLE);
            mHeaderViewContainerLl.addView(this);
        }
        return mHeaderViewContainerLl;
    }

    public int getViewHeight()
    {
        return mViewHeight > 0 ? (int) getResources().getDimension(R.dimen.weibo_ads_min_height) : LayoutParams.MATCH_PARENT;
    }

    private void initView(Context context)
    {
        // Inflated with attachToRoot true, so the layout's views become children of this
        // RelativeLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.weibo_view_ads, this, true);
        mPointsContainerLl = (LinearLayout) findViewById(R.id.ll_points_container);
        mCloseAdsIv = (ImageView) findViewById(R.id.iv_abs_close);
        mCloseAdsIv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the whole bar before notifying the callback. When a network is present, it
                // then reports the cancel on a new thread so the UI thread never waits on the
                // service.
                setVisibility(View.GONE);
                if (mOnCloseClickCallback != null)
                {
                    mOnCloseClickCallback.onCloseClick();
                }

                if (NetWorkUtils.judgeNetWorkStatus(getContext()))
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                long orgId = GlobalSetting.getVirtualOrgId();
                                long vOrgId = GlobalSetting.getVirtualVOrgId();
                                // A DaoException is only printed; nothing is retried or shown to
                                // the user.
                                MicroblogManager.INSTANCE.getMicroblogHotServiceExt().cancelTopInfo(mHotWbTopInfo.getTopId(), orgId, vOrgId);
                            }
                            catch (DaoException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        mAdsPager = (ViewPager) findViewById(R.id.vp_abs);
        mAdsPager.setFocusable(true);
        mAdsAdapter = new AdsPagerAdapter();
        mAdsPager.setAdapter(mAdsAdapter);
        mAdsPager.setOnPageChangeListener(new AdsPageChangeListener());
    }

    private View createPointView(Context context)
    {
        View convertView = null;
        // setSelectedPoint makes the same test, so points built here as ImageViews are cast back
        // to ImageView there, as long as the resource ids did not change in between.
        if (mPointDefaultResId > 0 && mPointSelectedResId > 0)
        {
            ImageView iv = new ImageView(context);
            convertView = iv;
            // Every new point starts with the selected image; initPointLayout then resets all of
            // them through setSelectedPoint(0).
            iv.setImageResource(mPointSelectedResId);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 5 on each side, not scaled by density.
            pointParams.leftMargin = 5;
            pointParams.rightMargin = 5;
            iv.setLayoutParams(pointParams);
        }
        else
        {
            View point = new View(context);
            convertView = point;
            // The selector drawable shows its selected look through setSelected in
            // setSelectedPoint.
            convertView.setBackgroundResource(R.drawable.weibo_selector_abs_shape_point);
            LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.weibo_ads_point_size),
                    (int) context.getResources().getDimension(R.dimen.weibo_ads_point_size));
            pointParams.leftMargin = 5;
            pointParams.rightMargin = 5;
            convertView.setLayoutParams(pointParams);
        }
        return convertView;
    }

    private void initPointLayout(int amount)
    {
        // Old points are removed first, so the count always equals amount; an amount of 0 leaves
        // the container empty.
        mPointsContainerLl.removeAllViews();
        for (int i = 0; i < amount; i++)
        {
            mPointsContainerLl.addView(createPointView(getContext()));
        }
        setSelectedPoint(0);
    }

    private void setSelectedPoint(int selectedPosition)
    {
        if (mPointDefaultResId > 0 && mPointSelectedResId > 0)
        {
            for (int i = 0; i < mPointsContainerLl.getChildCount(); i++)
            {
                ImageView iv = (ImageView) mPointsContainerLl.getChildAt(i);
                iv.setImageResource(selectedPosition == i ? mPointSelectedResId : mPointDefaultResId);
            }
        }
        else
        {
            for (int i = 0; i < mPointsContainerLl.getChildCount(); i++)
            {
                View point = mPointsContainerLl.getChildAt(i);
                point.setSelected(selectedPosition == i);
            }
        }
    }

    public void startTimer()
    {
        // Each call makes a new single-thread executor whose first tick comes one full interval
        // later, followed by one tick per interval.
        mSchedule = Executors.newSingleThreadScheduledExecutor();
        mSchedule.scheduleAtFixedRate(new AdsAutoScrollTask(), mTimeInterval, mTimeInterval, TimeUnit.SECONDS);
    }

    public void stopTimer()
    {
        if (mSchedule != null)
        {
            // The field keeps pointing at the shut-down executor until the next startTimer
            // replaces it.
            mSchedule.shutdown();
        }
        mHandler.removeMessages(MSG_FOR_CANCEL);
    }

    private class AdsAutoScrollTask implements Runnable
    {
        @Override
        public void run()
        {
            synchronized (mAdsPager)
            {
                if (mAdInfos.size() > 0)
                {
                    // Wraps past the end: with 3 ads, position 2 becomes (2 + 1) % 3 = 0, so the
                    // pager returns to the first ad. An empty list skips the tick, which also
                    // avoids a modulo by zero.
                    mCurrentPosition = (mCurrentPosition + 1) % mAdInfos.size();
                    // The pager is only touched on the handler's thread; the message carries no
                    // data, so the handler reads mCurrentPosition as it stands when the message is
                    // handled.
                    mHandler.obtainMessage(MSG_FOR_CANCEL).sendToTarget();
                }
            }
        }
    }

    private class AdsPageChangeListener implements ViewPager.OnPageChangeListener
    {
        /**
         * True from a settle until the next drag; an idle state reached while it is false means
         * the last drag moved to no new page.
         */
        private boolean mIsSettling;

        @Override
        public void onPageSelected(int position)
        {
            synchronized (mAdsPager)
            {
                mCurrentPosition = position;
            }
            if (mIsToShowPoints)
            {
                setSelectedPoint(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
            switch (state)
            {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Wrap-around on a drag past either end: idle at the last page with no settle
                    // jumps to the first page, and idle at the first page asks for index
                    // getCount(), which ViewPager clamps to the last page. With one ad the first
                    // test matches, so the pager stays at 0.
                    if (mCurrentPosition == mAdsAdapter.getCount() - 1 && !mIsSettling)
                    {
                        mAdsPager.setCurrentItem(0);
                    }
                    else if (mCurrentPosition == 0 && !mIsSettling)
                    {
                        mAdsPager.setCurrentItem(mAdsAdapter.getCount());
                    }
                    // Resumes auto-scrolling only after a drag, and only once per drag.
                    if (mIsToSwitchTimer)
                    {
                        startTimer();
                        mIsToSwitchTimer = false;
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    mIsSettling = false;
                    // A drag pauses auto-scrolling, so a tick cannot pull the page away from under
                    // the user's finger.
                    mIsToSwitchTimer = true;
                    stopTimer();
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    mIsSettling = true;
                    break;

                default:
                    break;
            }
        }
    }

    private class AdsPagerAdapter extends PagerAdapter implements OnClickListener
    {
        @Override
        public int getCount()
        {
            return mAdInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Every page is made again after setHotWbTopInfo, so no page keeps an old ad's image
            // or URL.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imgv = new ImageView(container.getContext());
            imgv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image URL comes from the ad's dentry id at the 320 size; ImageLoader fills the
            // view asynchronously using the weibo cache options.
            String imageUrl = CsManager.getDownCsUrlByRangeDen(mAdInfos.get(position).getDentryId(), CsManager.CS_FILE_SIZE.SIZE_320);
            ImageLoader.getInstance().displayImage(imageUrl, imgv, GlobalSetting.getWeiboCacheOpt());
            // The ad's target URL is stored as the view's tag, so one shared click handler serves
            // every page.
            imgv.setTag(mAdInfos.get(position).getUrl());
            imgv.setOnClickListener(this);
            container.addView(imgv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imgv;
        }

        @Override
        public void onClick(View v)
        {
            if (mOnAdsItemClickListener != null)
            {
                // Reads back the URL stored as the tag in instantiateItem.
                mOnAdsItemClickListener.onclick((String) v.getTag());
            }
        }
    }
}
