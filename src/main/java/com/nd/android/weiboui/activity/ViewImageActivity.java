/*
 * Base image viewer. onCreate inflates the layout, finds the pager and the bottom container, then
 * initValue fills imageList, position and isLocalUri. It turns each image into a URL string and
 * passes the list with the start index to the pager. A subclass may fill these fields before
 * calling super.onCreate, and onSaveInstanceState stores all three so a recreated activity gets
 * them back.
 */
package com.nd.android.weiboui.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.nd.android.sdp.im.common.lib.pictureviewer.PhotoViewPager;
import com.nd.android.weiboui.R;
import com.nd.android.weiboui.bean.MicroblogImage;

import java.util.ArrayList;

/**
 * 1、图片查看器
 * 2、操作
 * 保存
 *
 */
public class ViewImageActivity extends WeiboBaseActivity
{

    public static final String IS_LOCAL_URI = "isLocalUri";
    protected PhotoViewPager viewPager = null;
    protected RelativeLayout mRlBottomLayout = null;    //底部关联视图
    protected ArrayList<MicroblogImage> imageList = null;
    protected int position = 0;
    protected boolean isLocalUri = false;
    public static final String IMAGE_LIST = "ImageList";// 图片列表对象
    protected ArrayList<String> mRealImgList;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.weibo_activity_view_image );
        viewPager = (PhotoViewPager) findViewById( R.id.photo_pager );
        mRlBottomLayout = (RelativeLayout) findViewById( R.id.rel_image_bottom );
        initValue( savedInstanceState );
        viewPager.init( mRealImgList, position );

    }

    protected void initValue( Bundle savedInstanceState ) {
        // The intent is read only on a fresh start when no subclass has filled imageList yet. A
        // saved bundle replaces whatever a subclass set, and a fresh start with a filled list
        // keeps the subclass values.
        if ( ( savedInstanceState == null ) && ( imageList == null ) ) {
            imageList=(ArrayList) getIntent().getSerializableExtra(IMAGE_LIST);
            position = getIntent().getIntExtra( "position", 0 );
            isLocalUri = getIntent().getBooleanExtra( IS_LOCAL_URI, false );
        } else if ( savedInstanceState != null ) {
            imageList = (ArrayList<MicroblogImage>) savedInstanceState.getSerializable( IMAGE_LIST );
            position = savedInstanceState.getInt( "position" );
            isLocalUri = savedInstanceState.getBoolean( IS_LOCAL_URI );
        }

        mRealImgList = new ArrayList<String>();
        if(imageList!=null){
            for(MicroblogImage image:imageList){
                if (isLocalUri) {
                    mRealImgList.add( "file://" + image.getImageOriginal() );
                }else{
                    mRealImgList.add(image.getImageOriginal());
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        outState.putInt( "position", position );
        outState.putSerializable( IMAGE_LIST, imageList );
        outState.putBoolean( IS_LOCAL_URI, isLocalUri );
    }

}
