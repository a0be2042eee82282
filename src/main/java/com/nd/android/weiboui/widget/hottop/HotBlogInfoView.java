/*
 * Shows one hot top blog entry: the avatar of its first user, a title with an icon chosen by its
 * sec type, its glance count, and content in which each ${uid} placeholder becomes that user's
 * highlighted nickname. setHotWbTopInfo fills these views. The content is built by a background
 * task and cached on the info object, so binding the same info again reuses it. A click opens the
 * entry's component URL or else the hot weibo screen, reports the click to a listener, and can ask
 * the server to cancel the entry on a new thread.
 */
package com.nd.android.weiboui.widget.hottop;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.weibo.bean.hot.HotWbTopInfo;
import com.nd.android.weiboui.R;
import com.nd.android.weiboui.business.MicroblogManager;
import com.nd.android.weiboui.business.serviceExt.UserExt;
import com.nd.android.weiboui.task.WbAsyncTask;
import com.nd.android.weiboui.utils.common.NetWorkUtils;
import com.nd.android.weiboui.utils.weibo.WeiboActivityUtils;
import com.nd.commonResource.activity.WebViewActivity;
import com.nd.contentService.ContentServiceAvatarManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.weibo.GlobalSetting;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotBlogInfoView extends LinearLayout implements HotTopLayout.HotTopDataSet
{

    private View mAdBlogMarginView;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mReadTv;
    private HotWbTopInfo mHotWbTopInfo;
    private ImageView mAvatarIv;
    /**
     * Filled by setHotWeiboList with entries of top type 1 that have both a title and a URL.
     */
    private ArrayList<HotWbTopInfo> mHotWbs = new ArrayList<HotWbTopInfo>();
    /**
     * Off by default; when set, each click also sends cancelTopInfo for the shown entry.
     */
    private boolean mToNotifyServer;

    private View mBreakLineView;

    /**
     * Builds the highlighted content in its background step and caches it on the info it was
     * created for.
     */
    private class HighlightNameTask extends WbAsyncTask
    {
        /**
         * Resolved in onPreExecute, before the background step uses it for every name.
         */
        private int mHighlightColor;

        /** The info this task highlights; the view may show another one by the time it ends. */
        private final HotWbTopInfo mInfo = mHotWbTopInfo;

        public HighlightNameTask(Context context)
        {
            super(context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mHighlightColor = mContext.getResources().getColor(R.color.weibo_hot_blog_highlight);
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            // The single parameter is the content string passed in by setContent.
            return buildHighlightedContent((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            showHighlightedContent((SpannableStringBuilder)result);
        }

        protected SpannableStringBuilder buildHighlightedContent(String... params)
        {
            // Only params[0] is read; null or empty content returns null.
            String str = params[0];
            if (TextUtils.isEmpty(str))
            {
                return null;
            }
            else
            {
                // Matches "${", then the shortest run of non-space characters, then "}". For
                // example, "hi ${123} ok" has one match, "${123}", from index 3 to 9.
                Pattern pattern = Pattern.compile("\\$\\{\\S+?\\}");
                Matcher m = pattern.matcher(str);
                // Marks where plain text not yet copied begins: 0 at first, then the end of the
                // previous match.
                int end = 0;
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                while (m.find())
                {
                    int start = m.start();
                    int tempEnd = m.end();
                    if (end != tempEnd)
                    {
                        // Copies the plain text before this match; in the example that is "hi ",
                        // from 0 to 3.
                        ssb.append(str.substring(end, start));
                    }
                    end = tempEnd;

                    String uid = m.group();
                    // Strips "${" and "}", leaving "123"; this text must parse as a long, because
                    // it is used as a user id.
                    uid = uid.substring(2, uid.length() - 1);
                    String name = null;
                    // One user lookup per placeholder, run from doInBackground.
                    User user = UserExt.getUserFromUc(Long.parseLong(uid), false);
                    if (user != null)
                    {
                        name = UserExt.getNickName(user);
                    }
                    if (TextUtils.isEmpty(name))
                    {
                        // Falls back to the raw id when no user or nickname is found.
                        name = uid;
                    }
                    SpannableString ss = new SpannableString(name);
                    // Colors only this name; the surrounding text keeps the view's own color.
                    ss.setSpan(new ForegroundColorSpan(mHighlightColor), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.append(ss);
                }
                if (end != str.length())
                {
                    // Appends the tail after the last match, " ok" in the example. With no match
                    // at all, end is still 0, so the whole string is copied without highlighting.
                    ssb.append(str.substring(end, str.length()));
                }
                return ssb;
            }
        }

        /**
         * Caches the result on the task's info, so setContent can reuse it and skip the lookup when
         * the view is rebound, and shows it if the view still shows that info. A null result clears
         * the text and leaves nothing cached.
         */
        protected void showHighlightedContent(SpannableStringBuilder result)
        {
            super.onPostExecute(result);
            mInfo.setExtObject(result);
            if (mInfo == mHotWbTopInfo)
            {
                mContentTv.setText(result);
            }
        }
    }

    public HotBlogInfoView(Context context)
    {
        this(context, null);
    }

    public HotBlogInfoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HotBlogInfoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    public void setHotWbTopInfo(HotWbTopInfo hotWbTopInfo)
    {
        // A null info is ignored and the previous entry stays on screen.
        if (hotWbTopInfo != null)
        {
            mHotWbTopInfo = hotWbTopInfo;
            setAvatar();
            setHotWeiboTitle();
            setContent();
            // The glance count is inserted into the weibo_hot_blog_glance format string.
            mReadTv.setText(String.format(getContext().getString(R.string.weibo_hot_blog_glance), hotWbTopInfo.getGlanceNum()));
        }
    }

    public void setShowAdBlogMargin(boolean isToShow)
    {
        mAdBlogMarginView.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    public void setShowBreakLine(boolean isToShow)
    {
        mBreakLineView.setVisibility(isToShow ? View.VISIBLE : View.GONE);
    }

    private IOnHotBlogInfoItemClick mOnHotBlogItemClick;

    /** 热门点击事件 */
    public interface IOnHotBlogInfoItemClick
    {
        /** item点击事件 */
        public void onHotBlogInfoItemClick(HotWbTopInfo hotWbTopInfo);
    }

    public void setOnHotBlogInfoItemClick(IOnHotBlogInfoItemClick onHotBlogInfoItemClick)
    {
        mOnHotBlogItemClick = onHotBlogInfoItemClick;
    }

    /** 设置热门列表 */
    public void setHotWeiboList(ArrayList<HotWbTopInfo> hotWbTopInfoList)
    {
        if (hotWbTopInfoList != null)
        {
            mHotWbs.clear();
            for (HotWbTopInfo hotWbTopInfo : hotWbTopInfoList)
            {
                // Keeps only entries of top type 1 with a non-empty title and URL; a null list
                // leaves the previous list unchanged.
                if (!TextUtils.isEmpty(hotWbTopInfo.getTitle()) && !TextUtils.isEmpty(hotWbTopInfo.getUrl()) && hotWbTopInfo.getTopType() == 1)
                {
                    mHotWbs.add(hotWbTopInfo);
                }
            }
        }
    }

    /** 是否将点击状态通知给服务器 */
    public void setToNotifyServer(boolean toNotifyServer)
    {
        mToNotifyServer = toNotifyServer;
    }

    private void setAvatar()
    {
        // Only the first uid's avatar is shown, at the 120 size; a null or empty uid list shows
        // the default circle.
        if (mHotWbTopInfo.getUids() != null && !mHotWbTopInfo.getUids().isEmpty())
        {
            long uid = mHotWbTopInfo.getUids().get(0);
            ContentServiceAvatarManager.displayAvatar(uid, mAvatarIv, CsManager.CS_FILE_SIZE.SIZE_120);
        }
        else
        {
            mAvatarIv.setImageResource(R.drawable.contentservice_ic_circle_default);
        }
    }

    private void setContent()
    {
        SpannableStringBuilder ssb = null;
        // Reuses content that a finished task cached on this info. Otherwise a new task starts,
        // and its result is shown only if this view still shows the same info.
        if ((mHotWbTopInfo.getExtObject() != null) && (mHotWbTopInfo.getExtObject() instanceof SpannableStringBuilder))
        {
            ssb = (SpannableStringBuilder)mHotWbTopInfo.getExtObject();
        }
        if (ssb != null)
        {
            mContentTv.setText(ssb);
        }
        else
        {
            WbAsyncTask.executeOnExecutor(new HighlightNameTask(getContext()), new String[]{mHotWbTopInfo.getContent()});
        }
    }

    private void setHotWeiboTitle()
    {
        mTitleTv.setText(mHotWbTopInfo.getTitle());
        // 标题左边渲染图片
        int resDrawable;
        // The sec type picks the icon: 1 is week, 2 month, 3 quarter and 5 year; 0, 4 and any
        // other value use the "new" icon.
        switch (mHotWbTopInfo.getSecType())
        {
            case 2:
                resDrawable = R.drawable.social_hotweibo_icon_month;
                break;
            case 3:
                resDrawable = R.drawable.social_hotweibo_icon_quarter;
                break;
            case 5:
                resDrawable = R.drawable.social_hotweibo_icon_year;
                break;
            case 0:
                resDrawable = R.drawable.social_hotweibo_icon_new;
                break;
            case 1:
                resDrawable = R.drawable.social_hotweibo_icon_week;
                break;
            default:
                resDrawable = R.drawable.social_hotweibo_icon_new;
                break;
        }
        mTitleTv.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.weibo_hot_blog_margin_normal));
        // The icon goes on the left only, at its intrinsic size, separated from the text by the
        // normal margin.
        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(resDrawable, 0, 0, 0);

    }

    private void initView(Context context)
    {
        // Inflated into this layout, so the findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.weibo_view_hot_top_weibo, this, true);
        mAdBlogMarginView = findViewById(R.id.view_ad_blog_margin);
        mAvatarIv = (ImageView) findViewById(R.id.iv_hot_blog_avator);
        mTitleTv = (TextView) findViewById(R.id.tv_hot_blog_title);
        mContentTv = (TextView) findViewById(R.id.tv_hot_blog_content);
        mReadTv = (TextView) findViewById(R.id.tv_hot_blog_read);
        mBreakLineView = findViewById(R.id.view_break_line);
        setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Component URLs open directly; any other URL is not opened here, and the hot
                // weibo screen for the entry's sec type is shown instead.
                if (WebViewActivity.isValidCmpUrl(mHotWbTopInfo.getUrl()))
                {
                    AppFactory.instance().goPage(getContext(), mHotWbTopInfo.getUrl());
                }
                else
                {
                    WeiboActivityUtils.toHotWeiboActivity(getContext(), null, mHotWbTopInfo.getSecType());
                }

                if (mOnHotBlogItemClick != null)
                {
                    mOnHotBlogItemClick.onHotBlogInfoItemClick(mHotWbTopInfo);
                }

                // The server is told only when this is enabled and a network is present, on its
                // own thread; a DaoException is only printed.
                if (mToNotifyServer && NetWorkUtils.judgeNetWorkStatus(getContext()))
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
                                // Reads mHotWbTopInfo when the thread runs, not when the click
                                // happened.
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
    }
}
