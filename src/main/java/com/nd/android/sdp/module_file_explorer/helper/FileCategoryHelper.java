package com.nd.android.sdp.module_file_explorer.helper;

/**
 * The kinds of file the file explorer tells apart.
 */
public class FileCategoryHelper {

	public enum FileCategory {
		Apk, Picture, Video
	}
}
