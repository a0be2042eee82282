/*
 * Holds four prebuilt Universal Image Loader display option sets that callers pass to ImageLoader
 * when showing portraits, album folders and photos. Each set names placeholder drawables for the
 * loading, empty-URI and failure states and turns on both memory and disk caching. All four are
 * built once at class initialization and shared as constants.
 */
package com.nd.photomeet.ui.util;

import android.graphics.Bitmap;

import com.nd.photomeet.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Only CIRCLE_PORTRAIT_OPTIONS resets the view before loading and keeps the library's default
 * bitmap config. The other three decode as RGB_565, which uses two bytes per pixel with no alpha
 * channel, half the memory of ARGB_8888.
 */
public class ImageLoaderUtil {

  /** 圆角图标默认的显示 */
  public static final DisplayImageOptions CIRCLE_PORTRAIT_OPTIONS = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.meet_mine_picture_default)
    .showImageForEmptyUri(R.drawable.meet_mine_picture_default)
    .showImageOnFail(R.drawable.meet_mine_picture_default)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .resetViewBeforeLoading(true)
    .build();

  /** 万人迷中加载的显示图片 */
  public static final DisplayImageOptions WE_MEET_PORTRAIT_OPTIONS = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.meet_succeed_picture_default)
    .showImageOnLoading(R.drawable.photomeet_loading_image_bg)
    .showImageOnFail(R.drawable.meet_succeed_picture_failure)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();

  /** 选择相册列表中 */
  public static final DisplayImageOptions CHOOSE_FOLDER_OPTIONS = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.meet_succeed_picture_default)
    .showImageOnLoading(R.drawable.meet_succeed_picture_default)
    .showImageOnFail(R.drawable.meet_succeed_picture_failure)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();

  /** 我的模块中方形图显示  */
  public static final DisplayImageOptions MY_MEET_PORTRAIT_OPTIONS = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.meet_succeed_picture_failure)
    .showImageOnLoading(R.drawable.photomeet_loading_image_bg)
    .showImageOnFail(R.drawable.meet_succeed_picture_failure)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
}
