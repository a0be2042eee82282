/*
 * Scans the device's external image store with a MediaStore query, newest modified first, and
 * groups the image paths by their parent directory. The returned map holds one Folder per
 * directory, keyed by absolute directory path. It also holds an all-images Folder keyed by its
 * localized display name. Each Image object is shared between its directory folder and the
 * all-images list, so both lists keep the query's order.
 */
package com.nd.photomeet.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nd.photomeet.R;
import com.nd.photomeet.photo.bean.Folder;
import com.nd.photomeet.photo.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取图片列表和文件夹
 */
public class PhotoUtil {

    /**
     * 得到所有的图片信息和文件夹信息，key是文件夹路径（"所有图片"文件夹的key是其名称），value是文件夹
     * 
     * @param context 应用程序上下文
     * @return Map,至少包含"所有图片"文件夹
     */
    public static Map<String, Folder> getPhotos(Context context) {
        //字符串常量，文件夹名“所有图片”，从string资源获取以实现多语言显示
        String allPhotosKey = context.getString(R.string.photomeet_all_photo);
        Map<String, Folder> folderMap = new HashMap<String, Folder>();
        //初始化“所有图片”文件夹,并预先将该文件夹加入Map
        Folder allFolder = new Folder();
        allFolder.setName(allPhotosKey);
        allFolder.setPath(allPhotosKey);
        //预先初始化图片列表，避免遇到空值
        allFolder.setImages(new ArrayList<Image>());
        // Added before the scan so the map is never empty; when the query returns no cursor, this
        // empty folder is the only entry.
        folderMap.put(allPhotosKey, allFolder);
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        //按最近修改日期排序
        Cursor cursor =
                contentResolver.query(imageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED
                        + " desc");
        if (cursor != null) {
            try {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    //获取图片的路径
                    String path = cursor.getString(dataIndex);
                    Folder photoFolder;
                    // A path with no separator, such as a bare file name, has no parent, so the
                    // row is dropped.
                    File parentFile = new File(path).getParentFile();
                    //没有父目录的路径跳过
                    if (parentFile != null) {
                        String parentPath = parentFile.getAbsolutePath();
                        //如果当前文件夹已经存在了直接获取
                        if (folderMap.containsKey(parentPath)) {
                            // The same Image instance goes into this folder and into the
                            // all-images list, so edits to it show in both.
                            Image image = new Image();
                            image.setPath(path);
                            photoFolder = folderMap.get(parentPath);
                            photoFolder.getImages().add(image);
                            //将当前图片添加至总文件夹
                            folderMap.get(allPhotosKey).getImages().add(image);
                            continue;
                        }
                        //初始化该文件夹并加入map
                        photoFolder = new Folder();
                        List<Image> photoList = new ArrayList<Image>();
                        //将当前图片加至列表
                        Image image = new Image();
                        image.setPath(path);
                        photoList.add(image);
                        photoFolder.setImages(photoList);
                        photoFolder.setPath(parentPath);
                        // Folder name is the last path segment, e.g. /storage/DCIM/Camera gives
                        // Camera.
                        photoFolder.setName(parentPath.substring(parentPath.lastIndexOf(File.separator) + 1,
                                parentPath.length()));
                        //添加当前文件夹
                        folderMap.put(parentPath, photoFolder);
                        //将当前图片添加至"所有图片"
                        folderMap.get(allPhotosKey).getImages().add(image);
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        // Callers get a HashMap, whose iteration order is not the scan order.
        return folderMap;
    }
}
