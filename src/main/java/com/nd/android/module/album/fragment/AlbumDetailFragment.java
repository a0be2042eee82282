/*
 * Shows the photos of one user's album in a pull-to-refresh grid and lets the viewer add photos
 * from the device gallery or the camera. On start it shows up to 30 cached photos that a worker
 * thread reads. The base class's refresh task then runs fetchData, which either reloads from the
 * album service or appends the next page, using mTimestamp as the page cursor. fetchData also
 * turns the default-album placeholder into a real album and stores it in mAlbum. Uploads run in
 * UploadImagesTask, which sends an upload broadcast; this fragment's own receiver turns that
 * broadcast into new grid entries and cache rows, and delete broadcasts remove entries the same
 * way. A finished upload is also reported to the album service, and a status of 2 comes back as an
 * EventBus string that opens a claim dialog.
 */
package com.nd.android.module.album.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.FileProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nd.android.album.AlbumManager;
import com.nd.android.album.bean.AlbumCategory;
import com.nd.android.album.bean.ErpTaskStatus;
import com.nd.android.album.bean.Photo;
import com.nd.android.module.album.R;
import com.nd.android.module.album.activity.PhotoViewerActivity;
import com.nd.android.module.album.adapter.AlbumDetailAdapter;
import com.nd.android.module.album.pojo.PhotoCacheDao;
import com.nd.android.module.album.pojo.TaskResult;
import com.nd.android.module.album.util.AlbumUploadCom;
import com.nd.android.module.album.util.CommUtil;
import com.nd.android.module.album.util.FileUtils;
import com.nd.android.module.album.util.ServerMsgParser;
import com.nd.android.module.album.util.SessionHolder;
import com.nd.android.module.album.util.ToastUtils;
import com.nd.android.sdp.im.common.lib.imagechooser.ActivityConfig;
import com.nd.android.sdp.im.common.lib.imagechooser.LocalAlbumMultiSelect;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.frame.exception.DaoException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册详情
 */
