/*
 * Shows a conversation's pictures as a four-column grid built in code, scrolled to the position
 * passed in. onCreate reads the picture keys and sizes from PictureKeyTableOperator and turns each
 * into a PicInfo: a local file key is used as it is, while other keys become full image URLs. A
 * tap opens PhotoViewPagerManager on the same list at the tapped index, with
 * OnIMPictureLongClickListener handling long presses.
 */
package com.nd.module_im.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.android.sdp.common.photoviewpager.PhotoViewPagerManager;
import com.nd.android.sdp.common.photoviewpager.pojo.PicInfo;
import com.nd.module_im.IMConst;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.common.utils.IMStringUtils;
import com.nd.module_im.viewInterface.chat.picture.OnIMPictureLongClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.messageDb.PictureKeyTableOperator;

/**
 * The pictures of a chat as a grid, scrolled to the one the pager showed; a tap opens the pager
 * on a picture.
 */
public class ChatImageListActivity extends AppCompatActivity {

    private static final String KEY_CONVERSATION_ID = "conversation_id";
    private static final String KEY_POSITION = "position";

    /**
     * The only entry point that sets both extras this screen reads.
     */
    public static void start(Context context, String conversationId, int position) {
        context.startActivity(new Intent(context, ChatImageListActivity.class)
                .putExtra(KEY_CONVERSATION_ID, conversationId).putExtra(KEY_POSITION, position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> keys = new ArrayList<>();
        List<Long> sizes = new ArrayList<>();
        // Fills keys and sizes in place; the loop reads them as parallel lists, so sizes needs at
        // least as many entries as keys.
        PictureKeyTableOperator.getPictureKeyList(null, keys, sizes, getIntent().getStringExtra(KEY_CONVERSATION_ID));
        final ArrayList<PicInfo> pictures = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            pictures.add(key.startsWith("file://") ? new PicInfo(key, key, key, sizes.get(i))
                    : new PicInfo(IMStringUtils.getFullImageUrl(key, IMConst.DEFAULT_BIG_SIZE),
                    IMStringUtils.getFullImageUrl(key, IMConst.DEFAULT_THUMB_SIZE), IMStringUtils.getFullImageUrl(key, 0), sizes.get(i)));
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<PicInfo>(this, 0, pictures) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A quarter of the grid's width keeps cells roughly square across four columns;
                // for example, a 1080 px grid gives a 270 px minimum. Before layout the width is
                // 0, so no minimum applies.
                view.setMinimumHeight(parent.getWidth() / 4);
                ImageLoader.getInstance().displayImage(getItem(position).thumb, view, IMGlobalVariable.chatDisplayOptions);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pager gets the whole list and the tapped index, so it can page across every
                // picture.
                PhotoViewPagerManager.start(ChatImageListActivity.this, (ImageView) view, pictures, position, null)
                        .setOnPictureLongClickListenerV2(new OnIMPictureLongClickListener());
            }
        });
        // Defaults to the first picture when no position was passed.
        grid.setSelection(getIntent().getIntExtra(KEY_POSITION, 0));
        setContentView(grid);
    }
}
