/*
 * Backs a pinned-header RecyclerView of a course catalog. Chapter rows pin at the top, and when
 * expansion is enabled they can fold away the rows that follow them. Folding and unfolding edit
 * the flat list mData in place, and folded rows are parked inside their chapter item. setRecord
 * marks one resource as the last studied: that row is highlighted and one placeholder row is
 * appended after the data. Binding a resource records it in three maps that link a type-and-id
 * key, its download task id and its current view holder. updateDownloadViewHolder uses these maps
 * to redraw only the row whose download changed. Layouts and holder classes come from the injected
 * ICourseStudyPolicy.
 */
package com.nd.hy.android.platform.course.view.content;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.hy.android.commons.bridge.MethodBridge;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.common.BaseStudyViewHolder;
import com.nd.hy.android.platform.course.view.common.CatalogListItem;
import com.nd.hy.android.platform.course.view.common.ICourseStudyPolicy;
import com.nd.hy.android.platform.course.view.common.ItemType;
import com.nd.hy.android.platform.course.view.download.DownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.widget.PinnedHeaderRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StudyListAdapter extends RecyclerView.Adapter<BaseStudyViewHolder> implements PinnedHeaderRecyclerView.PinnedHeaderAdapter {

    List<CatalogListItem<?>> mData;
    /**
     * Maps a download task id to a resource key, only for resources whose rows are currently
     * bound. updateDownloadViewHolder looks here first.
     */
    Map<Long, String> mDownloadResourceMapping = new ConcurrentHashMap<>();
    /**
     * Maps a resource key to its download task id, or to -1 when no task existed at bind time.
     * Entries survive detach, so a rebind skips the DownloadHelper lookup.
     */
    Map<String, Long> mResourceDownloadMapping = new ConcurrentHashMap<>();
    /**
     * Maps a resource key to the holder that last bound it. Entries are overwritten on rebind and
     * cleared only by refreshDownloadCache.
     */
    Map<String, BaseStudyViewHolder> mResourceViewHolderMapping = new ConcurrentHashMap<>();

    final ICourseStudyPolicy mCourseStudyPolicy;
    PlatformResource mRecordResource;

    /**
     * When true, getItemCount reports one extra placeholder row after mData.
     */
    boolean hasContinueStudy = false;
    boolean mExpandable = false;//默认为不可伸缩

    public StudyListAdapter(List<CatalogListItem<?>> data, @NonNull ICourseStudyPolicy courseStudyPolicy) {

        this.mData = data;
        this.mCourseStudyPolicy = courseStudyPolicy;
    }

    /**
     * Replaces the list without notifying the RecyclerView.
     */
    public void setData(List<CatalogListItem<?>> data) {

        this.mData = data;
    }

    public List<CatalogListItem<?>> getData() {

        return mData;
    }

    /**
     * Scans mData for the first resource with the given id. On a hit it stores that resource,
     * turns on the placeholder row and returns the index. Otherwise it clears the flag and returns
     * -1. Rows folded into a chapter are not in mData, so a folded resource gives -1.
     */
    public int setRecord(String platformResourceId) {
        for (int i = 0; i < mData.size(); i++) {
            Object itemData = mData.get(i).getData();
            if (itemData instanceof PlatformResource) {
                if (((PlatformResource) itemData).getResourceId().equals(platformResourceId)) {
                    mRecordResource = (PlatformResource) itemData;
                    hasContinueStudy = true;
                    return i;
                }
            }
        }
        hasContinueStudy = false;
        return -1;
    }

    public void setExpandable(boolean expandable) {

        this.mExpandable = expandable;
    }

    /**
     * 寻找指定资源的下一个资源
     */
    public PlatformResource findNextResourceBy(PlatformResource platformResource) {
        // Walks the catalog in order, including rows folded inside collapsed chapters, and returns
        // the first resource after the target. Example: chapter A is folded over r1 and r2, then
        // r3 is visible. For r2 the flag is set among A's children, and r3 is returned. Returns
        // null when the target is last or absent.
        boolean found = false;
        for (int i = 0; i < mData.size(); i++) {
            CatalogListItem catalogListItem = mData.get(i);
            if (isCatalogExpandable(catalogListItem) && !catalogListItem.isExpanded()) {
                List<CatalogListItem> invisibleChildren = catalogListItem.getCollapsedChildren();
                for (CatalogListItem child : invisibleChildren) {
                    //已找到指定资源，找到资源中的下一个资源返回
                    if (found && child.getData() instanceof PlatformResource) {
                        return (PlatformResource) child.getData();
                    }
                    //查找指定资源的位置
                    if (child.getData() instanceof PlatformResource) {
                        PlatformResource itemRes = (PlatformResource) child.getData();
                        if (itemRes.getResourceId().equals(platformResource.getResourceId())) {
                            found = true;
                        }
                    }
                }
            } else {
                // Outside folded chapters only RESOURCE rows are checked, so chapter rows never
                // match or get returned.
                if (catalogListItem.getItemType() == ItemType.RESOURCE) {
                    //已找到指定资源，找到资源中的下一个资源返回
                    if (found && catalogListItem.getData() instanceof PlatformResource) {
                        return (PlatformResource) catalogListItem.getData();
                    }
                    //查找指定资源的位置
                    if (catalogListItem.getData() instanceof PlatformResource) {
                        PlatformResource itemRes = (PlatformResource) catalogListItem.getData();
                        if (itemRes.getResourceId().equals(platformResource.getResourceId())) {
                            found = true;
                        }
                    }
                }
            }
        }
        return null;
    }

    public PlatformResource getRecordResource() {
        return mRecordResource;
    }

    @Override
    public BaseStudyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        ItemType itemType = ItemType.valueOfIndex(viewType);
        // The view type index is mapped back to an ItemType, so the policy chooses both the layout
        // and the holder class.
        View itemView = inflater.inflate(mCourseStudyPolicy.getItemLayoutId(itemType), viewGroup, false);
        return mCourseStudyPolicy.getViewHolderFromType(itemView, itemType);
    }

    @Override
    public void onBindViewHolder(final BaseStudyViewHolder viewHolder, final int position) {

        // getItem returns null for the placeholder row, which then gets no binding.
        final CatalogListItem catalogListItem = getItem(position);
        if (catalogListItem != null) {
            viewHolder.onPopulateView(position, catalogListItem);
            if (isCatalogExpandable(catalogListItem)) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Folding removes every row after the chapter up to the next CHAPTER or
                        // the end of the list, and keeps them in order inside the chapter item.
                        if (catalogListItem.isExpanded()) {
                            int count = 0;
                            int pos = mData.indexOf(catalogListItem);
                            List<CatalogListItem> invisibleChildren = new ArrayList<>();
                            while (mData.size() > pos + 1 && mData.get(pos + 1).getItemType() != ItemType.CHAPTER) {
                                invisibleChildren.add(mData.remove(pos + 1));
                                count++;
                            }
                            catalogListItem.setCollapsedChildren(invisibleChildren);
                            catalogListItem.setExpanded(false);
                            // A full refresh is used because every later row shifts up.
                            notifyDataSetChanged();

                            // The chapter's index is passed to whatever is registered under
                            // CatalogScroll in MethodBridge.
                            MethodBridge.call("com.nd.hy.android.platform.course.CatalogScroll", pos);

                        } else {
                            // Unfolding reinserts the parked rows right after the chapter, in
                            // their original order. Example: for a chapter at 3 with two parked
                            // rows, index runs from 4 to 6, so the inserted range starts at 4 with
                            // count 6 - 3 - 1 = 2.
                            int pos = mData.indexOf(catalogListItem);
                            int index = pos + 1;
                            List<CatalogListItem> invisibleChildren = catalogListItem.getCollapsedChildren();
                            if (invisibleChildren != null) {
                                for (CatalogListItem item : invisibleChildren) {
                                    mData.add(index, item);
                                    ++index;
                                }
                            }
                            // Parked rows are dropped from the chapter once they are back in
                            // mData. A later fold rebuilds the list from the rows then visible.
                            catalogListItem.setCollapsedChildren(null);
                            catalogListItem.setExpanded(true);
                            StudyListAdapter.this.notifyItemRangeInserted(pos + 1, index - pos - 1);
                            // The chapter row is rebound so it can show its new state, using the
                            // position captured when it was last bound.
                            viewHolder.onPopulateView(position, catalogListItem);
                        }
                    }
                });
            }

            final Object itemData = catalogListItem.getData();
            // For a resource row, the selected state shows whether it is the recorded resource,
            // and the row is registered for download updates.
            if (itemData != null && itemData instanceof PlatformResource) {
                if (mRecordResource != null) {
                    viewHolder.itemView.setSelected(((PlatformResource) itemData).getResourceId().equals(mRecordResource.getResourceId()));
                }
                addMonitorResource((PlatformResource) itemData, viewHolder);
            }
        }
    }

    private boolean isCatalogExpandable(CatalogListItem catalogListItem) {

        // Only chapter rows fold, and only while expansion is enabled.
        return mExpandable && catalogListItem.getItemType() == ItemType.CHAPTER;
    }

    public CatalogListItem getItem(int position) {

        // When a record exists, the last position is the placeholder and maps to null. Every other
        // position indexes mData directly.
        return (getData() != null && (!hasContinueStudy || position != getItemCount() - 1)) ? getData().get(position) : null;
    }

    @Override
    public int getItemCount() {

        // Example: 10 catalog rows with a record give 11, and null data gives 0.
        return null == mData ? 0 : (hasContinueStudy ? (mData.size() + 1) : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        // 存在继续学习
        if (hasContinueStudy && position == getItemCount() - 1) {

            // The placeholder position has its own view type, so getItem is not called for it
            // here.
            return ItemType.PLACEHOLDER.getIndex();
        } else {

            CatalogListItem item = this.getItem(position);
            return item.getItemType().getIndex();
        }
    }

    @Override
    public void onViewDetachedFromWindow(BaseStudyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The holder hands back its bound item. If that item is a PlatformResource, its task id is
        // removed from the reverse map so download updates no longer reach this holder.
        CatalogListItem itemData = holder.onViewDetachedFromWindow();
        if (itemData != null && (Object) itemData instanceof PlatformResource) {
            removeMonitorResource((PlatformResource) (Object) itemData);
        }
    }

    private String genResourceDownloadKey(PlatformResource resource) {
        // The key joins the type name and the id, so a type named T with id 42 gives T_42, and
        // equal ids of different types stay separate.
        return String.format("%s_%s", resource.getType().name(), resource.getResourceId());
    }

    public void addMonitorResource(@NonNull PlatformResource resource, BaseStudyViewHolder viewHolder) {
        if (resource != null) {
            String key = genResourceDownloadKey(resource);
            mResourceViewHolderMapping.put(key, viewHolder);
            // A task id cached from an earlier bind is linked to the key again without asking
            // DownloadHelper.
            if (mResourceDownloadMapping.containsKey(key)) {
                mDownloadResourceMapping.put(mResourceDownloadMapping.get(key), key);
            } else {
                DownloadTask downloadTask = DownloadHelper.getDownloadTask(resource.getType(), resource.getResourceId());
                if (downloadTask != null) {
                    mResourceDownloadMapping.put(key, downloadTask.getTaskId());
                    mDownloadResourceMapping.put(downloadTask.getTaskId(), key);
                } else {
                    // -1 marks a resource with no task, so later binds skip the lookup. No reverse
                    // entry is added, so this resource gets no updates until refreshDownloadCache
                    // clears the mark.
                    mResourceDownloadMapping.put(genResourceDownloadKey(resource), -1L);
                }
            }
        }
    }

    public void removeMonitorResource(@NonNull PlatformResource resource) {
        if (resource != null) {
            String key = genResourceDownloadKey(resource);
            if (mResourceDownloadMapping.containsKey(key)) {
                // Only the task-to-key link is removed. The key-to-task cache and the holder entry
                // stay for the next bind.
                mDownloadResourceMapping.remove(mResourceDownloadMapping.get(key));
            }
        }
    }

    public void updateDownloadViewHolder(long taskId) {
        // Task ids with no currently bound row are ignored.
        if (mDownloadResourceMapping.containsKey(taskId)) {
            BaseStudyViewHolder viewHolder = mResourceViewHolderMapping.get(mDownloadResourceMapping.get(taskId));
            if (viewHolder != null) {
                int position = viewHolder.getAdapterPosition();
                // The row is redrawn from the CatalogListItem stored in the item view's tag, at
                // the holder's current adapter position.
                if (viewHolder.itemView.getTag() != null && viewHolder.itemView.getTag() instanceof CatalogListItem) {
                    CatalogListItem catalogListItem = (CatalogListItem) viewHolder.itemView.getTag();
                    viewHolder.onPopulateView(position, catalogListItem);
                }
            }
        }
    }

    /**
     * Clears all three maps, so the next bind of each resource asks DownloadHelper again.
     */
    public void refreshDownloadCache() {
        mResourceDownloadMapping.clear();
        mDownloadResourceMapping.clear();
        mResourceViewHolderMapping.clear();
    }

    @Override
    public boolean isPinnedViewType(int viewType) {

        // Chapter rows are the ones the PinnedHeaderRecyclerView keeps pinned.
        return viewType == ItemType.CHAPTER.getIndex();
    }
}
