/*
 * Shows one user's album in a toolbar screen that hosts AlbumDetailFragment, and decides from the
 * uid extra whether the signed-in user owns it. onCreate runs initView, which sets mIsOwner before
 * the options menu is built. The menu therefore offers the camera and gallery upload items only to
 * the owner. The title comes from the extras or from a user lookup on a worker thread. The
 * fragment gets the same extras and all forwarded activity results, and it reports loads back
 * through the refresh callbacks so a progress dialog can cover normal loads.
 */
package com.nd.android.module.album.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.nd.android.module.album.R;
import com.nd.android.module.album.fragment.AlbumDetailFragment;
import com.nd.android.module.album.fragment.BasePullToRefreshFragment;
import com.nd.android.module.album.util.CommUtil;
import com.nd.android.mycontact.common.UserHelper;
import com.nd.commonResource.activity.SocialBaseCompatActivity;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.frame.exception.DaoException;

/**
 * 相册详情Activity
 * 
 */
public class AlbumDetailActivity extends SocialBaseCompatActivity implements BasePullToRefreshFragment.OnRefreshListener {
	
    private AlbumDetailFragment albumDetailFragment;
    /**
     * Set once in initView; onCreateOptionsMenu and initTitleText both read it, so it must be
     * assigned before either runs.
     */
    private boolean mIsOwner;
    /**
     * Created only for NORMAL loads in onBeforeRefresh, so it stays null until the first such
     * load.
     */
    private ProgressDialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab_activity_album_detail);
		initView();
	}
	
	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// 设置返回按钮
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		// 设置菜单Item点击事件
		toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
		
        long curLoginUid = UCManager.getInstance().getCurrentUser().getUser()
                .getUid();
		String uidStr = getIntent().getStringExtra("uid");
		String name = getIntent().getStringExtra("nickname");
        
		// A missing or non-numeric uid extra falls back to the signed-in user's id, which makes
		// the screen the viewer's own album.
		long uid;
		if (CommUtil.isNumeric(uidStr)) {
			uid = Long.parseLong(uidStr);
        } else {
			uid = curLoginUid;
        }
        
		// 判断是否是自己的相册
		mIsOwner = (curLoginUid == uid);
		// 设置头部标题
		initTitleText(uid, name);
        
		// The fragment gets the activity's full extras, including uid and the album dentry id set
		// by AlbumComponent. Registering this activity as its refresh listener routes the three
		// refresh callbacks below back here.
		albumDetailFragment = AlbumDetailFragment.newInstance(getIntent().getExtras());
		albumDetailFragment.setLoadDataAfterInit(true);
		albumDetailFragment.setOnRefreshListener(this);
        
		getSupportFragmentManager().beginTransaction()
                .replace(R.id.ab_fl_album_detail, albumDetailFragment).commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ab_menu_detail, menu);
		MenuItem cameraItem = menu.findItem(R.id.ab_menu_item_camera);
		MenuItem albumItem = menu.findItem(R.id.ab_menu_item_album);
		//别人界面没有上传item
		if (mIsOwner) { 
			cameraItem.setVisible(true);
			albumItem.setVisible(true);
		} else {
			cameraItem.setVisible(false);
			albumItem.setVisible(false);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 导航图标的点击事件是通过onSupportNavigateUp实现的
	 */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded unfiltered, so the fragment must ignore request codes it did
		// not start.
		albumDetailFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initTitleText(final long uid, String userName) {
		if (mIsOwner) {
			getSupportActionBar().setTitle(R.string.ab_my_album);
		} else {
			// A non-empty nickname extra is used directly as the title prefix; only when it is
			// absent does the user lookup run.
			if (!TextUtils.isEmpty(userName)) {
				getSupportActionBar().setTitle(userName + getString(R.string.ab_whos_album));
            } else {
				// The no-argument Handler binds to the thread that creates it, here the UI thread
				// during onCreate, so handleMessage may touch the action bar.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						getSupportActionBar().setTitle((msg.obj) + getString(R.string.ab_whos_album));
					}
				};
                new Thread(new Runnable() {
					@Override
					public void run() {
						// If getUserById throws, user stays null and the display-name lookup still
						// runs with it.
						User user = null;
						try {
							user = UCManager.getInstance().getUserById(uid, "");
                        } catch (DaoException e) {
							e.printStackTrace();
						}
						String name = UserHelper.getUserDisplayName(user);// 获取某人名
						// A null or blank display name falls back to the numeric id. For example,
						// uid 12345 gives a title of "12345" followed by the ab_whos_album string.
						if (name == null || name.trim().length() == 0) {
							name = Long.toString(uid);
                        }
						Message msg = handler.obtainMessage(1, name);
						handler.sendMessage(msg);
					}
                }).start();
			}
		}
	}
	
    private Toolbar.OnMenuItemClickListener onMenuItemClickListener =
			new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
			// Both upload actions require a network connection; without one, only a toast is shown
			// and the fragment is not called.
			if (id == R.id.ab_menu_item_camera) {// 点击拍照
				if (!CommUtil.judgeNetWorkStatus(AlbumDetailActivity.this)) {
					Toast.makeText(AlbumDetailActivity.this,
                            getString(R.string.ab_network_error),
                            Toast.LENGTH_SHORT).show();
				} else {
					albumDetailFragment.openCamera();
				}
			} else if (id == R.id.ab_menu_item_album) {// 点击图库
				if (!CommUtil.judgeNetWorkStatus(AlbumDetailActivity.this)) {
					Toast.makeText(AlbumDetailActivity.this,
                            getString(R.string.ab_network_error),
                            Toast.LENGTH_SHORT).show();
				} else {
					albumDetailFragment.openLocalAlbum();
				}
			}
			// Returns true for every item, so all toolbar menu clicks stop here.
			return true;
		}
    };

	@Override
	public void onBeforeRefresh(BasePullToRefreshFragment.LoadType loadType) {
		//点击外部cancel取消
		if (loadType == BasePullToRefreshFragment.LoadType.NORMAL) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.ab_loading_image), true);
			// Cancelable, so the back key can close the dialog while loading continues.
			progressDialog.setCancelable(true);
		}
	}
	
	@Override
	public void onRefreshing(BasePullToRefreshFragment.LoadType loadType) {

	}
	
	@Override
	public void onAfterRefresh(BasePullToRefreshFragment.LoadType loadType) {
		// The guard covers loads that never created the dialog and dialogs the user already
		// cancelled.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