public class AlbumDetailFragment extends BasePullToRefreshFragment<Photo> implements
		AdapterView.OnItemClickListener {

    /**
     * Grid found in onActivityCreated; the base class wires its pull handlers through
     * initPullToRefreshListView.
     */
    private PullToRefreshGridView pullToRefreshGridView;

	private AlbumDetailAdapter mAdapter;

	/** 相册所属用户的UID */
	private long mOwnerUid;

	/** 当前相册的DentryId */
	private String mAlbumDentryId;

	/** 时间戳，用于分页，保留最后一条数据的timestamp，下次加载更多时告知服务端 */
	private long mTimestamp;

	/** 当前用户是否是相册的主人 */
	private boolean mIsOwner;

	/** 缓存照片信息 */
	private PhotoCacheDao cacheDao;

    /**
     * Within this class only fetchData assigns this, and only when the album id was the
     * default-album placeholder. openLocalAlbum and openCamera do nothing while it is null, and
     * onActivityResult reads its path as the upload target.
     */
    protected AlbumCategory mAlbum;

    /**
     * Kept from onCreateView so that onActivityCreated can find the grid and the no-data text
     * inside the inflated layout.
     */
    private View rootView;

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final static int REQUEST_CODE_LOCAL_ALBUM = 1;
    private final static int REQUEST_CODE_CAMERA = 10;

    /**
     * Path of the file the camera should write, kept between openCamera and onActivityResult; it
     * is empty when no capture was set up.
     */
    private String tmpPhotoPath;

	public static AlbumDetailFragment newInstance(Bundle args) {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A numeric "uid" argument picks the album owner; anything else falls back to the
        // logged-in user. For example, "12345" gives owner 12345, while null or "abc" gives the
        // current user, which also makes mIsOwner true.
        rootView = inflater.inflate(R.layout.ab_fragment_album_detail, container, false);

		if (getArguments() != null) {
            long curLoginUid = UCManager.getInstance().getCurrentUser().getUser().getUid();
            String uidStr = getArguments().getString("uid");
            mOwnerUid = CommUtil.isNumeric(uidStr) ? Long.parseLong(uidStr) : curLoginUid;
            mAlbumDentryId = getArguments().getString("key_album_dentry_id");
            mIsOwner = (curLoginUid == mOwnerUid);
		}

		// Created on every view creation; it is used from worker threads (loadDataAfterInit,
		// fetchData) and from the broadcast receiver.
		cacheDao = new PhotoCacheDao();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        pullToRefreshGridView = (PullToRefreshGridView)rootView.findViewById(R.id.ab_ptr_listview);
		mAdapter = new AlbumDetailAdapter(getActivity());
        initPullToRefreshListView(getActivity(), rootView, pullToRefreshGridView);
		pullToRefreshGridView.setAdapter(mAdapter);
		pullToRefreshGridView.setOnItemClickListener(this);
		// Shows the cache before the first network load; the flag comes from setLoadDataAfterInit
		// in the base class.
		if (mLoadDataAfterInit) {
			loadDataAfterInit();
		}
		EventBus.getDefault().register(this);

		// The receiver must be registered before an upload finishes, because the upload path
		// updates the grid only through this broadcast. On Android O and later it is registered as
		// not exported, so broadcasts from other apps are not delivered to it.
		IntentFilter filter = new IntentFilter("action_ablum_photo_upload_succ");
		filter.addAction("action_ablum_photo_delete_succ");
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			getActivity().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mBroadcastReceiver, filter);
		}
	}

	/**
	 * 第一次加载数据，先从本地缓存中读取最新的30条并显示，然后从服务端拉取最新的数据，返回之后替换掉本地数据。
	 */
	private void loadDataAfterInit() {
		// The Handler is created on the thread running onActivityCreated, so handleMessage runs
		// there. The cached list is shown first, and only then does onRefresh start a NORMAL
		// network reload that replaces it.
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					@SuppressWarnings("unchecked")
					List<Photo> photoList = (List<Photo>) msg.obj;
					onRefreshManual(photoList);
					onRefresh(getActivity());
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads up to 30 cached photos for this owner and album off the UI thread; an
				// empty or null list reaches onRefreshManual as EMPTY.
				List<Photo> photoList = cacheDao.getPhotoList(mOwnerUid,
						mAlbumDentryId, 30);
				Message msg = handler.obtainMessage(100, photoList);
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions from unregistering are printed and swallowed so that onDestroy still
		// completes.
		try {
			EventBus.getDefault().unregister(this);
			getActivity().unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void notifyListDataChanged(TaskResult<Photo> taskResult) {
		// An ERROR result leaves the grid as it was; only OK and EMPTY replace the adapter's data.
		if (taskResult.getStatus() == TaskResult.Status.OK || taskResult.getStatus() == TaskResult.Status.EMPTY) {
			mAdapter.setData(taskResult.getDataList());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected TaskResult<Photo> fetchData(Context context, boolean appendMode) {
		TaskResult<Photo> result;
		try {
			// The placeholder id is replaced by the real dentry id of the resolved album, so this
			// lookup happens only until it first succeeds.
			if ("[default_album_dentry_id]".equals(mAlbumDentryId)) {	// 取“默认相册”
				AlbumCategory album = this.getDefaultAlbum(mOwnerUid);
				if (album == null) {	// 用户没有相册
					return new TaskResult<Photo>(TaskResult.Status.EMPTY);
				}
                mAlbum = album;
				this.mAlbumDentryId = album.getDentryId();
			}
			SessionHolder.getInstance().getSession();
			if (appendMode) {   // 加载更多
				// The page after mTimestamp is requested. For example, a reload returns 30 photos
				// and the 30th has createTime T, so the next pull-up asks for the 30 photos after
				// T, and this page's last createTime becomes the new cursor.
				List<Photo> tmpList = AlbumManager.getInstance().getAlbumService().getPhotoList(mAlbumDentryId, mTimestamp, 30);
				if (tmpList != null && !tmpList.isEmpty()) {
					mTimestamp = tmpList.get(tmpList.size() - 1).getCreateTime();
					// The new page is appended to a copy of the adapter's list (the adapter itself
					// changes on the UI thread), and that copy is returned as the result.
					List<Photo> photoList = new ArrayList<Photo>(mAdapter.getDataList());
					photoList.addAll(tmpList);
					result = new TaskResult<Photo>(TaskResult.Status.OK, photoList);
				} else {
					// An empty page leaves mTimestamp unchanged, so a later pull-up asks for the
					// same page again.
					result = new TaskResult<Photo>(TaskResult.Status.EMPTY);
				}
			} else {    // 重新加载
				// Passing 0 as the cursor restarts paging from the first page. A non-empty result
				// resets the cursor and replaces the cached rows for this album in the background.
				List<Photo> photoList = AlbumManager.getInstance().getAlbumService().getPhotoList(mAlbumDentryId, 0L, 30);
				if (photoList != null && !photoList.isEmpty()) {
					mTimestamp = photoList.get(photoList.size() - 1).getCreateTime();
					cacheDao.replaceAllAsync(photoList, mAlbumDentryId);
					result = new TaskResult<Photo>(TaskResult.Status.OK, photoList);
				} else {
					result = new TaskResult<Photo>(TaskResult.Status.EMPTY);
				}
			}
		} catch (DaoException e) {
			e.printStackTrace();
            // Server failures are turned into a readable message for the base class's toast; other
            // exceptions pass on their raw message.
            String msg = ServerMsgParser.parse(context, e);
            result = new TaskResult<Photo>(TaskResult.Status.ERROR, msg);
		} catch (Exception e) {
			e.printStackTrace();
			result = new TaskResult<Photo>(TaskResult.Status.ERROR, e.getMessage());
		}
		return result;
	}

	/**
	 * 获取指定用户的“默认相册”信息。
	 * <p>
	 * 先获取用户所有的相册，然后判断是否有默认相册，如果有，返回默认相册。如果没有，则返回第一个相册。如果用户没有相册，返回null。
	 */
	private AlbumCategory getDefaultAlbum(long uid) throws DaoException {
        List<AlbumCategory> lst = AlbumManager.getInstance().getAlbumService().getAlbumCategory(uid);
		if (lst == null || lst.isEmpty()) {
			return null;
		}
		AlbumCategory defaultAlbum = null;
		for (AlbumCategory album : lst) {
            // Only a numeric "default" entry equal to 1 marks the default album, and the first
            // such album wins. Integer 1 or long 1 both match, but the string "1" does not.
            if (album.getInfo() != null && album.getInfo().get("default") instanceof Number
                    && ((Number) album.getInfo().get("default")).intValue() == 1) {
                defaultAlbum = album;
				break;
			}
		}
        if (defaultAlbum == null) {
            defaultAlbum = lst.get(0);
		}
		return defaultAlbum;
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
        intent.putExtra("key_photo_position", position);
        // Each photo becomes a JSON string with its dentry id and scope for PhotoViewerActivity,
        // together with the tapped position and the owner flag. A photo whose JSON cannot be built
        // is left out of the list.
        ArrayList<String> photoInfoList = new ArrayList<String>(mAdapter.getRealCount());
        for (Photo photo : mAdapter.getDataList()) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("key_photo_dentry_id", photo.getDentryId());
                jo.put("key_scope", photo.getScope());
                photoInfoList.add(jo.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        intent.putStringArrayListExtra("key_photo_uri_list", photoInfoList);
        intent.putExtra("key_is_owner", mIsOwner);
        startActivity(intent);
    }

    public void openLocalAlbum() {
        if (this.mAlbum == null) {
            return;
        }

        // The gallery picker lets the user select at most 9 images and uses request code 1.
        ActivityConfig config = new ActivityConfig.ActivityConfigBuilder().setRequestCode(REQUEST_CODE_LOCAL_ALBUM)
                .setLimitCount(9)
                .build();
        LocalAlbumMultiSelect.startLocalAlbumMultiSelect(this.getActivity(), config);
    }

    public void openCamera() {
        if (this.mAlbum == null) {
            return;
        }

        // The path is cleared first, so a capture that fails to set up leaves it empty and
        // onActivityResult reports a failed photo.
        tmpPhotoPath = "";
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.display(getActivity(), R.string.no_sdcard_for_upload_pic);
        } else {
            try {
                String uploadTemp = FileUtils.getUploadTempDirPath(getActivity());
                // A random UUID name in the upload temp directory keeps each capture in a new
                // file.
                tmpPhotoPath = new File(uploadTemp, UUID.randomUUID().toString() + ".jpg").getAbsolutePath();
                File tempFile = new File(tmpPhotoPath);
                Log.d("AlbumDetailFragment", "@@ path:" + tmpPhotoPath);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app gets a content URI through the FileProvider whose authority is
                // the package name plus ".fileprovider", together with write permission, and saves
                // the full image at tmpPhotoPath.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".fileprovider", tempFile));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers and captures are ignored without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_LOCAL_ALBUM) {
            String albumPath = mAlbum.getPath();
            // The picker returns absolute file paths under "RESULT_SELECTED_IMG"; an empty
            // selection only shows a toast.
            ArrayList<String> filePaths = data.getStringArrayListExtra("RESULT_SELECTED_IMG");
            if (filePaths != null && !filePaths.isEmpty()) {
                new UploadImagesTask(getActivity(), albumPath, filePaths).execute();
            } else {
                ToastUtils.display(getActivity(), getString(R.string.ab_select_at_least_one));
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // A capture counts as failed if no path was set up or the camera wrote no file. The
            // failure is posted on EventBus as the string "al_event_upload_fial".
            if (TextUtils.isEmpty(tmpPhotoPath) || (!new File(tmpPhotoPath).exists())) {
                ToastUtils.display(getActivity(), getString(R.string.ab_taking_photo_faild));
                EventBus.getDefault().post("al_event_upload_fial");
            } else {
                try {
                    String albumPath = mAlbum.getPath();
                    ArrayList<String> files = new ArrayList<String>(1);
                    files.add(tmpPhotoPath);
                    new UploadImagesTask(getActivity(), albumPath, files).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    EventBus.getDefault().post("al_event_upload_fial");
                }
            }
        }
    }

    /**
     * Uploads each path in turn on a worker thread, advancing a progress dialog by one per file
     * whether or not that upload succeeded. It returns the dentry ids of the successful uploads to
     * onUploadFinished.
     */
    class UploadImagesTask extends AsyncTask {
        private String albumPath;
        private Context context;
        private ArrayList<String> imagePaths;
        private ProgressDialog progressDialog;

        public UploadImagesTask(Context context, String albumPath, ArrayList<String> imagePathList) {
            this.context = context;
            this.imagePaths = imagePathList;
            this.albumPath = albumPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            // The dialog's maximum is the number of files. For example, 3 files give a maximum of
            // 3 and three increments.
            progressDialog.setMax(imagePaths.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.ab_uploading_image));
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // publishProgress is given an Integer[], so this cast of the varargs array holds.
            updateProgress((Integer[])values);
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.incrementProgressBy(1);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadImages(params);
        }

        protected ArrayList<String> uploadImages(Object... params) {
            ArrayList<String> denIdList = new ArrayList<String>(imagePaths.size());
            for (String path : imagePaths) {
                // The context is cast to Activity; both callers pass getActivity(). The first
                // element of the returned array is the new photo's dentry id.
                String[] results = new AlbumUploadCom().uploadImage((Activity) context, path, albumPath);
                if (results != null && results.length > 0) {
                    String dentryId = results[0];
                    // Null or blank ids are dropped, so the returned list counts only successful
                    // uploads.
                    if (dentryId != null && !"".equals(dentryId.trim())) {
                        denIdList.add(dentryId);
                    }
                }
                publishProgress(new Integer[]{1});
            }
            return denIdList;
        }

        @Override
        protected void onPostExecute(Object o) {
            onUploadFinished((ArrayList<String>)o);
        }

        protected void onUploadFinished(final ArrayList<String> dentryIdList) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // UI work is skipped when the fragment has left its activity or that is finishing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (dentryIdList != null && dentryIdList.size() > 0) {
                    // The toast shows how many uploads succeeded. The broadcast reaches this
                    // fragment's own receiver, which adds the new photos to the grid and the
                    // cache.
                    ToastUtils.display(context, getString(R.string.ab_upload_succ_with_num, dentryIdList.size()));
                    Intent intent = new Intent("action_ablum_photo_upload_succ");
                    intent.putStringArrayListExtra("key_photo_dentry_id_list", dentryIdList);
                    context.sendBroadcast(intent);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only the first uploaded dentry id is reported, on a separate
                                // thread because it is a network call. A status of 2 is posted as
                                // an EventBus string that onEventMainThread turns into the claim
                                // dialog.
                                ErpTaskStatus status = AlbumManager.getInstance().getAlbumService().notifyErpTaskCom(dentryIdList.get(0));
                                if (status.getStatus() == 2) {
                                    EventBus.getDefault().post("uploadSelfieMissionCompleteEvent");
                                }
                            } catch (DaoException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtils.display(context, getString(R.string.ab_upload_faild));
                }
            }
        }
    }

    // 监听“action_ablum_photo_upload_succ”和“action_ablum_photo_delete_succ”的广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uploaded photos are built from their dentry ids alone, with this album and owner
            // filled in, and then put ahead of the current list. For example, a grid [A, B] with
            // uploads [X, Y] becomes [X, Y, A, B].
            if ("action_ablum_photo_upload_succ".equals(intent.getAction())) {
                ArrayList<String> dentryIdList = intent.getStringArrayListExtra("key_photo_dentry_id_list");
                if (dentryIdList != null && !dentryIdList.isEmpty()) {
                    List<Photo> photoList = new ArrayList<Photo>(dentryIdList.size());
                    for (String dentryId : dentryIdList) {
                        if (dentryId != null && !"".equals(dentryId.trim())) {
                            Photo photo = new Photo();
                            photo.setDentryId(dentryId);
                            photo.setAlbumId(mAlbumDentryId);
                            photo.setUid(mOwnerUid);
                            photoList.add(photo);
                        }
                    }
                    cacheDao.insertAsync(photoList); // 更新缓存的数据，下次打开的时候直接从本地读取
                    List<Photo> tmpList = new ArrayList<Photo>(photoList.size() + mAdapter.getRealCount());
                    tmpList.addAll(photoList);
                    tmpList.addAll(mAdapter.getDataList());
                    onRefreshManual(tmpList);
                }
            } else if ("action_ablum_photo_delete_succ".equals(intent.getAction())) {
                // A deleted photo is removed from the adapter and the cache, and the remaining
                // list is passed back through onRefreshManual, so the no-data text appears if the
                // grid becomes empty.
                String dentryId = intent.getStringExtra("key_photo_dentry_id");
                if (dentryId != null && !"".equals(dentryId.trim())) {
                    mAdapter.removeData(dentryId);
                    cacheDao.deleteAsync(dentryId);
                    onRefreshManual(mAdapter.getDataList());
                }
            }
        }
    };

    /**
     * EventBus delivers posted String events here on the main thread, and only
     * "uploadSelfieMissionCompleteEvent" is acted on. Because the register call is made with this
     * fragment, this method receives every String posted on the default bus, including
     * "al_event_upload_fial".
     */
    public void onEventMainThread(String event) {
        if ("uploadSelfieMissionCompleteEvent".equals(event)) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.ab_title_mission_completed)
                    .content(R.string.ab_msg_mission_completed)
                    .negativeText(R.string.ab_btn_cancel)
                    .positiveText(R.string.ab_btn_claim)
                    .callback(new MaterialDialog.ButtonCallback() {
                        // onPositive fires the claim event through AppFactory and then closes the
                        // dialog; onNegative only closes it.
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            AppFactory.instance().triggerEvent(getActivity(), "uploadSelfieMissionCompleteEvent", null);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build()
                    .show();
        }
    }
}
