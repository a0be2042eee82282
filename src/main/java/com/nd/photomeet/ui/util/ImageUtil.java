package com.nd.photomeet.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.nd.photomeet.R;
import com.nd.smartcan.content.CsManager;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.HashMap;

public class ImageUtil {
  private static final String TAG = "ImageUtil";
  /**
   * Passed to the configuration so disk-cache file names come from the hash code of each image
   * URI.
   */
  private static HashCodeFileNameGenerator sHashCodeFileNameGenerator = new HashCodeFileNameGenerator();

  /**
   * Stays null until the first checkConfig call, and a non-null value means ImageLoader.init has
   * already run.
   */
  private static ImageLoaderConfiguration mConfiguration;
  private static DisplayImageOptions mLoadImageOptions;
  /**
   * Built by getDisplayImageOptions. checkConfig also passes whatever this holds at that moment as
   * the configuration's default options.
   */
  private static DisplayImageOptions mDisplayImageOptions;
  /**
   * Built on the first three-argument displayFromSDCard call, with decoding options sized from the
   * file shown in that call.
   */
  private static DisplayImageOptions mAlbumDisplayImageOptions;

  /**
   * Constant of the small, middle and large pic sizes
   *
   */
  public enum ImageSize {
    /** 80px */
    SIZE_80(80),
    /** 120px */
    SIZE_120(120),
    /** 160px */
    SIZE_160(160),
    /** 240px */
    SIZE_240(240),
    /** 320px */
    SIZE_320(320),
    /** 480px */
    SIZE_480(480),
    /** 640px */
    SIZE_640(640),
    /** 960px */
    SIZE_960(960);

    private int value;

    ImageSize(int pValue) {
      value = pValue;
    }

    /**
     * Returns the pixel size as decimal text, so SIZE_240 gives "240".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * check the configuration of the image loader
   *
   * @param pContext
   */
  private static void checkConfig(Context pContext) {
    // Only the first caller's application context is used, and later calls skip the whole block.
    if (mConfiguration == null) {
      // Thread priority works out to 3 (NORM_PRIORITY 5 minus 2). The disk cache is capped at 64
      // MiB (67,108,864 bytes) and the memory LRU cache at 4 MiB. LIFO processing loads the most
      // recently requested images first.
      mConfiguration = new ImageLoaderConfiguration.Builder(pContext.getApplicationContext())
        .defaultDisplayImageOptions(mDisplayImageOptions)
        .threadPriority(Thread.NORM_PRIORITY - 2)
          .discCacheFileNameGenerator(sHashCodeFileNameGenerator)
        .discCacheSize(64 * 1024 * 1024)// 最多64M
        .memoryCache(new LRULimitedMemoryCache(4 * 1024 * 1024))
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
      ImageLoader.getInstance().init(mConfiguration);
    }
  }

  /**
   * Load the Image by the url
   *
   * @param pContext
   * @param pImageView
   * @param pUrl
   * @param pListener
   */
  public static void loadImageByUrl(Context pContext, ImageView pImageView, String pUrl, ImageLoadingListener pListener) {
    checkConfig(pContext);
    // Uses the shared lazily built options, so these loads show the loading and failure
    // placeholders defined in getDisplayImageOptions.
    ImageLoader.getInstance().displayImage(pUrl, pImageView, getDisplayImageOptions(pContext), pListener);
  }

  /**
   * Load the Image by the url
   *
   * @param pContext
   * @param pImageView
   * @param pUrl
   * @param pOptions
   */
  public static void loadImageByUrl(Context pContext, ImageView pImageView, String pUrl, DisplayImageOptions pOptions) {
    checkConfig(pContext);
    ImageLoader.getInstance().displayImage(pUrl, pImageView, pOptions);
  }

  /**
   * Load the Image by the url
   *
   * @param pContext
   * @param pImageView
   * @param pUrl
   * @param pOptions
   * @param pListener
   */
  public static void loadImageByUrl(Context pContext, ImageView pImageView, String pUrl, DisplayImageOptions pOptions, ImageLoadingListener pListener) {
    checkConfig(pContext);
    ImageLoader.getInstance().displayImage(pUrl, pImageView, pOptions, pListener);
  }

  /**
   * 传入dentryId {@param pDentryId} 和指定的图像大小{@param pSize}显示图像
   *
   * @param pContext
   * @param pImageView
   * @param pDentryId
   * @param pSize
   */
  public static void loadImageByDentryId(Context pContext, ImageView pImageView, String pDentryId, CsManager.CS_FILE_SIZE pSize) {
    checkConfig(pContext);
    // CsManager turns the dentry id and requested size into the download URL. The resolved URL is
    // logged before loading.
    String strUrl = CsManager.getDownCsUrlByRangeDen(pDentryId, pSize);
    Log.d(TAG, "url is " + strUrl);

    ImageLoader.getInstance().displayImage(strUrl, pImageView, getDisplayImageOptions(pContext), null);
  }

  /** 传入dentryId 显示默认大小的图像 */
  public static void loadImageByDentryId(Context pContext, ImageView pImageView, String pDentryId) {
    // Defaults the size to CsManager.CS_FILE_SIZE.SIZE_80.
    loadImageByDentryId(pContext, pImageView, pDentryId, CsManager.CS_FILE_SIZE.SIZE_80);
  }

