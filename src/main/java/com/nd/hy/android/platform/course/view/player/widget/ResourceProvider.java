package com.nd.hy.android.platform.course.view.player.widget;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.VideoResource;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.download.DownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源提供者
 */
public class ResourceProvider implements Serializable {

    /**
     * Stays null for offline instances built from a DownloadTask.
     */
    private CourseDataLayer mDataLayer;
    private PlatformCourseInfo mPlatformCourseInfo;
    private PlatformResource mPlatformResource;
    private DownloadTask mDownloadTask;
    /**
     * Set to true only by the DownloadTask constructor. It decides where getDownloadTask() gets
     * its task.
     */
    boolean isOffline = false;

    /***
     * 构造ResourceProvider实例
     *
     * @param dataLayer          {@link CourseDataLayer}
     * @param platformCourseInfo {@link PlatformCourseInfo} 平台课程信息
     * @param platformResource   {@link PlatformResource}} 统一的资源
     */

    public ResourceProvider(CourseDataLayer dataLayer,
                            PlatformCourseInfo platformCourseInfo,
                            PlatformResource platformResource) {
        mDataLayer = dataLayer;
        mPlatformResource = platformResource;
        mPlatformCourseInfo = platformCourseInfo;
    }

    /**
     * 由 {@link DownloadTask} 构造离线的ResourceProvider实例
     *
     * @param downloadTask DownloadTask
     */
    public ResourceProvider(DownloadTask downloadTask) {
        isOffline = true;
        mDownloadTask = downloadTask;
        try {
            // Only the first repository is read. An empty list throws an unchecked exception,
            // which none of the catches below handle.
            ResourceRepository resourceRepository = mDownloadTask.getRepositories().get(0);
            String extraData = resourceRepository.getExtraData();
            // extraData must be a JSON object whose two keys each hold a JSON string of a
            // serialized object, e.g.
            // {"repoExtraDataPlatformCourseInfo":"{...}","repoExtraDataPlatformResource":"{...}"}.
            JSONObject jsonObject = new JSONObject(extraData);
            String platformCourseInfoStr = jsonObject.getString("repoExtraDataPlatformCourseInfo");
            mPlatformCourseInfo = DownloadHelper.getMapperInstance().readValue(platformCourseInfoStr, PlatformCourseInfo.class);

            String platformResourceStr = jsonObject.getString("repoExtraDataPlatformResource");
            mPlatformResource = DownloadHelper.getMapperInstance().readValue(platformResourceStr, PlatformResource.class);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取 {@link CourseDataLayer} 实例
     *
     * @return {@link CourseDataLayer}
     */
    public CourseDataLayer getDataLayer() {
        return mDataLayer;
    }

    /**
     * 获取 {@link PlatformCourseInfo} 实例
     *
     * @return {@link PlatformCourseInfo}
     */
    public PlatformCourseInfo getPlatformCourseInfo() {
        return mPlatformCourseInfo;
    }

    /**
     * 获取 {@link PlatformResource} 实例
     *
     * @return {@link PlatformResource}
     */
    public PlatformResource getPlatformResource() {
        return mPlatformResource;
    }

    /**
     * 获取 {@link DownloadTask} 实例
     *
     * @return DownloadTask
     */
    public DownloadTask getDownloadTask() {
        // Online instances look the task up on every call by resource type and id, so
        // mPlatformResource must be non-null.
        return isOffline() ? mDownloadTask : DownloadHelper.getDownloadTask(mPlatformResource.getType(), mPlatformResource.getResourceId());
    }

    /**
     * 是否离线观看
     *
     * @return boolean
     */
    public boolean isOffline() {
        return isOffline;
    }

    /**
     * 查询 {@link VideoResource}
     *
     * @return VideoResource
     */
    public VideoResource queryVideo() {
        return null;
    }

    /**
     * 查询Document
     *
     * @return DocumentResource
     */
    public DocumentResource queryDocument() {
        return null;
    }
}
