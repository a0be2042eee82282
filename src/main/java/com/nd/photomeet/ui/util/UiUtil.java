package com.nd.photomeet.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import com.nd.sdp.android.common.res.utils.CommonSkinUtils;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;

/**
 * Tools for UI
 */
@SuppressWarnings({
"deprecation",
"unused"
})
public class UiUtil {

  // A non-null skin drawable overrides the icon. Null means the skin has no override, so the plain
  // resource id is used.
  public static void setMenuItemIconFromSkin(MenuItem pItem, int pResId) {
    Drawable drawable = CommonSkinUtils.getDrawable(pResId);
    if (drawable != null) {
      pItem.setIcon(drawable);
    }
    else {
      pItem.setIcon(pResId);
    }
  }

  public static Drawable getDrawableCompat(ContextThemeWrapper pContext,
                                           @DrawableRes int pDrawable) {
    Drawable drawable = CommonSkinUtils.getDrawable(pDrawable);
    if (drawable == null) {
      // The theme-aware getDrawable exists from Lollipop on, and older versions use the deprecated
      // one-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        drawable = pContext.getResources().getDrawable(pDrawable, pContext.getTheme());
      }
      else {
        drawable = pContext.getResources().getDrawable(pDrawable);
      }
    }
    return drawable;
  }

  public static Drawable getDrawableAndSetupBoundsCompat(ContextThemeWrapper pContext,
                                                         @DrawableRes int pDrawable) {
    Drawable drawable = getDrawableCompat(pContext, pDrawable);
    // Bounds start out empty, so without this step the drawable would draw at zero size wherever
    // callers draw it directly. Setting them to its intrinsic width and height fixes that.
    drawable.setBounds(0,
                       0,
                       drawable.getIntrinsicWidth(),
                       drawable.getIntrinsicHeight());
    return drawable;
  }

  public static void setBackgroundCompat(View pView, Drawable pBackground) {
    if (pView != null) {
      // View.setBackground was added in Jelly Bean, and setBackgroundDrawable covers older
      // versions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        pView.setBackground(pBackground);
      }
      else {
        pView.setBackgroundDrawable(pBackground);
      }
    }
  }

  /**
   * 设置View的背景颜色
   * 
   * @param pView
   * @param pBackground
   */
  public static void setBackgroundCompat(View pView, @ColorRes int pBackground) {
    if (pView != null) {
      // The view's context must be a ContextThemeWrapper, such as an Activity, or this cast throws
      // ClassCastException.
      ContextThemeWrapper context = (ContextThemeWrapper) pView.getContext();
      int nColor = CommonSkinUtils.getColor(context, pBackground);
      // A value of 0 means "no skin color", so a skin color of fully transparent black also falls
      // back to the resource color.
      if (nColor == 0) {
        nColor = context.getResources().getColor(pBackground);
      }
      setBackgroundCompat(pView, new ColorDrawable(nColor));
    }
  }

  public static int getColor(ContextThemeWrapper pContext, @ColorRes int pColor) {
    int color = CommonSkinUtils.getColor(pColor);
    if (color == 0) {
      // The theme-aware getColor exists from Marshmallow on.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        color = pContext.getResources().getColor(pColor, pContext.getTheme());
      }
      else {
        color = pContext.getResources().getColor(pColor);
      }
    }
    return color;
  }

  /**
   * 判断是否有SD卡
   *
   * @return
   */
  public static boolean isExternalStorageAvailable() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * 将pId根据String.format格式化
   *
   * @param pContext
   * @param pId
   * @param objects
   * @return
   */
  public static String formatResourceString(Context pContext, int pId, Object... objects) {
    String stringFromRes = pContext.getResources().getString(pId);
    // An empty resource string returns null instead of going through String.format.
    if (TextUtils.isEmpty(stringFromRes))
      return null;
    return String.format(stringFromRes, objects);
  }

  /**
   * 创建以时间戳命名的jpg文件
   *
   * @param pContext
   * @return
   */
  public static File createFile(Context pContext) {
    File file = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      // The file name is the current time in milliseconds, so two calls in the same millisecond
      // get the same name. Only the File object is created here; nothing is written to disk.
      String strFileName = String.valueOf((new Date()).getTime());
      file = new File(Environment.getExternalStorageDirectory() + File.separator + strFileName
                       + ".jpg");
    }
    else {
      File cacheDir = pContext.getCacheDir();
      String strFileName = String.valueOf((new Date()).getTime());
      file = new File(cacheDir, strFileName + ".jpg");
    }
    return file;
  }

  /**
   * 根据存在URL格式的文件系统的数据，返回路径，否则返回为空
   *
   * @param pContext
   * @param pContent
   * @return
   */
  @SuppressWarnings("resource")
  public static String getRealPathFromUri(Context pContext, Uri pContent) {
    String realPath = "";
    if (null != pContent) {
      String scheme = pContent.getScheme();
      // A URI without a scheme is treated as a plain file path.
      if (scheme == null) {
        realPath = pContent.getPath();
      }
      else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
        realPath = pContent.getPath();
      }
      else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
        // For content URIs the MediaStore DATA column is queried. The result stays "" if the
        // cursor is null, has no rows or lacks the column.
        Cursor cursor = pContext.getContentResolver().query(pContent,
                                                            new String[] { Media.DATA },
                                                            null,
                                                            null,
                                                            null);
        if (null != cursor) {
          if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(Media.DATA);
            if (index > -1) {
              realPath = cursor.getString(index);
            }
          }
          cursor.close();
        }
      }
    }
    return realPath;
  }

  /** Get Disk Cache 路径 */
  public static File getDiskCacheDir(Context pContext, String pUniqueName) {
    String cachePath;
    // The external cache is used when storage is mounted or not removable and getExternalCacheDir
    // returns a directory; otherwise the internal cache is used.
    if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
        || !Environment.isExternalStorageRemovable()) && pContext.getExternalCacheDir() != null) {
      cachePath = pContext.getExternalCacheDir().getPath();
    }
    else {
      cachePath = pContext.getCacheDir().getPath();
    }
    return new File(cachePath + File.separator + pUniqueName);
  }

  /** 获取APP 的版本号 */
  public static int getAppVersion(Context pContext) {
    PackageInfo packageInfo;
    // Stays 1 if the package lookup throws NameNotFoundException.
    int versionCode = 1;
    try {
      packageInfo = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0);
      versionCode = packageInfo.versionCode;
    }
    catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionCode;
  }

  /**
   * 计算字符串的MD5值作为缓存键
   *
   * @param pKey
   * @return
   */
  public static String hashKeyForDisk(String pKey) {
    String cacheKey;
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      // getBytes uses the platform default charset, so the same key gives the same hash only under
      // the same charset.
      digest.update(pKey.getBytes());
      // MD5 yields 16 bytes, which become 32 lowercase hex characters.
      cacheKey = bytesToHexString(digest.digest());
    }
    catch (NoSuchAlgorithmException e) {
      // The fallback key is the decimal String.hashCode, which can be negative, for example
      // "-12345".
      cacheKey = String.valueOf(pKey.hashCode());
    }
    return cacheKey;
  }

  private static String bytesToHexString(byte[] pBytes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pBytes.length; i++) {
      // Masking with 0xFF maps a signed byte into 0..255, so -1 becomes 255, which is "ff".
      String hex = Integer.toHexString(0xFF & pBytes[i]);
      // Pads single-digit values so each byte takes two characters, for example 0x0a gives "0a".
      if (hex.length() == 1) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  /** 启动一个聊天界面 */
  public static void startChat(Context pContext, String pId) {
    // An empty id only logs an error, and no page is opened.
    if (TextUtils.isEmpty(pId)) {
      Logger.e("UiUtil", "userId is empty");
    }
    else {
      AppFactory.instance().goPage(pContext, "cmp://com.nd.social.im/chat?id=" + pId);
    }
  }

  /** 打开用户主页 */
  public static void toHomePage(Context pContext, String pId) {
    if (TextUtils.isEmpty(pId)) {
      Logger.e("UiUtil", "userId is empty");
    }
    else {
      AppFactory.instance().goPage(pContext, "cmp://com.nd.pbl.pblcomponent/others?uid=" + pId);
    }
  }

  public static String getPhoneLocale() {
    String strLanguage = Locale.getDefault().getLanguage();
    String strCountry = Locale.getDefault().getCountry();
    // The result looks like "zh-CN". If the locale has no country it ends with a bare dash, as in
    // "en-".
    return strLanguage + "-" + strCountry;
  }

  /** 进行图片的压缩 */
  public static int calculateInSampleSize(BitmapFactory.Options pOptions, int pReqWidth, int pReqHeight) {
    // 原始图片的大小
    final int nHeight = pOptions.outHeight;
    final int nWidth = pOptions.outWidth;
    int nInSampleSize = 1;
    // 计算最大的 inSampleSize 值，该值是一个取2 的幂的值且该值会使一个尺寸会大于请求的尺寸
    if (nHeight > pReqHeight || nWidth > pReqWidth) {
      // The loop compares half the image size, so it stops before the sample size would shrink an
      // edge to the request or below. For a 800x600 image and a 100x100 request, the halves are
      // 400x300 and the loop goes 1→2→4; at 4, 400/4 = 100 is not above 100, so it returns 4,
      // giving a 200x150 decode.
      final int nHalfHeight = nHeight / 2;
      final int nHalfWidth = nWidth / 2;
      // 计算最大的inSampleSize 值，该值是2 的幂也是使尺寸仍然大于请求尺寸的值。
      while ((nHalfWidth / nInSampleSize) > pReqWidth && (nHalfHeight / nInSampleSize) > pReqHeight) {
        nInSampleSize *= 2;
      }
    }
    // The result is a power of two, and it is 1 when the image already fits within the requested
    // size.
    return nInSampleSize;
  }

  public static boolean isInformDialogShow(Throwable pThrowable) {
    // Returns true only for a DaoException whose extra error info has the code
    // "MEETYOU/PHOTO_IS_REPORTED". A null throwable fails instanceof and returns false.
    if (pThrowable instanceof DaoException) {
      DaoException e = (DaoException) pThrowable;
      if (e.getExtraErrorInfo() != null) {
        if (e.getExtraErrorInfo().getCode().equals("MEETYOU/PHOTO_IS_REPORTED")) {
          return true;
        }
      }
    }
    return false;
  }
}
