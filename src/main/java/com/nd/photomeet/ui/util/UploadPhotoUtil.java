/*
 * Uploads a local photo to the content service as "<uid>.jpg" under a path for that user. The
 * session UUID and upload path are fetched once from MeetOperatorImpl and stored through
 * PreferenceUtil under keys prefixed with the user id. Later uploads reuse the stored values.
 * Without network it shows a toast and returns without calling the listener.
 */
package com.nd.photomeet.ui.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.sdk.MeetOperatorImpl;
import com.nd.photomeet.sdk.entity.Session;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.content.model.ExtendUploadData;
import com.nd.smartcan.datatransfer.listener.IDataProcessListener;
import com.nd.smartcan.datatransfer.utils.EvnUtils;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.UUID;

/**
 * 上传Photo到CS中的帮助类
 *
 */
public class UploadPhotoUtil {

  private static final String TAG = "UploadPhotoUtil";

  public static void uploadPhoto(Context pContext, String pLocalUrl, IDataProcessListener pListener)
    throws DaoException, IllegalStateException {

    if (!EvnUtils.isNetworkAvailable(pContext)) {
      ToastUtil.getInstance(pContext).toast(R.string.photomeet_no_network);
      return;
    }

    final long uid = PhotoMeetComponent.getUserId();
    String strFileName = String.valueOf(uid) + ".jpg";

    // An empty value means no session is stored yet for this user on this device.
    String strUuid = PreferenceUtil.read(pContext, uid + "_photo_meet_session", "");
    Log.d(TAG, "uploadPhoto uuid is " + strUuid);

    if (TextUtils.isEmpty(strUuid)) {
      // 1. 调用接口获取session和path
      MeetOperatorImpl meetOper = new MeetOperatorImpl();
      Session sessionInfo = meetOper.getSessionInfo();
      // Both values are stored before the upload step reads them back from preferences.
      PreferenceUtil.write(pContext, uid + "_photo_meet_session", sessionInfo.getSession());
      PreferenceUtil.write(pContext, uid + "_photo_meet_path", sessionInfo.getPath());
    }
    // 2. 上传
    Dentry dentry = new Dentry.DentryBuilder()
      .setName(strFileName)
      .setScope(1)
      .setPath(PreferenceUtil.read(pContext, uid + "_photo_meet_path", ""))
      .build();
    ExtendUploadData extendUploadData = new ExtendUploadData();
    extendUploadData.setExpireDays(0);
    // UUID.fromString throws IllegalArgumentException if the stored session is not in UUID form.
    dentry.upload(pLocalUrl, extendUploadData, pContext, UUID.fromString(PreferenceUtil.read(pContext, uid + "_photo_meet_session", "")),
                  pListener);
  }
}
