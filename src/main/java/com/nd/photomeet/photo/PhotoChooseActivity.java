/*
 * Lets the user pick one local photo or take a new one, crops it to 3:4 and hands it on for
 * upload. onCreate starts a one-time background scan through PhotoUtil.getPhotos. getPhotosSuccess
 * then fills the grid from the all-photos folder and builds the folder list, which a lazily
 * inflated panel shows for switching folders. A grid tap refreshes the selection and the complete
 * menu item. That item, or a returned camera shot, leads through cropPhoto and UCrop to
 * handleCropResult, which returns the cropped Uri, starts UploadPhotoService and finishes. A local
 * broadcast can raise an inform dialog whose click finishes the activity.
 */
package com.nd.photomeet.photo;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.nd.photomeet.PhotoMeetComponent;
import com.nd.photomeet.R;
import com.nd.photomeet.injection.component.PhotoMeetCmp;
import com.nd.photomeet.photo.adapter.FolderAdapter;
import com.nd.photomeet.photo.adapter.ImageGridAdapter;
import com.nd.photomeet.photo.bean.Folder;
import com.nd.photomeet.photo.bean.Image;
import com.nd.photomeet.photo.util.PhotoUtil;
import com.nd.photomeet.service.UploadPhotoService;
import com.nd.photomeet.ui.base.HeadActivity;
import com.nd.photomeet.ui.util.ScreenUtil;
import com.nd.photomeet.ui.util.UiUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 选择本地图片
 */

public class PhotoChooseActivity extends HeadActivity implements ImageGridAdapter.PhotoClickCallBack {

    /**
     * Extra key under which handleCropResult returns the cropped image Uri to the caller.
     */
    public static final String CROP_PHOTO_RESULT = "crop_photo_result";
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CHOOSE_PHOTO = 30;
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    public static final int DEFAULT_NUM = 9;

    /**
     * Fixed name of the crop output in the cache directory, so every crop overwrites the same
     * file.
     */
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage.jpeg";

    /**
     * Images shown in the grid; filled from the all-photos folder first and refilled in place when
     * another folder is picked.
     */
    private List<Image> mImageList = new ArrayList<Image>();
    private ImageGridAdapter mImageGridAdapter;
    /**
     * Folders from the scan, all-photos first; stays null until the scan result arrives.
     */
    private List<Folder> mFolders;
    /**
     * Paths of the photos chosen for cropping; cropPhoto uses only the first entry.
     */
    private List<String> mSelectedList = new ArrayList<>();

    /**
     * Localised name of the all-photos folder, set in onCreate. It is the key looked up in the
     * scan map and is compared against folder names. Being static, it is shared by every instance.
     */
    private static String sAllPhoto = "";
    /**
     * Camera output file, kept between the capture request and onActivityResult, which either
     * crops it or deletes it.
     */
    private File tempFile;
    private MenuItem mCompleteMenuItem;
    private ProgressDialog mProgressDialog;
    private InformReceiver mInformReceiver;
    private Uri mFinalUri;
    /**
     * Non-null once the scan has been started; it keeps getPhotos from running twice and lets
     * onDestroy unsubscribe.
     */
    private Subscription getPhotosSubscription;
    private ViewStub folderStub;
    private ListView mLvFolder;
    private GridView mGridView;