  /**
   * 传入dentryId {@param pDentryId} 和指定的显示选项{@param pOptions}加载图像
   *
   * @param pContext
   * @param pImageView
   * @param pDentryId
   * @param pOptions
   */
  public static void loadImageByDentryId(Context pContext, ImageView pImageView, String pDentryId, DisplayImageOptions pOptions) {
    checkConfig(pContext);
    // Uses the single-argument CsManager overload, so no size is passed for this URL.
    String strUrl = CsManager.getDownCsUrlByRangeDen(pDentryId);
    Log.d(TAG, "url is " + strUrl);
    ImageLoader.getInstance().displayImage(strUrl, pImageView, pOptions, null);
  }

  /**
   * 传入dentryId {@param pDentryId} 和指定的显示选项{@param pOptions}加载图像
   *
   * @param pContext
   * @param pImageView
   * @param pDentryId
   * @param pOptions
   * @param pListener
   */
  public static void loadImageByDentryId(Context pContext, ImageView pImageView, String pDentryId, DisplayImageOptions pOptions, ImageLoadingListener pListener) {
    checkConfig(pContext);
    String strUrl = CsManager.getDownCsUrlByRangeDen(pDentryId);
    Log.d(TAG, "url is " + strUrl);
    ImageLoader.getInstance().displayImage(strUrl, pImageView, pOptions, pListener);
  }

  /**
   * 从sdcard中显示
   *
   * @param pContext
   * @param pUri
   * @param pImageView
   */
  public static void displayFromSDCard(Context pContext, String pUri, ImageView pImageView) {

    checkConfig(pContext);
    // Runs only on the first call. The decoding options it computes from this first file's
    // dimensions are reused for every later file shown through this overload.
    if (mAlbumDisplayImageOptions == null) {
      int nScreenWidth = ScreenUtil.getScreenWidth(pContext);
      final BitmapFactory.Options options = new BitmapFactory.Options();
        // 首先只将内容解码到options中
      options.inJustDecodeBounds = true;
      // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and returns no
      // bitmap.
      BitmapFactory.decodeFile(pUri, options);
      // 如果成功加载大小，不再将其解码到内存中，计算 inSampleSize 值
      options.inPreferredConfig = Bitmap.Config.RGB_565;
      // The target edge is a third of the screen width. For a screen 1080 pixels wide that is 360,
      // and a 4000x3000 photo gets inSampleSize 8, so it decodes to about 500x375.
      options.inSampleSize = UiUtil.calculateInSampleSize(options, nScreenWidth / 3, nScreenWidth / 3);
        // 完全解码图片
      options.inJustDecodeBounds = false;

      mAlbumDisplayImageOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.meet_succeed_picture_default)
        .showImageOnLoading(R.drawable.meet_succeed_picture_default)
        .showImageOnFail(R.drawable.meet_succeed_picture_failure)
        .decodingOptions(options)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    }

    ImageLoader.getInstance().displayImage("file://" + pUri, pImageView, mAlbumDisplayImageOptions);
  }

  public static void displayFromSDCard(Context pContext, String pUri, ImageView pImageView, DisplayImageOptions pDisplayImageOptions) {
    checkConfig(pContext);
    ImageLoader.getInstance().displayImage("file://" + pUri, pImageView, pDisplayImageOptions);
  }

  public static void displayFromSDCard(Context pContext, String pUri, ImageView pImageView, DisplayImageOptions pDisplayImageOptions, ImageLoadingListener pImageLoadingListener) {
    checkConfig(pContext);
    ImageLoader.getInstance().displayImage("file://" + pUri, pImageView, pDisplayImageOptions, pImageLoadingListener);
  }

  /**
   * Get display options
   *
   * @param pContext
   * @return
   */
  private static DisplayImageOptions getDisplayImageOptions(Context pContext) {
    // Built lazily once.
    if (mDisplayImageOptions == null) {
      // Built only once and then returned on every later call. Unlike the album options, no
      // empty-URI image is set here.
      mDisplayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageOnLoading(R.drawable.photomeet_loading_image_bg)
        .showImageOnFail(R.drawable.meet_succeed_picture_failure)// 设置图片下载失败的显示图片
          .build();
    }
    return mDisplayImageOptions;
  }

  private static HashMap getHttpHashMap() {
    HashMap<String, String> httpHeaders = new HashMap<String, String>();
    httpHeaders.put("range", "");
    return httpHeaders;
  }

  /**
   * 获取手机屏幕信息，根据手机屏幕信息进行像素转换
   *
   * @param pContext
   * @param pDipValue
   * @return
   */
  public static int dip2px(Context pContext, float pDipValue) {
    // Density is the display scale factor, for example 2.0 on an xhdpi screen.
    float fScale = pContext.getResources().getDisplayMetrics().density;
    // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10.3 dp × 2.0 =
    // 20.6, plus 0.5 is 21.1, which gives 21.
    return (int)(pDipValue * fScale + 0.5f);
  }
}
