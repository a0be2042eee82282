package com.nd.contentService;

import org.json.JSONObject;

import java.io.File;

/**
 * One file to upload to the content service: its name there, the local file, the directory path
 * there, the upload type (the entry's scope: 0 private, 1 public), extra meta data (e.g. picture
 * width and height) and the session the service handed out for the path.
 */
public class ContentServiceUploadEntity {
    public String fileName;
    public File file;
    public String path;
    public int uploadType;
    public JSONObject metaJson;
    public String session;
}
