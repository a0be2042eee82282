/*
 * Displays album photos full screen in a PhotoViewPager, starting at the position passed in the
 * intent. Each intent entry is a JSON string holding a dentry id and a scope. getUrlList turns
 * each entry into a download URL and records which dentry id produced it. When the owner deletes a
 * photo, the pager hands back that URL. onDelete looks up the dentry id, calls the album service
 * on a worker thread, updates the view on the UI thread, and broadcasts the deleted id.
 */
package com.nd.android.module.album.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nd.android.album.AlbumManager;
import com.nd.android.module.album.R;
import com.nd.android.module.album.util.CommUtil;
import com.nd.android.module.album.util.SessionHolder;
import com.nd.android.module.album.util.ToastUtils;
import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;
import com.nd.commonResource.activity.SocialBaseCompatActivity;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 相册图片查看详情页
 * 
 */
public class PhotoViewerActivity extends SocialBaseCompatActivity implements
		PhotoViewPager.OnDeleteListener {
	PhotoViewPager photoViewPager;
	//保存图片url与dentry_id对应关系的Map,key为图片url，用于删除动作(调删除接口)
	private Map<String, String> dentryIdByUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab_activity_photo_viewer);
		photoViewPager = (PhotoViewPager) findViewById(R.id.ab_photoview_pager);
		int pos = getIntent().getIntExtra("key_photo_position", 0);
		// Missing extras default to position 0 and not-owner, which hides deletion.
		boolean isOwner=getIntent().getBooleanExtra("key_is_owner", false);//true--是自己的相册,false--不是自己的相册
		//设置本人相册，删除权限有效
		if(isOwner){
			photoViewPager.setBtnDeleteVisibility(true);
			photoViewPager.setOnDeleteClickListener(PhotoViewerActivity.this);
        } else {
			photoViewPager.setBtnDeleteVisibility(false);
		}
		ArrayList<String> list = getIntent().getStringArrayListExtra("key_photo_uri_list");//传入所有图片的json信息(dentry_id、scope)
        //转换为url，未认证且是自己的相册时需要在url后边拼session
        ArrayList<String> urlList = getUrlList(list, isOwner); 
        photoViewPager.init(urlList, pos);
    }
	
	/**
	 * Entries whose JSON fails to parse or lacks either key are skipped after printing the trace,
	 * so the result can be shorter than the input list.
	 */
	private ArrayList<String> getUrlList(ArrayList<String> list, boolean isOwner) {
		dentryIdByUrl = new HashMap<>(list.size());
		ArrayList<String> urls = new ArrayList<>(list.size());
		for (int i = 0; i < list.size(); i++) {
			String thumb = list.get(i);
			try {
				JSONObject jo = new JSONObject(thumb);
				String dentryId = jo.getString("key_photo_dentry_id");
				int scope = jo.getInt("key_scope");
				String url = CsManager.getDownCsUrlByRangeDen(dentryId,
						CsManager.CS_FILE_SIZE.SIZE_960);
				// A scope of 0 on the owner's own album appends the current session as a query
				// parameter. The code assumes the URL already contains a query string, since it
				// adds "&" rather than "?".
				if (scope == 0 && isOwner) {
					url = url + "&session="
							+ SessionHolder.getInstance().getSession();// 如果未认证且是自己的相册，加上session
                }
				urls.add(url);
				// Two entries producing the same URL leave only the later dentry id in the map.
				dentryIdByUrl.put(url, dentryId); // 保存url对应的dentry_id
            } catch (Exception e) {
				e.printStackTrace();
			}
		}
		return urls;
    }
	
	@Override
	public void onDelete(final String url) {
		if (!CommUtil.judgeNetWorkStatus(this)) {
			Toast.makeText(this, getString(R.string.ab_network_error),
					Toast.LENGTH_SHORT).show();
        } else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The URL must be one produced by getUrlList; the lookup depends on exact
						// string equality.
						String dentryId = dentryIdByUrl.get(url);
						String session = SessionHolder.getInstance()
								.getSession();
						AlbumManager.getInstance().getAlbumService()
								.deletePhoto(dentryId, session);
						runOnUiThread(new Runnable() { // 删除成功
									@Override
									public void run() {
                                        photoViewPager.removePictureFromView(url);
										ToastUtils
												.display(PhotoViewerActivity.this,
                                                        getString(R.string.ab_delete_succ));
                                    }
								});
                        // Sent from the worker thread after the UI update is queued, carrying the
                        // deleted dentry id so other screens can drop the photo.
                        Intent intent = new Intent("action_ablum_photo_delete_succ");
						intent.putExtra("key_photo_dentry_id", dentryId);
						sendBroadcast(intent);
					} catch (DaoException e) {
						e.printStackTrace();
						// Any DaoException from the delete clears the stored session before the
						// failure toast is shown.
						SessionHolder.getInstance().clearSession();
						runOnUiThread(new Runnable() { // 删除失败
									@Override
									public void run() {
                                        ToastUtils.display(PhotoViewerActivity.this,
                                                getString(R.string.ab_delete_faild));
                                    }
								});
                    }
                }
			}).start();
        }
	}
}
