/*
 * Supplies the reader with a Document for a course resource, either from a finished download or by
 * starting one and opening as soon as the content allows. load() chooses between these paths, and
 * download events come back through the inner listener. onLoadComplete parses the task's first
 * repository into a DocumentResource and picks a FileType. It then launches the HTML5 web view or
 * builds an image or PDF Document, falling back between image and PDF. The isOpened flag makes
 * opening happen at most once per provider.
 */
package com.nd.hy.android.platform.course.view.player.reader;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.ErrorType;
import com.nd.hy.android.download.core.SimpleDownloadListener;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.view.download.DownloadHelper;
import com.nd.hy.android.platform.course.view.player.ICoursePlayerContainer;
import com.nd.hy.android.platform.course.view.player.reader.html5.WebViewActivity;
import com.nd.hy.android.platform.course.view.player.widget.ResourceProvider;
import com.nd.hy.android.reader.ContentProvider;
import com.nd.hy.android.reader.core.listener.OnDocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceContentProvider extends ContentProvider {

    private ResourceProvider mResourceProvider;
    private ICoursePlayerContainer mContainer;
    /**
     * Starts as IMAGE when DownloadHelper reports doc type "image", otherwise null. checkOpenable
     * reads it to hold PDF back until completion, and onLoadComplete overwrites it with the
     * resolved type.
     */
    private FileType mFileType;
    /**
     * Once set, later onLoadComplete calls return at once, so a download that finishes after an
     * early open does not open the document again.
     */
    boolean isOpened = false;//是否加载过了

    /**
     * Forwards download events for this provider's task to the reader listener.
     * setOnDocLoadingListener must be called before events arrive, which startDownload does.
     */
    public class MyDownLoadListener extends SimpleDownloadListener {
        private OnDocLoadingListener mOnDocLoadingListener;
        private DownloadTask mTask;

        public void setOnDocLoadingListener(OnDocLoadingListener mOnDocLoadingListener) {
            this.mOnDocLoadingListener = mOnDocLoadingListener;
        }


        /**
         * Lets content open before the download finishes. With the image setting, onLoadComplete
         * runs at once with the incomplete task, so pages use remote URLs. Otherwise the
         * repository data is parsed on each call, and only a threescreen play format opens early,
         * online in the web view.
         */
        private void checkOpenable() {
            if (!isOpened && mFileType != FileType.PDF) {
                //如果能打开,但是未下载完毕
                if (mFileType == FileType.IMAGE) {
                    onLoadComplete(mTask, mOnDocLoadingListener);
                } else {
                    DocumentResource dr = genDocumentResource(mTask);
                    if (dr != null && "threescreen".equals(dr.getPlayFormat())) {
                        onLoadComplete(mTask, mOnDocLoadingListener);
                    }
                }
            }
        }

        @Override
        public void onPrepared(long taskId) {
            super.onPrepared(taskId);
            // The task may not exist until the download starts, so it is looked up again on each
            // event until found; events for other task ids are ignored.
            beforeCheck();

            if (mTask == null) {
                return;
            }

            if (mTask.getTaskId() == taskId) {
                checkOpenable();

            }
        }

        @Override
        public void onProgress(long taskId, int progress) {
            beforeCheck();
            if (mTask == null) {
                return;
            }
            if (mTask.getTaskId() == taskId) {
                // Progress reaches the reader before the early-open check, which is repeated on
                // every progress event until something opens.
                mOnDocLoadingListener.onDocLoading(progress);
                checkOpenable();

            }
        }

        @Override
        public void onComplete(long taskId) {
            beforeCheck();
            if (mTask == null) {
                return;
            }
            if (mTask.getTaskId() == taskId) {
                // Opens from the finished task; this does nothing if checkOpenable already opened
                // the document.
                onLoadComplete(mTask, mOnDocLoadingListener);

            }
        }

        @Override
        public void onError(long taskId, ErrorType errorType) {
            beforeCheck();
            if (mTask == null) {
                return;
            }
            if (mTask.getTaskId() == taskId) {
                // Reports the download error's message as the loading failure.
                mOnDocLoadingListener.onDocLoadingFailed(new Exception(errorType.getMessage()));

            }
        }

        private void beforeCheck() {
            if (mTask == null) {
                mTask = mResourceProvider.getDownloadTask();
            }
        }
    }

    private MyDownLoadListener mSimpleDownloadListener = new MyDownLoadListener();

    public ResourceContentProvider(ICoursePlayerContainer container, ResourceProvider resourceProvider) {
        this.mResourceProvider = resourceProvider;
        this.mContainer = container;
        mFileType = DownloadHelper.getDocType().equals("image") ? FileType.IMAGE : null;
    }

    /**
     * Resolves the file type from the task's resource data and opens accordingly, only on the
     * first call. Incomplete tasks arrive only through checkOpenable, and the HTML5 and image
     * branches then use remote locations.
     */
    void onLoadComplete(DownloadTask downloadTask, OnDocLoadingListener reportLoadingListener) {
        if (!isOpened) {
            isOpened = true;
            DocumentResource documentResource = genDocumentResource(downloadTask);
            mFileType = getFileType(documentResource);

            switch (mFileType) {
                case HTML5: {
                    Document document;
                    // isOpened is already true, so returning here leaves the resource unopened for
                    // the rest of this provider's life.
                    if (mContainer.getActivity() == null) {
                        return;
                    }
                    document = new Document(downloadTask.getTitle());
                    document.setId(mResourceProvider.getPlatformResource().getResourceId());
                    if (downloadTask.isCompleted()) {
                        // A finished HTML5 package opens from the local path of the first download
                        // resource.
                        String packPath = downloadTask.getResources().get(0).getLocalPath();
                        document.setDocUri(packPath);
                        // The player container is finished and the reader is told loading reached
                        // 100 before the web view activity takes over.
                        mContainer.finish();
                        reportLoadingListener.onDocLoading(100);
                        WebViewActivity.start(mContainer.getActivity(), document);
                    } else {
                        // Not yet downloaded: opens the threescreen index page under the first
                        // host of the resource data.
                        String requestURL = documentResource.getHosts().get(0)
                                + "threescreen/index.html";
                        document.setDocUri(requestURL);
                        mContainer.finish();
                        reportLoadingListener.onDocLoading(100);
                        WebViewActivity.start(mContainer.getActivity(), document, true);
                    }
                }
                break;
                case IMAGE:
                case IMAGEGROUP: {


                    Document document = null;

                    // A complete download uses local jpg pages. Otherwise, passing null resources
                    // makes createImageDocument build remote page URLs from the resource data.
                    if (downloadTask.isCompleted()) {
                        document = createImageDocument(mResourceProvider.getPlatformResource().getResourceId(),
                                mResourceProvider.getPlatformResource().getTitle(),
                                documentResource, downloadTask.getResources());


                    } else {
                        document = createImageDocument(mResourceProvider.getPlatformResource().getResourceId(),
                                mResourceProvider.getPlatformResource().getTitle(),
                                documentResource, null);
                    }
                    if (document != null) {
                        reportLoadingListener.onDocLoadingComplete(document);
                    } else if (downloadTask.isCompleted() && hasPdfEngine()) {

                        // No image pages: a finished download can still open as PDF when the PDF
                        // plugin class is present.
                        document = createPdfDocument(mResourceProvider.getPlatformResource().getResourceId(),
                                mResourceProvider.getPlatformResource().getTitle(),
                                downloadTask.getResources());

                        if (document != null) {
                            reportLoadingListener.onDocLoadingComplete(document);
                        } else {
                            reportLoadingListener.onDocLoadingFailed(new Exception());
                        }


                    } else {
                        // Fails with an empty exception when no document could be built.
                        reportLoadingListener.onDocLoadingFailed(new Exception());
                    }
                }
                break;
                case PDF: {
                    // PDF is tried first, with downloaded jpg pages as the fallback.
                    Document document = createPdfDocument(mResourceProvider.getPlatformResource().getResourceId(),
                            mResourceProvider.getPlatformResource().getTitle(),
                            downloadTask.getResources());

                    if (document == null) {
                        document = createImageDocument(mResourceProvider.getPlatformResource().getResourceId(),
                                mResourceProvider.getPlatformResource().getTitle(),
                                documentResource, downloadTask.getResources());
                    }


                    if (document != null) {
                        reportLoadingListener.onDocLoadingComplete(document);
                    } else {
                        reportLoadingListener.onDocLoadingFailed(new Exception());
                    }

                }
            }
        }
    }


    private Document createPdfDocument(String id, String title, List<DownloadResource> downloadResources) {
        DownloadResource documentFile = null;

        for (DownloadResource downloadResource : downloadResources) {
            // Takes the first resource tagged "document" whose URI contains ".pdf" anywhere, and
            // points the document at its local file. Returns null if there is none.
            if ("document".equals(downloadResource.getExtraData()) && downloadResource.getUri().indexOf(".pdf") != -1) {
                documentFile = downloadResource;
                break;
            }
        }

        Document document = null;
        if (documentFile == null) {
            return null;
        } else {
            document = new Document(title);
            document.setDocType(Document.Type.PDF);
            document.setId(id);
            document.setDocUri(documentFile.getLocalPath());
        }
        return document;
    }

    /**
     * When downloadResources is null, pages come from the first image or imagegroup entry, with
     * the doc URI set to the first host + path + "/" and each file name used as a page URL.
     * Otherwise the pages are the local jpg resources tagged "document". Returns null if no page
     * results, or if downloadResources and the resource are both null.
     */
    private Document createImageDocument(String id, String title, DocumentResource documentResource, List<DownloadResource> downloadResources) {
        Document document = new Document(title);
        document.setDocType(Document.Type.IMAGE);
        document.setId(id);


        if (downloadResources == null) {
            int i;
            DocFileItem imageGroup = null;
            List<String> fileNames = null;
            if (documentResource == null) {
                return null;
            }
            List<DocFileItem> files = documentResource.getFiles();
            for (i = 0; i < files.size(); i++) {
                DocFileItem tmpFile = files.get(i);
                if (tmpFile.getType().equalsIgnoreCase("image") || tmpFile.getType().equalsIgnoreCase("imagegroup")) {
                    imageGroup = tmpFile;
                    break;
                }
            }
            if (imageGroup == null) {
                return null;
            } else {
                // Pages hold only file names, resolved against this base URI; their page numbers
                // are left unset.
                String requestURL = documentResource.getHosts().get(0) + imageGroup.getPath() + "/";
                document.setDocUri(requestURL);
                fileNames = imageGroup.getFileNames();
                for (i = 0; i < fileNames.size(); i++) {
                    Page p = new Page();
                    String pageUrl = fileNames.get(i);
                    p.setPageUrl(pageUrl);
                    document.addPage(p);
                }
            }

        } else {


            if (downloadResources.size() > 0) {

                for (int i = 0; i < downloadResources.size(); i++) {
                    DownloadResource downloadResource = downloadResources.get(i);

                    if (downloadResource.getExtraData().equals("document") && downloadResource.getUri().indexOf(".jpg") != -1) {

                        Page p = new Page();

                        // The page number is the index in the full resource list, so non-page
                        // entries leave gaps. Example: jpgs at indices 1 and 2 after a pdf at
                        // index 0 get numbers 1 and 2.
                        p.setNumber(i);
                        p.setPageUrl(downloadResource.getLocalPath());

                        document.addPage(p);

                    }
                }

                // No jpg pages gives null, which lets callers fall back to PDF or report failure.
                if (document.getPageList().isEmpty()) {
                    document = null;
                }

            } else {

                document = null;

            }
        }

        return document;
    }

    /**
     * 判断是否有PDF阅读引擎
     */
    private boolean hasPdfEngine() {
        try {
            // The PDF engine counts as present when its plugin class can be found by name.
            Class.forName("com.nd.hy.android.reader.pdf.PdfRenderPlugin");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private FileType getFileType(DocumentResource documentResource) {
        FileType fileType = null;

        // Checks in priority order: threescreen play format, documentType 1 (both HTML5),
        // documentType 2 (image group), the global image setting, and finally PDF. It never
        // returns null, so the switch in onLoadComplete always has a case.
        if (documentResource != null && "threescreen".equals(documentResource.getPlayFormat())) {
            fileType = FileType.HTML5;// 三分屏
        } else if (documentResource != null && documentResource.getDocumentType() != null
                && documentResource.getDocumentType() == 1) {
            fileType = FileType.HTML5;
        } else if (documentResource != null && documentResource.getDocumentType() != null
                && documentResource.getDocumentType() == 2) {
            fileType = FileType.IMAGEGROUP;// 图片组
        } else if (DownloadHelper.getDocType().equals("image")) {
            fileType = FileType.IMAGE;// 强制用图片打开
        } else {
            fileType = FileType.PDF;// 默认用pdf打开
        }
        return fileType;
    }


    @Override
    public void load(OnDocLoadingListener onDocLoadingListener) {
        onDocLoadingListener.onDocLoadingStart();
        DownloadTask task = mResourceProvider.getDownloadTask();
        // Downloads unless a task exists, is not downloading and is complete. A complete task
        // opens directly without registering any download listener.
        if (task == null || task.isDownloading() || !task.isCompleted()) {
            startDownload(onDocLoadingListener);
        } else {
            onLoadComplete(task, onDocLoadingListener);
        }
    }

    /**
     * Reads the first repository's extra data, a JSON object whose repoExtraDataDocument string
     * holds JSON for DocumentResource. Missing extra data returns null, and any parse error is
     * printed and null is returned.
     */
    private DocumentResource genDocumentResource(DownloadTask downloadTask) {
        // 取第一个
        ResourceRepository resourceRepository = downloadTask.getRepositories().get(0);
        JSONObject jsonObject;
        DocumentResource documentResource = null;
        if (resourceRepository.getExtraData() == null) {
            return null;
        }
        try {
            jsonObject = new JSONObject(resourceRepository.getExtraData());
            // A missing repoExtraDataDocument key throws JSONException and yields null, like any
            // other parse error.
            String encodeStr = jsonObject.getString("repoExtraDataDocument");

            documentResource = DownloadHelper
                    .getMapperInstance()
                    .readValue(encodeStr,
                            DocumentResource.class);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return documentResource;
    }


    private void startDownload(OnDocLoadingListener reportLoadingListener) {
        // Registered before the download starts so the first events already have a reader listener
        // to report to.
        mSimpleDownloadListener.setOnDocLoadingListener(reportLoadingListener);
        DownloadHelper.download(mResourceProvider.getPlatformCourseInfo(),
                mResourceProvider.getPlatformResource(), mSimpleDownloadListener);
    }


    enum FileType {
        /**
         * Each constant carries its lowercase name as a string value.
         */
        PDF("pdf"), IMAGE("image"), IMAGEGROUP("imagegroup"), HTML5("html5");

        String mValue;

        FileType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

}
