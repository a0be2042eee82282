/*
 * Carries out the detail menu's forward and delete for the activity it was built with; delete
 * talks to the favourites service off the main thread.
 */
package com.nd.module_collections.ui.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.nd.module_collections.R;
import com.nd.module_collections.sdk.bean.Favorite;
import com.nd.module_collections.sdk.service.FavoriteService;
import com.nd.module_collections.ui.utils.ToastExceptionUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The menu actions of a favourite's detail screen.
 */
public class CollectionsDetailPresenter {

    private final Activity mActivity;
    private final FavoriteService mFavoriteService = new FavoriteService();

    public CollectionsDetailPresenter(Activity activity) {
        mActivity = activity;
    }

    /** Hands the favourite (its title and file link) to an app the user picks. */
    public void forward(Activity activity, Favorite favorite) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, favorite.title)
                .putExtra(Intent.EXTRA_TEXT, mFavoriteService.getFileUrl(favorite.fav_id));
        // A chooser is used, so the user picks the target app each time under the forward title.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.collections_forward)));
    }

    /** Removes the favourite at the favourites service, then closes the screen. */
    public void delete(final Favorite favorite) {
        // The service call runs on the io scheduler; the toast and finish run on the main thread,
        // and any error is shown as a toast and leaves the screen open.
        Observable.fromCallable(() -> {
            mFavoriteService.deleteFavorite(favorite.fav_id);
            return favorite;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(deleted -> {
            Toast.makeText(mActivity, R.string.collections_deleted, Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }, e -> ToastExceptionUtils.toastException(mActivity, e));
    }
}
