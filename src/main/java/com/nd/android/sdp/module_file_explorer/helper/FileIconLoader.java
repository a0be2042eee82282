/*
 * Loads icons for APK, picture and video files into ImageViews off the main thread. loadIcon shows
 * a cached icon at once or records the view as pending. A message to the handler then starts a
 * HandlerThread, which loads every pending path still in state 0 into a static cache and posts
 * back. The creating thread then fills the waiting views and retries whatever is left. Cache
 * entries move through states 0, 1 and 2. Images sit behind soft references, so a reclaimed image
 * sends its entry back to state 0 for reloading. pause holds back new passes, resume restarts
 * them, and stop ends the thread and clears all maps.
 */
package com.nd.android.sdp.module_file_explorer.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nd.android.sdp.module_file_explorer.utils.FileExplorerUtil;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class FileIconLoader implements Handler.Callback {
	private static final String LOADER_THREAD_NAME = "FileIconLoader";

	private static final int MESSAGE_REQUEST_LOADING = 1;
	private static final int MESSAGE_ICON_LOADED = 2;

	/**
	 * Keyed by file path; static, so clear() on any instance empties it for all instances.
	 */
	private static final ConcurrentHashMap<String, IconHolder> mImageCache = new ConcurrentHashMap<String, IconHolder>();

	/**
	 * One entry per view, so reusing a view for another path replaces its request. It is read by
	 * the loader thread and changed by the creating thread.
	 */
	private final ConcurrentHashMap<ImageView, FileId> mPendingRequests = new ConcurrentHashMap<ImageView, FileId>();

	/**
	 * Bound to the looper of the thread that constructs the loader; pending views are filled on
	 * that thread.
	 */
	private final Handler mMainThreadHandler = new Handler(this);

	private IconLoaderThread mLoaderThread;
	private Context mContext;

	/**
	 * Set while a MESSAGE_REQUEST_LOADING is queued, so many loadIcon calls post only one request.
	 */
	private boolean mLoadingRequested;
	private boolean mPaused; // when true, no more background processing

	private abstract static class IconHolder {
		int state; // 0: unload 1: loading 2: loaded

		/**
		 * Returns null for any category other than Apk, Picture and Video; loadCachedIcon then
		 * reports such files as not loaded.
		 */
		public static IconHolder create(final FileCategoryHelper.FileCategory cate) {
			IconHolder holder = null;

			switch (cate) {
			case Apk:
				holder = new DrawableIconHolder();
				break;
			case Picture:
			case Video:
				holder = new BitmapIconHolder();
				break;
			default:
				return null;
			}

			return holder;
		}

		public abstract boolean loadInto(final ImageView image);

		public abstract boolean isEmpty();

		public abstract void setImage(final Object icon);
	}

	private static class DrawableIconHolder extends IconHolder {
		SoftReference<Drawable> drawableRef;

		/**
		 * A null icon leaves the reference null, which isEmpty reports as a loaded file without an
		 * icon.
		 */
		@Override
		public void setImage(final Object icon) {
			drawableRef = icon == null ? null : new SoftReference<Drawable>(
					(Drawable) icon);
		}

		@Override
		public boolean isEmpty() {
			return (drawableRef == null);
		}

		@Override
		public boolean loadInto(final ImageView image) {
			// The soft reference may have been cleared; false makes loadCachedIcon reset the entry
			// to state 0 so it is loaded again.
			if (drawableRef.get() == null) {
				return false;
			}

			image.setImageDrawable(drawableRef.get());
			return true;
		}
	}

	private static class BitmapIconHolder extends IconHolder {
		SoftReference<Bitmap> bitmapRef;

		@Override
		public void setImage(final Object icon) {
			bitmapRef = icon == null ? null : new SoftReference<Bitmap>(
					(Bitmap) icon);
		}

		@Override
		public boolean isEmpty() {
			return (bitmapRef == null);
		}

		@Override
		public boolean loadInto(final ImageView image) {
			if (bitmapRef.get() == null) {
				return false;
			}

			image.setImageBitmap(bitmapRef.get());
			return true;
		}
	}

	public static class FileId {
		public String mPath;
		public long mId; // 使用bitmap时才有用
		public FileCategoryHelper.FileCategory mCategory;

		public FileId(final String path, final long id, final FileCategoryHelper.FileCategory cate) {
			this.mPath = path;
			this.mId = id;
			this.mCategory = cate;
		}

	}

	public FileIconLoader(final Context context) {
		super();

		mContext = context.getApplicationContext();
	}

	public boolean loadIcon(final ImageView imageView, final String path,
			final long dbId, final FileCategoryHelper.FileCategory cate) {
		boolean loaded = loadCachedIcon(imageView, path, cate);

		if (loaded) {
			mPendingRequests.remove(imageView);
		} else {
			FileId id = new FileId(path, dbId, cate);
			mPendingRequests.put(imageView, id);
			if (!mPaused) {
				// Send a request to start loading immediately
				requestLoading();
			}
		}

		return loaded;
	}

	public void cancelRequest(final ImageView imageView) {
		mPendingRequests.remove(imageView);
	}

	/**
	 * Returns true when the view needs no more work: its icon was shown, or the entry is loaded
	 * but has no icon. Otherwise the entry is created if absent and set to state 0 so the loader
	 * thread picks it up. This covers a new entry, one still loading, and a loaded one whose image
	 * was reclaimed.
	 */
	private boolean loadCachedIcon(final ImageView imageView,
			final String path, final FileCategoryHelper.FileCategory cate) {
		boolean loaded = false;

		IconHolder holder = mImageCache.get(path);
		if (holder == null) {
			holder = IconHolder.create(cate);
			if (holder == null) {
				return loaded; // false
			}
			mImageCache.put(path, holder);
		} else if (holder.state == 2) {
			// No icon could be made for this file, so true ends the request and leaves the view
			// unchanged.
			if (holder.isEmpty()) {
				return true;
			} else if (holder.loadInto(imageView)) {
				return true;
			}
		}

		holder.state = 0;

		return loaded;
	}

	/**
	 * Finds the MediaStore row whose _data equals the path and returns the first row's _ID. It
	 * returns 0 when there is no row or the cursor is null, e.g. for a file the media store has
	 * not indexed.
	 */
	public long getDbId(final String path, final boolean isVideo) {
		Uri baseUri;

		if (isVideo) {
			baseUri = MediaStore.Video.Media.getContentUri("external");
		} else {
			baseUri = MediaStore.Images.Media.getContentUri("external");
		}

		String whereClause = "_data=?";
		String[] args = { path };
		String[] cols = { BaseColumns._ID, MediaStore.MediaColumns.DATA };
		Cursor cursor = mContext.getContentResolver().query(baseUri, cols,
				whereClause, args, null);
		long dbId = 0;
		if (cursor != null) {
			if (cursor.moveToNext()) {
				dbId = cursor.getLong(0);
			}
			cursor.close();
		}

		return dbId;
	}

	public void stop() {
		pause();

		if (mLoaderThread != null) {
			// The next MESSAGE_REQUEST_LOADING creates a new loader thread.
			mLoaderThread.quit();
			mLoaderThread = null;
		}

		clear();
	}

	public void clear() {
		mPendingRequests.clear();
		mImageCache.clear();
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	private void requestLoading() {
		if (!mLoadingRequested) {
			mLoadingRequested = true;
			mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
		}
	}

	// @see Callback
	@Override
	public boolean handleMessage(final Message msg) {
		switch (msg.what) {
		case MESSAGE_REQUEST_LOADING:
			mLoadingRequested = false;
			if (!mPaused) {
				if (mLoaderThread == null) {
					mLoaderThread = new IconLoaderThread();
					mLoaderThread.start();
				}

				// Posted on every request; entries already loading or loaded are skipped in the
				// pass.
				mLoaderThread.enqueueLoad();
			}

			return true;

		case MESSAGE_ICON_LOADED:
			if (!mPaused) {
				processLoadedIcons();
			}

			return true;
		}

		return false;
	}

	private void processLoadedIcons() {
		// Views that are still not served get their entries back in state 0, and the non-empty map
		// below triggers another loader pass.
		for (final Iterator<ImageView> iterator = mPendingRequests.keySet()
				.iterator(); iterator.hasNext();) {
			ImageView imageView = iterator.next();
			FileId fileId = mPendingRequests.get(imageView);

			boolean loaded = loadCachedIcon(imageView, fileId.mPath,
					fileId.mCategory);
			if (loaded) {
				iterator.remove();
			}
		}

		if (!mPendingRequests.isEmpty()) {
			requestLoading();
		}
	}

	private class IconLoaderThread extends HandlerThread implements Handler.Callback {
		private Handler handler;

		public IconLoaderThread() {
			super(LOADER_THREAD_NAME);
		}

		public void enqueueLoad() {
			if (handler == null) {
				// getLooper waits until the thread's looper is ready, so the first call may block
				// briefly.
				handler = new Handler(getLooper(), this);
			}

			handler.sendEmptyMessage(0);
		}

		// @see Callback
		@Override
		public boolean handleMessage(final Message msg) {
			for (final Iterator<FileId> iterator = mPendingRequests.values()
					.iterator(); iterator.hasNext();) {
				FileId fileId = iterator.next();

				IconHolder holder = mImageCache.get(fileId.mPath);
				// Paths without a cache entry, or already loading or loaded, are skipped.
				if (holder == null || holder.state != 0) {
					continue;
				}

				holder.state = 1;

				final Object icon;
				final boolean isVideo;
				switch (fileId.mCategory) {
				case Apk:
					icon = FileExplorerUtil.getApkIcon(mContext, fileId.mPath);
					holder.setImage(icon);

					break;

				case Picture:
				case Video:
					isVideo = (fileId.mCategory == FileCategoryHelper.FileCategory.Video);
					// An id of 0 means unknown; the looked-up id is stored in the FileId for later
					// passes.
					if (fileId.mId == 0) {
						fileId.mId = getDbId(fileId.mPath, isVideo);
					}

					if (fileId.mId == 0) {
						// file not in db
					}

					icon = isVideo ? getVideoThumbnail(fileId.mId)
							: getImageThumbnail(fileId.mId);
					holder.setImage(icon);

					break;

				default:
					break;
				}

				// Marked loaded even when the icon is null; isEmpty then lets loadCachedIcon treat
				// the request as finished.
				holder.state = 2;
				mImageCache.put(fileId.mPath, holder);
			}

			// Posted once per pass, whether or not any icon was loaded.
			mMainThreadHandler.sendEmptyMessage(MESSAGE_ICON_LOADED);

			return true;
		}

		private Bitmap getImageThumbnail(final long dbId) {
			ContentResolver cr = mContext.getContentResolver();
			return MediaStore.Images.Thumbnails.getThumbnail(cr, dbId,
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}

		private Bitmap getVideoThumbnail(final long dbId) {
			ContentResolver cr = mContext.getContentResolver();
			return MediaStore.Video.Thumbnails.getThumbnail(cr, dbId, MediaStore.Video.Thumbnails.MICRO_KIND,
					null);
		}

	}

}
