/*
 * Picks video files by narrowing a list of VideoFileItem entries through the base class's quality,
 * type and size steps. The quality step keeps the items at the requested level. If there are none,
 * it takes the nearest lower level that has any, and after that the nearest higher level up to 4.
 * The type step either keeps only items of a fixed type or, when no type is given, reorders the
 * whole list so the current video engine's preferred format comes first. The size step passes the
 * list through unchanged.
 */
package com.nd.hy.android.platform.course.view.download;

import android.util.Log;

import com.nd.hy.android.platform.course.data.model.VideoFileItem;
import com.nd.hy.android.video.engine.VideoEngineManager;
import com.nd.hy.android.video.engine.model.EngineType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class VideoAnalyzer extends AbsResourceAnalyzer<VideoFileItem> {

    private final static String TAG = VideoAnalyzer.class.getSimpleName();
    /**
     * Requested quality level. The fallback search in filterQuality steps no lower than 0 and no
     * higher than 4.
     */
    private int mQuality;
    /**
     * Exact file type to keep. A null value switches filterType from filtering to engine-based
     * ordering.
     */
    private String mType;

    public VideoAnalyzer(String type) {
        // Defaults the requested quality to 0, so filterQuality looks for level 0 first and can
        // then only search upward.
        this(0, type);
    }

    public VideoAnalyzer(int quality, String type) {
        this.mQuality = quality;
        this.mType = type;
    }

    @Override
    List<VideoFileItem> filterQuality(List<VideoFileItem> list) {
        List<VideoFileItem> results = new ArrayList<VideoFileItem>();
        int tempQuality;
        for (VideoFileItem videoFileItem : list) {
            if (videoFileItem.getQuality() == mQuality) {
                results.add(videoFileItem);
            }
        }

        // Fallback when nothing matches exactly, with the downward search tried first. Example:
        // mQuality 2 with items at levels 0 and 3 checks level 1 (none), then level 0, and returns
        // the level 0 items. Level 3 is never reached.
        if (results.isEmpty()) {
            // 向小的方向查找
            tempQuality = mQuality;
            // Skipped at level 0, since there is nothing lower to try.
            if (tempQuality > 0) {
                do {
                    tempQuality--;

                    // Ends the downward search once level 0 has been checked without a match.
                    if (tempQuality < 0) {
                        break;
                    }

                    for (VideoFileItem videoFileItem : list) {
                        if (videoFileItem.getQuality() == tempQuality) {
                            results.add(videoFileItem);
                        }
                    }

                } while (results.isEmpty());
            }

            // 向大的方向查找
            if (results.isEmpty()) {
                // Restarts from the requested level, not from where the downward search stopped.
                tempQuality = mQuality;
                do {
                    tempQuality++;
                    // Level 4 is the upper bound. If no level from the request up to 4 has items,
                    // the empty list is returned.
                    if (tempQuality > 4) {
                        break;
                    }
                    for (VideoFileItem videoFileItem : list) {
                        if (videoFileItem.getQuality() == tempQuality) {
                            results.add(videoFileItem);
                        }
                    }

                } while (results.isEmpty());
            }
        }

        Log.d(TAG, "filterQuality result size = " + results.size());
        return results;
    }

    @Override
    List<VideoFileItem> filterType(List<VideoFileItem> list) {

        List<VideoFileItem> results;

        if (mType != null) {
            results = new ArrayList<VideoFileItem>();
            for (VideoFileItem videoFileItem : list) {
                // Case-sensitive exact match on the type string.
                if (videoFileItem.getType().equals(mType)) {
                    results.add(videoFileItem);
                }
            }
            Log.d(TAG, "filterType result size = " + results.size());
            return results;
        } else {

            final String lowType;
            final String middleType;
            final String highType;

            // The ORIGINAL engine favours mp4 and ranks f4v lowest; any other engine reverses
            // those two. mp3 sits in the middle in both cases.
            EngineType engineType = VideoEngineManager.getEngineType();
            if (engineType == EngineType.ORIGINAL) {
                highType = "mp4";
                middleType = "mp3";
                lowType = "f4v";
            } else {
                highType = "f4v";
                middleType = "mp3";
                lowType = "mp4";
            }
            // Sorts the caller's list in place and returns that same list, so no item is dropped
            // on this path. Returning 1 places lhs after rhs, which puts the high type ahead of
            // mp3 and mp3 ahead of the low type.
            Collections.sort(list, new Comparator<VideoFileItem>() {
                @Override
                public int compare(VideoFileItem lhs, VideoFileItem rhs) {

                    if (lhs.getType().equals(lowType)) {
                        if (!rhs.getType().equals(lowType)) {
                            return 1;
                        }
                    } else if (lhs.getType().equals(middleType)) {
                        if (!(rhs.getType().equals(lowType) || rhs.getType().equals(middleType))) {
                            return 1;
                        }
                    } else if (!(lhs.getType().equals(highType)) && rhs.getType().equals(highType)) {
                        return 1;
                    }

                    // Equal types compare as 0; otherwise lhs is placed first.
                    return lhs.getType().equals(rhs.getType()) ? 0 : -1;
                }
            });

            results = list;
        }

        return results;
    }

    @Override
    List<VideoFileItem> filterSize(List<VideoFileItem> list) {
        // No size rule applies; the list from the type step is returned unchanged.
        return list;
    }
}
