/*
 * Feeds a grid of recommended-content cards from a list of RecommendsContentsItem, and forwards
 * taps to an EleRecommendOnClickListener. Each card gets a default background chosen by channel
 * type. setData swaps the list, channel type and group position together and redraws. getView
 * reuses row views through a view holder stored in the view's tag. Each holder keeps one click
 * listener whose position is rewritten on every bind, so a recycled row reports the item it shows
 * now.
 */
package com.nd.hy.android.elearning.view.recommend.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nd.hy.android.elearning.R;
import com.nd.hy.android.elearning.data.model.RecommendsContentsItem;
import com.nd.hy.android.elearning.util.ImageSizeUtil;
import com.nd.hy.android.elearning.util.TextUtil;
import com.nd.hy.android.elearning.view.recommend.presenter.EleRecommendOnClickListener;

import java.util.List;

public class EleRecommenGridAdapter extends BaseAdapter
{

	private Context context;
	/**
	 * Backing list. getCount reads its size directly, so it must be set before the grid asks for
	 * rows.
	 */
	private List<RecommendsContentsItem> data;
    /**
     * Channel key compared in getView against the literals other and job to choose the placeholder
     * background.
     */
    String channelType;
    EleRecommendOnClickListener click;
    /**
     * Stored and replaced in setData, but not read anywhere in this class.
     */
    private int groupPosition;

    public EleRecommenGridAdapter(Context context, List<RecommendsContentsItem> data,String channelType,EleRecommendOnClickListener click,int groupPosition) {
        this.context = context;
        this.data = data;
        this.channelType = channelType;
        this.click = click;
        this.groupPosition = groupPosition;
    }

    /**
     * Replaces all three bindings at once, then calls notifyDataSetChanged so the visible cells
     * rebind against the new list.
     */
    public void setData(List<RecommendsContentsItem> data,String channelType,int groupPosition) {
        this.data = data;
        this.channelType = channelType;
        this.groupPosition = groupPosition;
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or id is exposed. Taps reach callers through the click listener, which
		// passes the item itself.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
        RecommenViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its holder attached as the tag. Otherwise the existing holder is read back from the tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.ele_exlv_item_children_recommend_course, null);
            holder = new RecommenViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (RecommenViewHolder) convertView.getTag();
        }
        RecommendsContentsItem coursesItem = data.get(i);

        // The logo URL is passed through ImageSizeUtil, then parsed into a Uri for the Fresco
        // view.
        holder.ivLogo.setImageURI(Uri.parse(ImageSizeUtil.getItemImageUrl(context,coursesItem.getLogoUrl())));
        holder.tvName.setText(coursesItem.getTitle());
        TextUtil.setTextView(context,holder.tvDescription,coursesItem.getDescription());
        // The user count is turned into a string and formatted into the ele_train_user_count
        // resource.
        holder.tvUserCount.setText(context.getResources().getString(R.string.ele_train_user_count, "" + coursesItem.getData().getUserCount()));
        // Channel other gets ele_default_2 and also fills the total-hour text. Channel job gets
        // ele_default_3. Any other value falls through to ele_default_1.
        if(channelType.contentEquals("other")){

            holder.ivLogo.setBackgroundResource(R.drawable.ele_default_2);
            holder.tvTotalHour.setText(context.getResources().getString(R.string.ele_train_total_hour,"" + coursesItem.getData().getUserCount()));
        }else if(channelType.contentEquals("job")){

            holder.ivLogo.setBackgroundResource(R.drawable.ele_default_3);

        }else{

            holder.ivLogo.setBackgroundResource(R.drawable.ele_default_1);
        }

        // The first bind creates one listener per holder, and later binds only update its
        // position. For example, a row recycled from item 2 to item 7 then reports data.get(7)
        // when tapped.
        if(holder.click == null){
            holder.click = new RecommendClick(i);
            holder.ele_recommend_relative.setOnClickListener(holder.click);
        }else{
            holder.click.setPosition(i);
            holder.ele_recommend_relative.setOnClickListener(holder.click);
        }


		return convertView;
	}


	/**
	 * Caches the child views of one grid cell plus that cell's click listener, so findViewById
	 * runs only when the cell is inflated.
	 */
	public class RecommenViewHolder {
		SimpleDraweeView ivLogo;
		TextView tvName;
		TextView tvDescription;
		TextView tvUserCount;
		TextView tvCourseCount;
		ImageView ivCourseCount;
		TextView tvTotalHour;
		ImageView ivTotalHour;
        RelativeLayout ele_recommend_relative;
        RecommendClick click;
		public RecommenViewHolder(View view) {
			ivLogo = (SimpleDraweeView) view.findViewById(R.id.ele_course_logo);
			tvName =(TextView) view.findViewById(R.id.ele_course_name);
			tvDescription = (TextView) view.findViewById(R.id.ele_course_desc);
			tvUserCount = (TextView) view.findViewById(R.id.ele_user_count);
			tvCourseCount = (TextView) view.findViewById(R.id.ele_course_count);
			ivCourseCount = (ImageView) view.findViewById(R.id.ele_course_count_icon);
			tvTotalHour = (TextView) view.findViewById(R.id.ele_total_hour);
			ivTotalHour = (ImageView) view.findViewById(R.id.ele_total_hour_icon);
            ele_recommend_relative = (RelativeLayout)view.findViewById(R.id.ele_recommend_relative);
		}
	}
    /**
     * Click handler for one card. childPosition indexes data at click time, so it reads the list
     * as of the latest setData.
     */
    class RecommendClick implements View.OnClickListener {

        int childPosition;

        public RecommendClick(int childPosition){
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View view) {
            // Hands the whole item, not its index, to the listener.
            click.onItemClick(data.get(childPosition));
        }
        public void setPosition(int position){
            childPosition = position;
        }
    }
}
