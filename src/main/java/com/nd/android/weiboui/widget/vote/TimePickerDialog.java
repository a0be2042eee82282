/*
 * A dialog for choosing a vote deadline on a date-time wheel, which reports the chosen value
 * through OnSureListener. setTime seeds the wheel from a millisecond timestamp. The sure button
 * reads the wheel back through getTime and only accepts a time later than now; otherwise it shows
 * a toast and stays open. The optional max-time button reports VoteConfig.DEF_DEADLINE_VALUE
 * instead.
 */
package com.nd.android.weiboui.widget.vote;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.nd.android.weiboui.R;
import com.nd.android.weiboui.constant.VoteConfig;
import com.nd.android.weiboui.utils.common.ToastUtils;
import com.nd.android.weiboui.widget.vote.wheel.WheelMain;

import java.util.Calendar;

public class TimePickerDialog extends Dialog
{
	/**
	 * May be null; every handler checks it and then just dismisses.
	 */
	private OnSureListener mOnSureListener;
	private Context mContext;
	private WheelMain wheelMain;
	private Button mBtnSure;
	private Button mBtnCancle;
	private Button mMaxBtn;
	private Calendar calendar = Calendar.getInstance();
	private long defaultTime;
	
	public TimePickerDialog(Context context)
	{
		super(context);
		init(context);
	}

	private void init(final Context context)
	{
		this.mContext = context;
		setTitle(R.string.weibo_vote_deadline_text);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.weibo_vote_time_picker_dialog, null);
		wheelMain = (WheelMain) view.findViewById(R.id.date_time_picker);
		mBtnSure = (Button) view.findViewById(R.id.sureBtn);
		mBtnSure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar tmCalendar = Calendar.getInstance();
				// Now is cut to the whole second, so the wheel's time is compared against the
				// start of the current second.
				tmCalendar.set(Calendar.MILLISECOND, 0);
				// Reject times that are not later than now
				long time = getTime();
				if (time <= tmCalendar.getTimeInMillis()) {
					ToastUtils.display(context, R.string.weibo_vote_time_invalidate_hit);
				} else {
					if (mOnSureListener != null) {
						mOnSureListener.onSure(getTime());
					}
					dismiss();
				}
			}
		});
		mBtnCancle = (Button) view.findViewById(R.id.cancleBtn);
		mBtnCancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		mMaxBtn = (Button) view.findViewById(R.id.max_time);
		setContentView(view);
	}
	
	/**投票的最大时间设置**/
	public void setMaxTimeVisibility(int visibility)
	{
		mMaxBtn.setVisibility(visibility);
		// The max-time button has no click handler until this runs, and each call replaces the
		// previous handler, even when the button is hidden.
		mMaxBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (mOnSureListener != null) {
					mOnSureListener.onSure(VoteConfig.DEF_DEADLINE_VALUE);
				}
				dismiss();
			}
		});
	}
	
	public void setTime(long time) {
        defaultTime = time;
        // Split in the default time zone; Calendar.MONTH is zero-based, so a March timestamp gives
        // month 2.
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
    }
	public long getTime() {
        // Reflects the wheel's current position, not the value last passed to setTime.
        return wheelMain.getTime();
    }
	
	public void setOnSureListener(OnSureListener mOnSureListener)
	{
		this.mOnSureListener = mOnSureListener;
	}
	
	public interface OnSureListener
	{
		public void onSure(long time);
	}
}
