package com.nd.android.weiboui.task;

import android.content.Context;
import android.widget.Toast;

import com.nd.android.cmtirt.bean.counter.CmtIrtObjectCounter;
import com.nd.android.weiboui.bean.MicroblogInfoExt;
import com.nd.android.weiboui.utils.weibo.BroadcastHelper;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.vm.ProtocolManager;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.weibo.UrlFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/**
 * Praises a microblog (act 0) or takes the praise back (act 1) as the signed-in user, at the weibo
 * service of the app's environment. The blog's counter then holds the service's answer; when the
 * service refuses, the counter goes back to what it was and the error shows.
 */
public class LikeAsyncTask extends WbAsyncTask {

    private final MicroblogInfoExt mInfo;
    private final int mAct;
    private final int mOldPraise;
    private final boolean mOldPraised;

    public LikeAsyncTask(MicroblogInfoExt info, int act, Context context) {
        super(context);
        mInfo = info;
        mAct = act;
        // the caller has already shown the change: this is the state before it
        mOldPraise = info.getObjectCount().getPraise() + (act == 0 ? -1 : 1);
        mOldPraised = act != 0;
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return new PraiseDao().praise(mInfo.getMid(), mAct == 0);
        } catch (DaoException | JSONException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        CmtIrtObjectCounter counter = mInfo.getObjectCount();
        if (result instanceof CmtIrtObjectCounter) {
            counter.setPraise(((CmtIrtObjectCounter) result).getPraise());
            counter.setPraised(((CmtIrtObjectCounter) result).isPraised());
        } else {
            counter.setPraise(mOldPraise);
            counter.setPraised(mOldPraised);
            BroadcastHelper.sendRefreshMicroblogLikeBroadcast(mContext, mInfo.getId(), mOldPraised);
            Toast.makeText(mContext, ((Exception) result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /** The praise calls of the weibo service: {base}microblogs/{mid}/praise, POST adds, DELETE takes back. */
    private static class PraiseDao extends RestDao<CmtIrtObjectCounter> {

        @Override
        protected String getResourceUri() {
            return "microblogs/${mid}/praise";
        }

        CmtIrtObjectCounter praise(long mid, boolean add) throws DaoException, JSONException {
            JSONObject config = new JSONObject().put("env", AppFactory.instance().getEnvironment("env"));
            String url = UrlFactory.getUrl(UrlFactory.MICROBLOG_DOMAIN, ProtocolManager.getEnvironment(config),
                    UrlFactory.MICROBLOG_VERSION) + getResourceUri();
            Map<String, Object> params = Collections.<String, Object>singletonMap("mid", mid);
            return add ? post(url, null, params, CmtIrtObjectCounter.class)
                    : delete(url, params, CmtIrtObjectCounter.class);
        }
    }
}
