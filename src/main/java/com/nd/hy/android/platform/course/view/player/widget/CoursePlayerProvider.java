/*
 * Builds the concrete player for one course resource and reports which resource types have a
 * player. newPlayer picks the class from the resource type and the offline flag, and
 * isSupportFloat and readerFitWidth only reach the online video and document players. isSupport
 * returns true for exactly the four types that newPlayer builds a player for.
 */
package com.nd.hy.android.platform.course.view.player.widget;

import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.ICoursePlayerContainer;
import com.nd.hy.android.platform.course.view.player.base.AbsPlayer;
import com.nd.hy.android.platform.course.view.player.exercise.ExercisePlayer;
import com.nd.hy.android.platform.course.view.player.reader.OfflineReaderPlayer;
import com.nd.hy.android.platform.course.view.player.reader.SimpleReaderPlayer;
import com.nd.hy.android.platform.course.view.player.video.OfflineVideoPlayer;
import com.nd.hy.android.platform.course.view.player.video.SimpleVideoPlayer;

/**
 * 播放器提供者
 */
public class CoursePlayerProvider {

    /**
     * 创建播放器
     *
     * @param delegate       视图提供者
     * @param coursePlayer   {@link CoursePlayer}实例
     * @param type           {@link ResourceType}
     * @param isOffline      是否是离线
     * @param isSupportFloat 是否支持浮层
     * @param readerFitWidth 文档阅读器是否适应宽度
     * @return {@link AbsPlayer}实例
     */
    public static AbsPlayer newPlayer(ICoursePlayerContainer delegate,
                                      CoursePlayer coursePlayer,
                                      ResourceType type,
                                      boolean isOffline,
                                      boolean isSupportFloat,
                                      boolean readerFitWidth)
    {
        // Any type outside the switch leaves this null, so callers get null rather than an
        // exception and can check isSupport first.
        AbsPlayer absPlayer = null;
        switch (type) {
            case VIDEO:
                // The offline video player gets no setCanMiniPlay call, so isSupportFloat has no
                // effect when isOffline is true.
                if (isOffline) {
                    absPlayer = new OfflineVideoPlayer(delegate, coursePlayer);
                } else {
                    SimpleVideoPlayer videoPlayer = new SimpleVideoPlayer(delegate, coursePlayer);
                    videoPlayer.setCanMiniPlay(isSupportFloat);
                    absPlayer = videoPlayer;
                }
                break;
            case DOCUMENT:
                // The offline reader takes neither readerFitWidth nor the mini-play flag, as only
                // the online reader is given them.
                if (isOffline) {
                    absPlayer = new OfflineReaderPlayer(delegate, coursePlayer);
                } else {
                    SimpleReaderPlayer readerPlayer = new SimpleReaderPlayer(delegate, coursePlayer, readerFitWidth);
                    readerPlayer.setCanMiniPlay(isSupportFloat);
                    absPlayer = readerPlayer;
                }
                break;
            // EXERCISE and PAPER share one player class, and the isOffline, isSupportFloat and
            // readerFitWidth flags are all ignored for them.
            case EXERCISE:
            case PAPER:
                absPlayer = new ExercisePlayer(delegate, coursePlayer);
                break;
            default:
                break;
        }
        return absPlayer;
    }

    /**
     * These are the same four cases that get a non-null player in newPlayer, so the two switches
     * must be changed together.
     */
    public static boolean isSupport(ResourceType resourceType) {
        switch (resourceType) {
            case DOCUMENT:
            case VIDEO:
            case EXERCISE:
            case PAPER:
                return true;
            default:
                return false;
        }
    }
}
