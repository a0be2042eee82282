/*
 * Drives a grid of square photo cells for picking images, optionally led by a camera cell at
 * position 0 that shifts every photo index by one. setData supplies the images and resets the
 * selection. setSelectMode must be called to create the shared click listener and a fresh list of
 * selected paths. A click toggles a path in that list, honouring single or multiple mode and a
 * maximum count, then notifies the callback and redraws the grid. getView paints each cell's mask
 * and check mark from the list.
 */
package com.nd.photomeet.photo.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.photomeet.R;
import com.nd.photomeet.photo.PhotoChooseActivity;
import com.nd.photomeet.photo.bean.Image;
import com.nd.photomeet.ui.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	private static final int TYPE_CAMERA = 0;
	private static final int TYPE_NORMAL = 1;
	private Context mContext;
	private LayoutInflater mInflater;
	//是否显示照相机
	private boolean mIsShowCamera = true;
	//0代表单选，1代表多选，默认为单选
	private int mSelectMode = PhotoChooseActivity.MODE_SINGLE;
	//多选模式的最多图片数
	private int mMaxNum = PhotoChooseActivity.DEFAULT_NUM;
	/**
	 * Held by reference: setData keeps the caller's list rather than copying it.
	 */
	private List<Image> mImages = new ArrayList<Image>();
	/**
	 * Paths of the chosen images, matched with String.equals; getView and the click listener both
	 * read it.
	 */
	private List<String> mSelectedImages = new ArrayList<String>();
	private PhotoClickCallBack mCallBack;
	private OnClickListener mOnPhotoClick;
	//resize image to fix length
	private int mGridWidth;
	
	/**
	 * Hooks for the host: onPhotoClick after an accepted selection change, takePhoto when the
	 * camera cell is tapped.
	 */
	public interface PhotoClickCallBack{
		void onPhotoClick();
		void takePhoto();
	};
	
	public ImageGridAdapter(Context pContext, int pColumn){
		mContext = pContext;
		mInflater = LayoutInflater.from(pContext);

		// Get the screen width
	    WindowManager wm = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
	    int width;
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) {
	        Point size = new Point();
	        wm.getDefaultDisplay().getSize(size);
	        width = size.x;
	    } else {
	        width = wm.getDefaultDisplay().getWidth();
	    }
	    // Cell side in pixels is the screen width split evenly by the column count with integer
	    // division, e.g. 1080 / 3 = 360; pColumn must not be zero.
	    mGridWidth = width / pColumn;
	}
	
    public void setData(List<Image> pImages) {
		mSelectedImages.clear();
		if (pImages != null && pImages.size() > 0) {
			mImages = pImages;
		} else {
			// A null or empty input clears whichever list is currently held.
			mImages.clear();
		}
		notifyDataSetChanged();
	}
	
	public void setPhotoClickCallBack(PhotoClickCallBack pCallBack){
		mCallBack = pCallBack;
	}
	
    public List<String> getSelectedPhotos(){
    	// Returns the live list, not a copy; a later setSelectMode replaces it, so earlier
    	// references stop tracking the selection.
    	return mSelectedImages;
    }

    public void setIsShowCamera(boolean pIsShow){
        mIsShowCamera = pIsShow;
    }

    public boolean isShowCamera(){
        return mIsShowCamera;
    }
	
	public void setSelectMode(int pMode){
    	mSelectMode = pMode;
    	// Must run before cells are bound, since it creates the listener that getView attaches to
    	// each photo.
    	initMultiMode();
    }
    
    private void initMultiMode(){
		mSelectedImages = new ArrayList<String>();
		mOnPhotoClick = new OnClickListener() {
			@Override
			public void onClick(View pV) {
				// The path comes from the tag getView puts on the image view, so the click follows
				// the cell's current image even after recycling.
				String path = pV.findViewById(R.id.iv_choose_photo_image).getTag().toString();
				if (mSelectedImages.contains(path)) {
					View viewMask = pV.findViewById(R.id.view_choose_photo_image_mask);
					viewMask.setVisibility(View.GONE);
					ImageView iv = (ImageView) pV.findViewById(R.id.iv_choose_photo_image_check);
					iv.setImageResource(R.drawable.general_list_photos_icon_chose_normal);
					mSelectedImages.remove(path);
				}else{
					// Single mode drops any earlier pick before adding this one; multiple mode
					// ignores the click once mMaxNum paths are held, returning before the callback
					// and the redraw.
					if (mSelectMode == PhotoChooseActivity.MODE_SINGLE) {
						// single mode
						mSelectedImages.clear();
					} else {
						// multiple mode
						if (mSelectedImages.size() >= mMaxNum) {
							return;
						}
					}
					
					mSelectedImages.add(path);
					View viewMask = pV.findViewById(R.id.view_choose_photo_image_mask);
					viewMask.setVisibility(View.VISIBLE);
					ImageView iv = (ImageView) pV.findViewById(R.id.iv_choose_photo_image_check);
					iv.setImageResource(R.drawable.general_list_photos_icon_chose_pressed);
				}
				
				if(mCallBack != null){
					mCallBack.onPhotoClick();
				}
				// The redraw lets other cells repaint, such as the one deselected in single mode.
				notifyDataSetChanged();
			}
		};
    }
	
	@Override
	public int getViewTypeCount() {
		// Two view types keep separate recycle pools, so a camera cell is never handed back as a
		// photo cell or the reverse.
		return 2;
	}
	
	@Override
	public int getItemViewType(int pPosition) {
		if(pPosition == 0 && mIsShowCamera){
            return TYPE_CAMERA;
		}
		return TYPE_NORMAL;
	}
	
	@Override
	public int getCount() {
		int count = (mImages == null || mImages.size() == 0) ? 0 : mImages.size();
		if(mIsShowCamera){
			// With the camera shown and 5 images the count is 6.
			count += 1;
		}
		return count;
	}

	@Override
	public Object getItem(int pPosition) {
        if(mIsShowCamera){
            if(pPosition == 0){
                // The camera cell has no image; photo positions shift by one, so position 3 maps
                // to mImages.get(2).
                return null;
            }else{
                return mImages.get(pPosition - 1);
            }
        }else{
            return mImages.get(pPosition);
        }
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		int type = getItemViewType(pPosition);
		if (type == TYPE_CAMERA) {
			pConvertView = mInflater.inflate(R.layout.photomeet_item_choose_photo_camera, pParent, false);
			// A null tag makes the photo branch inflate a new cell instead of reusing this camera
			// view.
			pConvertView.setTag(null);
			pConvertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View pV) {
					if (mCallBack != null) {
						mCallBack.takePhoto();
					}
				}
			});
		} else if (type == TYPE_NORMAL) {
			ViewHolder holder;
			if (pConvertView == null || pConvertView.getTag() == null) {
				holder = new ViewHolder();
				pConvertView = mInflater.inflate(R.layout.photomeet_item_choose_photo_image, pParent, false);
				holder.ivImage = (ImageView) pConvertView.findViewById(R.id.iv_choose_photo_image);
				holder.ivCheck = (ImageView) pConvertView.findViewById(R.id.iv_choose_photo_image_check);
				holder.layoutItem = (FrameLayout)pConvertView.findViewById(R.id.sfl_choose_photo_image);
				holder.viewMask = pConvertView.findViewById(R.id.view_choose_photo_image_mask);
				pConvertView.setTag(holder);
			} else {
				holder = (ViewHolder) pConvertView.getTag();
			}
			
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mGridWidth, mGridWidth);
			pConvertView.setLayoutParams(lp);
			holder.ivCheck.setImageResource(R.drawable.general_list_photos_icon_chose_normal);
			
			Image image = (Image) getItem(pPosition);
			if (image != null) {
				holder.layoutItem.setOnClickListener(mOnPhotoClick);
				holder.ivImage.setTag(image.getPath());
				holder.ivCheck.setVisibility(View.VISIBLE);
				// Mask and check mark are set in both branches so a recycled cell shows only the
				// current image's state.
				if(mSelectedImages != null  && mSelectedImages.contains(image.getPath())){
					holder.ivCheck.setImageResource(R.drawable.general_list_photos_icon_chose_pressed);
					holder.viewMask.setVisibility(View.VISIBLE);
				}else{
					holder.ivCheck.setImageResource(R.drawable.general_list_photos_icon_chose_normal);
					holder.viewMask.setVisibility(View.GONE);
				}
				ImageUtil.displayFromSDCard(mContext, image.getPath(), holder.ivImage);
			}
		}
		
		return pConvertView;
	}

	class ViewHolder {
		ImageView ivImage;
		ImageView ivCheck;
		View viewMask;
		FrameLayout layoutItem;
	}
	
}
