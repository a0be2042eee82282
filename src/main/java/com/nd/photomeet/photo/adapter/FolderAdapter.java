/*
 * Feeds a list view with one row per photo folder, showing the folder's first image as a square
 * thumbnail, its name, its image count and a check mark when the folder is flagged as selected.
 * Rows are recycled through a view holder kept in the row's tag, and every field is bound again on
 * each call, so a reused row keeps no stale state.
 */
package com.nd.photomeet.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.photomeet.R;
import com.nd.photomeet.photo.bean.Folder;
import com.nd.photomeet.photo.bean.Image;
import com.nd.photomeet.ui.util.DimenUtil;
import com.nd.photomeet.ui.util.ImageLoaderUtil;
import com.nd.photomeet.ui.util.ImageUtil;

import java.util.List;

public class FolderAdapter extends BaseAdapter {
	private Context mContext;
	private List<Folder> mFolders;
	private int mWidth;

	public FolderAdapter(Context pContext, List<Folder> pFolders) {
		mContext = pContext;
		mFolders = pFolders;
		// Thumbnail side in pixels, converted once from 90 dp and applied to both width and height
		// in getView.
		mWidth = DimenUtil.dip2px(pContext, 90);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached for it.
		return (mFolders == null || mFolders.size() == 0) ? 0 : mFolders.size();
	}

	@Override
	public Object getItem(int pPosition) {
		return mFolders.get(pPosition);
	}

	@Override
	public long getItemId(int pPosition) {
		return pPosition;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {		
		ViewHolder holder;
		// A view without a tag was not built here, so a fresh row is inflated rather than casting
		// the tag.
		if(pConvertView == null || pConvertView.getTag() == null){
			holder = new ViewHolder();
			pConvertView = LayoutInflater.from(pParent.getContext()).inflate(R.layout.photomeet_item_choose_photo_folder, pParent, false);
			holder.ivFolder = (ImageView) pConvertView.findViewById(R.id.iv_choose_photo_folder);
			holder.ivSelected = (ImageView) pConvertView.findViewById(R.id.iv_choose_photo_folder_selected);
			holder.tvName = (TextView) pConvertView.findViewById(R.id.tv_choose_photo_folder_name);
			holder.tvNumber = (TextView) pConvertView.findViewById(R.id.tv_choose_photo_folder_image_number);
			pConvertView.setTag(holder);
		}else {
			holder = (ViewHolder) pConvertView.getTag();
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mWidth, mWidth);
		holder.ivFolder.setLayoutParams(lp);
		
		// Hidden first so a recycled row does not keep the mark when the item is null.
		holder.ivSelected.setVisibility(View.GONE);

		Folder folder = (Folder) getItem(pPosition);
		if (folder != null) {
			holder.ivSelected.setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
			holder.tvName.setText(folder.getName());
			holder.tvNumber.setText(String.format("%d张", folder.getImages().size()));
			// The first image is the thumbnail, so each folder shown here needs a non-null,
			// non-empty image list.
			ImageUtil.displayFromSDCard(mContext, folder.getImages().get(0).getPath(), holder.ivFolder, ImageLoaderUtil.CHOOSE_FOLDER_OPTIONS);
		}
		
		return pConvertView;
	}

	class ViewHolder {
		private ImageView ivFolder;
		private ImageView ivSelected;
		private TextView tvName;
		private TextView tvNumber;
	}
}
