package com.nd.hy.android.elearning.view.study;

import com.nd.hy.android.elearning.view.base.BaseEleFragment;

/**
 * A tab page of the e-learning study screen, with its title.
 */
public abstract class BaseStudyTabFragment extends BaseEleFragment {

    public abstract int getSubPageTitle();
}
