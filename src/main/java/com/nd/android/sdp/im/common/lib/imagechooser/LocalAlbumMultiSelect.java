/*
 * startLocalAlbumMultiSelect passes the config's limit as an extra and starts this screen for the
 * config's request code. onCreate wires a grid whose adapter reads mPaths and marks entries found
 * in mSelected. It loads the gallery paths once the read permission is held, asking for it first
 * if needed. Each tap toggles a path in mSelected within the limit and refreshes the grid and done
 * button. Done returns mSelected in tap order. Only loadPictures fills mPaths, so a refused
 * permission leaves the grid empty.
 */
package com.nd.android.sdp.im.common.lib.imagechooser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nd.android.sdp.im.common.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to a limit of pictures from the device's gallery (the media store), newest first; "done"
 * hands back their file paths under RESULT_SELECTED_IMG.
 */
public class LocalAlbumMultiSelect extends Activity implements AdapterView.OnItemClickListener {

    public static final String RESULT_SELECTED_IMG = "RESULT_SELECTED_IMG";
    private static final String EXTRA_LIMIT_COUNT = "limit_count";
    private static final int REQUEST_PERMISSION = 1;

    /**
     * mPaths holds every gallery path in display order, and mSelected holds the picked ones in tap
     * order. mSelected is an ArrayList because putStringArrayListExtra needs one.
     */
    private final List<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mLimit;
    private BaseAdapter mAdapter;
    private Button mBtnDone;

    public static void startLocalAlbumMultiSelect(Activity activity, ActivityConfig config) {
        Intent intent = new Intent(activity, LocalAlbumMultiSelect.class);
        intent.putExtra(EXTRA_LIMIT_COUNT, config.getLimitCount());
        activity.startActivityForResult(intent, config.getRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_local_album_multi_select);
        // Defaults to 1 when the screen is started without the extra.
        mLimit = getIntent().getIntExtra(EXTRA_LIMIT_COUNT, 1);
        GridView grid = (GridView) findViewById(R.id.im_gv_local_album);
        mBtnDone = (Button) findViewById(R.id.im_btn_select_done);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.im_item_local_album, parent, false);
                }
                String path = mPaths.get(position);
                ImageLoader.getInstance().displayImage("file://" + path,
                        (ImageView) convertView.findViewById(R.id.im_iv_local_image));
                // The check mark is set on every bind, because a recycled convertView would
                // otherwise keep the mark of the path it showed before.
                convertView.findViewById(R.id.im_iv_check)
                        .setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_SELECTED_IMG, mSelected));
                finish();
            }
        });
        // Sets the initial label to zero of the limit and disables done before anything is picked.
        updateDone();
        // From API 33 gallery reading needs READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission was asked for, so only the first result is checked. On refusal
        // nothing loads.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        }
    }

    private void loadPictures() {
        // Sorting by DATE_ADDED descending puts the newest first. Column 0 is DATA because it is
        // the only column asked for.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                mPaths.add(c.getString(0));
            }
            c.close();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPaths.get(position);
        // Tapping a picked picture always unpicks it, even at the limit. A new pick at the limit
        // only shows the toast. For example, with limit 3 and 3 picked, a fourth tap toasts, while
        // tapping one of the three drops the count to 2.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mLimit) {
            Toast.makeText(this, getString(R.string.im_local_album_limit, mLimit), Toast.LENGTH_SHORT).show();
        } else {
            mSelected.add(path);
        }
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // The label shows the picked count against the limit, such as 2 and 9.
        mBtnDone.setText(getString(R.string.im_local_album_done, mSelected.size(), mLimit));
        // Done stays disabled while nothing is picked, so an empty list is never returned through
        // it.
        mBtnDone.setEnabled(!mSelected.isEmpty());
    }
}
