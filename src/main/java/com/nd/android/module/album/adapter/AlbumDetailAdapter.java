/*
 * Backs a photo grid with a private list of photos. setData, removeData and the position-based
 * getters all work on that list, and getView turns each photo into a 120 px content-service URL
 * that the image loader shows in the cell. A photo that is not yet public and is owned by the
 * signed-in user gets that user's session appended to its URL.
 */
package com.nd.android.module.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nd.android.album.bean.Photo;
import com.nd.android.module.album.R;
import com.nd.android.module.album.util.SessionHolder;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.content.CsManager;
import com.nd.smartcan.frame.exception.DaoException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: one thumbnail (120 px, from the content service) per photo.
 */
public class AlbumDetailAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Photo> mDataList = new ArrayList<>();
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ab_photo_placeholder)
            .showImageOnFail(R.drawable.ab_photo_placeholder)
            .cacheInMemory(true).cacheOnDisk(true).build();

    public AlbumDetailAdapter(Context context) {
        mContext = context;
    }

    /** Shows a copy of the list (null: none). */
    public void setData(List<Photo> list) {
        // Copying the list means the caller's later changes don't shift the grid. Neither this
        // method nor removeData calls notifyDataSetChanged, so the grid redraws only when the
        // caller does.
        mDataList = list == null ? new ArrayList<Photo>() : new ArrayList<>(list);
    }

    /** The adapter's own list, in grid order. */
    public List<Photo> getDataList() {
        // No copy is handed out, so changes made through this list show up in the grid.
        return mDataList;
    }

    public int getRealCount() {
        return mDataList.size();
    }

    /** Drops the photo with this dentry id. */
    public void removeData(String dentryId) {
        for (int i = 0; i < mDataList.size(); i++) {
            // The loop stops at the first match, so of several photos with the same id only one is
            // removed. dentryId must not be null; photos whose own id is null never match.
            if (dentryId.equals(mDataList.get(i).getDentryId())) {
                mDataList.remove(i);
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Photo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData or removeData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when the grid offers none to recycle; a recycled cell just gets
        // its image replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ab_item_album_photo, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.ab_iv_photo);
        Photo photo = getItem(position);
        String url = CsManager.getDownCsUrlByRangeDen(photo.getDentryId(), CsManager.CS_FILE_SIZE.SIZE_120);
        // as PhotoViewerActivity does: the owner's private photo (scope 0) is fetched with his session
        if (photo.getScope() == 0 && photo.getUid() == UCManager.getInstance().getCurrentUser().getUser().getUid()) {
            // Because of the short-circuit, the signed-in user is looked up only for scope 0
            // photos, and for those a user must be signed in.
            try {
                url = url + "&session=" + SessionHolder.getInstance().getSession();
            } catch (DaoException e) {
                // If the session can't be had, the thumbnail is requested with the plain URL, and
                // the placeholder shows if that request fails.
                e.printStackTrace();
            }
        }
        // The thumbnail is cached in memory and on disk, and the placeholder shows both while it
        // loads and if loading fails.
        ImageLoader.getInstance().displayImage(url, image, mOptions);
        return convertView;
    }
}