    public static void start(Context pContext) {
        Intent intent = new Intent(pContext, PhotoChooseActivity.class);
        pContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photomeet_activity_photo_choose);
        initView();
        // Set before the scan starts so getPhotosSuccess can find the all-photos folder by this
        // name.
        sAllPhoto = getString(R.string.photomeet_all_photo);
        setHeadTitle(R.string.photomeet_all_photo);
        requireHeadTitleEllipsize();
        requireHeadTitleMaxLength();
        setHeadTitleRightDrawable(R.drawable.general_top_icon_down);
        registerInformReceiver();
        // Crop destination, reused for every crop in this activity.
        mFinalUri = Uri.fromFile(new File(getCacheDir(), SAMPLE_CROPPED_IMAGE_NAME));
        getPhotos();
        // Shows the inform dialog at once when the flag is already set; later changes arrive
        // through InformReceiver.
        if (PhotoMeetComponent.sIsInformed) {
            showInformDialog();
        }
    }

    @Override
    protected boolean isGuideViewShow() {
        return false;
    }

    @Override
    protected View getGuideView() {
        return null;
    }

    @Override
    protected void setInterceptTouchEvent(boolean isIntercept) {
        // do nothing
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.gv_photo_choose);
    }

    /**
     * Runs PhotoUtil.getPhotos on an IO thread and delivers the folder map on the main thread,
     * behind a progress dialog. Because of the null check, a second call does nothing, even after
     * the scan has ended.
     */
    private void getPhotos() {
        if (null == getPhotosSubscription) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.photomeet_loading));
            getPhotosSubscription = Observable.create(new Observable.OnSubscribe<Map<String, Folder>>() {
                @Override
                public void call(Subscriber<? super Map<String, Folder>> pSubscriber) {
                    Map<String, Folder> folderMap = PhotoUtil.getPhotos(PhotoChooseActivity.this);
                    // Skips delivery when the subscription was cancelled during the scan, for
                    // example by onDestroy.
                    if (!pSubscriber.isUnsubscribed()) {
                        pSubscriber.onNext(folderMap);
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Map<String, Folder>>() {
                        @Override
                        public void call(Map<String, Folder> pFolderMap) {
                            // The dialog closes when a result arrives, or when the scan fails.
                            mProgressDialog.dismiss();
                            getPhotosSuccess(pFolderMap);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable pThrowable) {
                            mProgressDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Fills the grid from the all-photos folder in single-select mode with a camera tile, then
     * orders the folders with all-photos first and marked selected. Example: keys {Camera,
     * all-photos, Download} give [all-photos, Camera, Download]; the other folders keep the map's
     * iteration order.
     */
    private void getPhotosSuccess(Map<String, Folder> pFolderMap) {

        // With no all-photos entry the grid starts empty, but the folder list is still built.
        if (null != pFolderMap.get(sAllPhoto)) {
            mImageList.addAll(pFolderMap.get(sAllPhoto).getImages());
        }
        mImageGridAdapter = new ImageGridAdapter(this, 3);
        mImageGridAdapter.setIsShowCamera(true);
        mImageGridAdapter.setData(mImageList);
        // Single mode matches cropPhoto, which crops only the first selected path.
        mImageGridAdapter.setSelectMode(MODE_SINGLE);
        // Grid taps come back through onPhotoClick and takePhoto.
        mImageGridAdapter.setPhotoClickCallBack(this);
        mGridView.setAdapter(mImageGridAdapter);
        // 拿到所有文件夹
        Set<String> keys = pFolderMap.keySet();
        mFolders = new ArrayList<>();
        for (String key : keys) {
            if (sAllPhoto.equals(key)) {
                Folder folder = pFolderMap.get(key);
                folder.setSelected(true);
                mFolders.add(0, folder);
            } else {
                mFolders.add(pFolderMap.get(key));
            }
        }
    }

    /**
     * Opens or closes the folder panel before the inherited drop-menu behaviour runs.
     */
    @Override
    protected void expandDropMenu() {
        toggleFolderList(mFolders);
        super.expandDropMenu();
    }

    /**
     * Launches the camera, which writes to a new file from UiUtil.createFile. If no app handles
     * ACTION_IMAGE_CAPTURE, only a toast is shown and tempFile keeps its old value.
     */
    private void showCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            tempFile = UiUtil.createFile(getApplicationContext());
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } else {
            Toast.makeText(getApplicationContext(), R.string.photomeet_not_find_camera, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Whether the folder panel is visible; toggleFolder flips it, and back() and the overlay touch
     * listener read it.
     */
    boolean mIsFolderViewShow = false;
    /**
     * Set after the first toggleFolderList call, so the stub is inflated and the listeners are
     * attached only once.
     */
    boolean mIsFolderViewInit = false;

    /**
     * Builds the folder panel on first use, then toggles its visibility on each call. The panel
     * keeps the folder list passed on the first call.
     */
    private void toggleFolderList(final List<Folder> pFolders) {
        if (!mIsFolderViewInit) {
            folderStub = (ViewStub) findViewById(R.id.vs_photo_choose_folder);
            // Guards against a stub that is absent from the layout.
            if (null != folderStub) {
                folderStub.inflate();
            }
            final View folderLayout = findViewById(R.id.view_choose_photo_folder_stub);
            mLvFolder = (ListView) findViewById(R.id.lv_choose_photo_folder_stub);
            final FolderAdapter folderAdapter = new FolderAdapter(this, pFolders);
            mLvFolder.setAdapter(folderAdapter);
            mLvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> pAdapterView, View pView, int pPosition, long pId) {
                    // Only the tapped folder stays selected, and the adapter redraws after
                    // notifyDataSetChanged.
                    for (Folder folder : pFolders) {
                        folder.setSelected(false);
                    }
                    Folder folder = pFolders.get(pPosition);
                    folder.setSelected(true);
                    folderAdapter.notifyDataSetChanged();
                    // Replaces the grid content in place with the tapped folder's images.
                    mImageList.clear();
                    mImageList.addAll(folder.getImages());
                    // The camera tile appears only in the all-photos folder.
                    if (sAllPhoto.equals(folder.getName())) {
                        mImageGridAdapter.setIsShowCamera(true);
                    } else {
                        mImageGridAdapter.setIsShowCamera(false);
                    }
                    mImageGridAdapter.notifyDataSetChanged();
                    // Returns the grid to the top, since the old scroll position belonged to the
                    // previous folder.
                    mGridView.smoothScrollToPosition(0);
                    setHeadTitle(folder.getName());
                    // Closes the panel after a pick.
                    toggleFolder(folderStub);
                }
            });
            if (null != folderLayout) {
                // Touching the area around the list closes an open panel and consumes the touch;
                // when the panel is closed, the touch passes on.
                folderLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                        if (mIsFolderViewShow) {
                            toggleFolder(folderStub);
                            return true;
                        }
                        return false;
                    }
                });
            }
            initFolderAnimation(folderLayout);
            mIsFolderViewInit = true;
        }
        toggleFolder(folderStub);
    }

    /**
     * Flips the visibility of the given view and keeps mIsFolderViewShow in step. Callers pass
     * folderStub, whose setVisibility after inflation applies to the inflated layout.
     */
    private void toggleFolder(View pView) {
        if (mIsFolderViewShow) {
            pView.setVisibility(View.GONE);
            mIsFolderViewShow = false;
        } else {
            pView.setVisibility(View.VISIBLE);
            mIsFolderViewShow = true;
        }
    }

    /**
     * Slide-in and slide-out sets for the folder panel, filled by initFolderAnimation.
     */
    AnimatorSet inAnimatorSet = new AnimatorSet();
    AnimatorSet outAnimatorSet = new AnimatorSet();

    /**
     * Builds 300 ms linear animations: for the in set the list slides up from height to 0 while
     * the overlay fades from alpha 0 to 0.7, and the out set does the reverse. height is
     * ScreenUtil.getScreenTopHeight minus two action-bar heights; for example, 1920 with a 168 px
     * bar gives 1584.
     */
    private void initFolderAnimation(View pParent) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme lacks actionBarSize, actionBarHeight stays 0 and nothing is subtracted.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        int height = ScreenUtil.getScreenTopHeight(this) - 2 * actionBarHeight;
        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(pParent, "alpha", 0, 0.7f);
        ObjectAnimator alphaOutAnimator = ObjectAnimator.ofFloat(pParent, "alpha", 0.7f, 0);
        ObjectAnimator transInAnimator = ObjectAnimator.ofFloat(mLvFolder, "translationY", height, 0);
        ObjectAnimator transOutAnimator = ObjectAnimator.ofFloat(mLvFolder, "translationY", 0, height);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        inAnimatorSet.play(transInAnimator).with(alphaInAnimator);
        inAnimatorSet.setDuration(300).setInterpolator(linearInterpolator);
        outAnimatorSet.play(transOutAnimator).with(alphaOutAnimator);
        outAnimatorSet.setDuration(300).setInterpolator(linearInterpolator);
    }

    /**
     * Back first closes an open folder panel and finishes only when the panel is already closed.
     */
    private void back() {
        if (mIsFolderViewShow) {
            toggleFolder(folderStub);
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key is always consumed here, so the panel check in back() runs instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            back();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photomeet_photo_choose_menu, menu);
        mCompleteMenuItem = menu.findItem(R.id.choose_photo_complete_action);
        // Complete stays disabled until onPhotoClick reports a selection.
        mCompleteMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // The home button follows the same panel-first rule as the back key.
        if (android.R.id.home == id) {
            back();
        } else if (id == R.id.choose_photo_complete_action) {
            cropPhoto();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Empty: the component passed in is not used by this activity.
     */
    @Override
    protected void setComponent(PhotoMeetCmp pComponent) {
    }

    @Override
    public void takePhoto() {
        showCamera();
    }

    /**
     * Copies the adapter's current selection and updates the complete item. It is enabled with the
     * count in its title (for example, 2 selected formats photomeet_complete_X with 2), or
     * disabled with the plain title when nothing is selected.
     */
    @Override
    public void onPhotoClick() {
        List<String> list = mImageGridAdapter.getSelectedPhotos();
        mSelectedList.clear();
        if ((null != list) && (list.size() > 0)) {
            mSelectedList.addAll(list);
            mCompleteMenuItem.setEnabled(true);
            mCompleteMenuItem.setTitle(String.format(getString(R.string.photomeet_complete_X), list.size()));
        } else {
            mCompleteMenuItem.setEnabled(false);
            mCompleteMenuItem.setTitle(R.string.photomeet_complete);
        }
    }

    /**
     * Crops only the first path. It relies on mSelectedList being non-empty, which the enabled
     * complete item or the camera branch of onActivityResult provides.
     */
    private void cropPhoto() {
        Uri uri = Uri.fromFile(new File(mSelectedList.get(0)));
        startCropActivity(uri);
    }

    /**
     * Configures UCrop for a fixed 3:4 frame and JPEG at quality 90, writing to mFinalUri. The
     * result comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void startCropActivity(@NonNull Uri pUri) {
        UCrop uCrop = UCrop.of(pUri, mFinalUri);
        uCrop = uCrop.withAspectRatio(3, 4);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);

        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Returns the cropped Uri to the caller under CROP_PHOTO_RESULT, starts UploadPhotoService
     * with its file path as local_file_path, then finishes.
     */
    private void handleCropResult(@NonNull Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        Intent resultIntent = new Intent();
        resultIntent.putExtra(CROP_PHOTO_RESULT, resultUri);
        setResult(RESULT_OK, resultIntent);
        startService(new Intent(this, UploadPhotoService.class).putExtra("local_file_path", UiUtil.getRealPathFromUri(this, resultUri)));
        finish();
    }


    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // A successful camera shot becomes the sole selection and goes straight to cropping; a
        // successful crop is handed to handleCropResult.
        if (RESULT_OK == pResultCode) {
            if (REQUEST_CAMERA == pRequestCode) {
                // Without a camera file there is nothing to crop, so the result is ignored.
                if (tempFile != null) {
                    mSelectedList.clear();
                    mSelectedList.add(tempFile.getAbsolutePath());
                    cropPhoto();
                }
            } else if (pRequestCode == UCrop.REQUEST_CROP) {
                handleCropResult(pData);
            }
        } else if (REQUEST_CAMERA == pRequestCode) {
            // After a cancelled or failed capture, the file made for it is removed.
            if ((null != tempFile) && tempFile.exists()) {
                tempFile.delete();
            }
        }
        super.onActivityResult(pRequestCode, pResultCode, pData);
    }

    /**
     * The dialog's click closes this activity.
     */
    private void showInformDialog() {
        showInformDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoChooseActivity.this.finish();
            }
        });
    }

    /**
     * Listens on the local broadcast manager for inform-status changes; onDestroy unregisters the
     * receiver.
     */
    private void registerInformReceiver() {
        IntentFilter intentFilter = new IntentFilter("inform_status_receive_action");
        mInformReceiver = new InformReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mInformReceiver, intentFilter);
    }

    private class InformReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            if (pIntent != null) {
                // Only a true inform_status shows the dialog; a false or missing extra is ignored.
                boolean isInform = pIntent.getBooleanExtra("inform_status", false);
                if (isInform) {
                    showInformDialog();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInformReceiver);
        mInformReceiver = null;
        // Stops the scan subscription so its result is not delivered to a destroyed activity.
        if (null != getPhotosSubscription && !getPhotosSubscription.isUnsubscribed()) {
            getPhotosSubscription.unsubscribe();
        }
        // The unsubscribed scan no longer closes the loading dialog, so it is closed here.
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
