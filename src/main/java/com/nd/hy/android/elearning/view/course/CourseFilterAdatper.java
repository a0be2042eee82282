/*
 * Builds a filter panel as an expandable list in which each search-condition group shows a title
 * row with an arrow and a single child row holding a grid of that group's catalog options. The
 * child grid gets a fresh CourseOptionAdapter seeded with the group's stored selected position.
 * Tapping an option marks it in the tapped cell and writes the position back into the group item,
 * so the choice comes back on the next bind. The arrow toggles the group by calling collapseGroup
 * or expandGroup on the ExpandableListView given to the constructor, using the group position and
 * expanded state it reads from the arrow's tag.
 */
package com.nd.hy.android.elearning.view.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.model.CatalogsItem;
import com.nd.hy.android.elearning.data.model.CourseSearchConditionItem;
import com.nd.hy.android.elearning.view.base.AbsExpandableListAdapter;

import java.util.List;

public class CourseFilterAdatper extends AbsExpandableListAdapter<CourseSearchConditionItem, CatalogsItem> {

    /**
     * Used to inflate both row layouts and to build each option grid adapter.
     */
    private Context mContext;
    /**
     * Arrow clicks pass this adapter's group positions to this list, so it is expected to be the
     * list that shows this adapter.
     */
    private ExpandableListView mExlvCourseFilter;

    public CourseFilterAdatper(Context context, ExpandableListView exlvCourseFilter, List<CourseSearchConditionItem> data) {
        super(data);
        mContext = context;
        mExlvCourseFilter = exlvCourseFilter;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child row, the option grid that shows all of its catalogs at
        // once, or none when the adapter reports empty.
        return isEmpty() ? 0 : 1;
    }

    @Override
    public CatalogsItem getChild(int groupPosition, int childPosition) {
        // Because each group has one child, childPosition is 0 here, so this returns the group's
        // first catalog.
        return isEmpty() ? null : getData().get(groupPosition).getCatalogs().get(childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ele_exlv_item_group_course_filter, null);
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Binding on every call sets the arrow and its tag from the current expanded state, which
        // the click handler reads back.
        viewHolder.populateView(getGroup(groupPosition), isExpanded, groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildrenViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ele_exlv_item_children_course_filter, null);
            viewHolder = new ChildrenViewHolder(convertView, groupPosition);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildrenViewHolder) convertView.getTag();
            // a recycled child view may belong to another group
            viewHolder.groupPosition = groupPosition;
        }
        // Every bind rebuilds the grid from the group's full catalog list.
        viewHolder.populateView((getGroup(groupPosition)).getCatalogs());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the option grid and the group it currently shows; the click listener reads
     * groupPosition at click time, so it follows the group last bound.
     */
    private class ChildrenViewHolder {
        private GridView gvOption;
        private int groupPosition;

        public ChildrenViewHolder(View view, int groupPosition) {
            this.groupPosition = groupPosition;
            onBindView(view);
        }

        public void onBindView(View view) {
            gvOption = (GridView) view.findViewById(R.id.ele_gv_course_filter_option);
        }

        public void populateView(List<CatalogsItem> datas) {
            // The stored selection seeds the adapter, so the highlighted option matches the group
            // item after scrolling or rebinding.
            CourseOptionAdapter adapter = new CourseOptionAdapter(mContext, datas, getGroup(groupPosition).getSelectPos());
            gvOption.setAdapter(adapter);
            gvOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Relies on each grid cell carrying a CourseOptionAdapter.ViewHolder as its
                    // tag.
                    CourseOptionAdapter.ViewHolder viewHolder = (CourseOptionAdapter.ViewHolder) view.getTag();
                    // Updates the tapped cell at once, then saves the position in the group, e.g.
                    // tapping the third option stores 2.
                    viewHolder.select(position);
                    getGroup(groupPosition).setSelectPos(position);
                }
            });
        }
    }

    private class GroupViewHolder {
        private TextView tvName;
        private ImageView ivRow;

        public GroupViewHolder(View view) {
            onBindView(view);
        }

        public void onBindView(View view) {
            tvName = (TextView) view.findViewById(R.id.ele_tv_course_filter_name);
            ivRow = (ImageView) view.findViewById(R.id.ele_course_filter_list_row);

        }

        public void populateView(CourseSearchConditionItem group, boolean isExpanded, int groupPosition) {
            tvName.setText(group.getTitle());
            ivRow.setImageResource(isExpanded ? R.drawable.ele_list_arrow_up : R.drawable.ele_list_arrow_down);
            // tag format: "<groupPosition>&<isExpanded>"
            ivRow.setTag(groupPosition + "&" + isExpanded);
            ivRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: tag "2&true" gives position 2 and isExpanded true, so the arrow
                    // turns down and group 2 collapses; the tag is not rewritten here.
                    String[] tags = v.getTag().toString().split("&");
                    int position = Integer.valueOf(tags[0]);
                    boolean isExpanded = Boolean.valueOf(tags[1]);
                    if (isExpanded) {
                        ivRow.setImageResource(R.drawable.ele_list_arrow_down);
                        mExlvCourseFilter.collapseGroup(position);
                    } else {
                        ivRow.setImageResource(R.drawable.ele_list_arrow_up);
                        mExlvCourseFilter.expandGroup(position);
                    }
                }
            });
        }
    }
}
