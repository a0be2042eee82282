/*
 * Runs a list through three filter steps in a fixed order: quality, then type, then size. Each
 * step receives the list the previous step returned.
 */
package com.nd.hy.android.platform.course.view.download;

import java.util.List;

abstract class AbsResourceAnalyzer<T> {



    List<T> filter(List<T> list) {
        list = filterQuality(list);
        list = filterType(list);
        list = filterSize(list);
        return list;
    }

    abstract List<T> filterQuality(List<T> list);

    abstract List<T> filterType(List<T> list);

    abstract List<T> filterSize(List<T> list);

}
