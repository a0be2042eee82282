package com.nd.photomeet.ui.base.view;

/**
 * MVP中View的标记接口
 */
public interface MVPView {
}
