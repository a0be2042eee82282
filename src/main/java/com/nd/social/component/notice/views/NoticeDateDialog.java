/*
 * A dialog for picking a future date and 24-hour time for a notice. setTime seeds both pickers
 * from a millisecond value, keeps that value as the fallback default, and wires change listeners
 * that write into the shared calendar field. On confirm, getTime folds the time picker's hour and
 * minute into that calendar. A value not later than now shows a tip and restores the default.
 * Otherwise the sure listener gets the value and the dialog closes. Cancel just closes.
 */
package com.nd.social.component.notice.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nd.social.notice.R;

import java.util.Calendar;

/**
 * @ClassName: NoticeDateDialog
 * @Description: 通知选择时间界面
 *
 */
public class NoticeDateDialog extends Dialog {

	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private Button mBtnSure;
	private Button mBtnCancle;
	private Context mContext;
	private OnSureListener mOnSureListener;
	private long defaultTime;
	/**
	 * Shared by the picker listeners and getTime, so it holds the chosen date and time between
	 * calls.
	 */
	private Calendar calendar = Calendar.getInstance();

	public NoticeDateDialog(Context context) {
		super(context);
		init(context);
	}

	private void init(final Context mContext) {
		this.mContext = mContext;
		setTitle(R.string.notice_time_title);
		final LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.notice_time, null);
		mDatePicker = (DatePicker)view.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker)view.findViewById(R.id.timePicker);
		mTimePicker.setIs24HourView(true);
		mBtnSure = (Button)view.findViewById(R.id.sureBtn);
		mBtnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//校验时间
				Calendar now = Calendar.getInstance();
				now.set(Calendar.MILLISECOND, 0);  
				long time = getTime();
				// A choice equal to or before the current instant is rejected.
				if(time <= now.getTimeInMillis()){
					Toast.makeText(mContext, R.string.notice_time_tip, Toast.LENGTH_SHORT).show();
					// Restores the pickers to the last value given to setTime and keeps the dialog
					// open instead of closing it.
					setTime(defaultTime);
				}else{
					if(mOnSureListener != null){
						// getTime only re-reads the picker's hour and minute, so this returns the
						// value that passed the check.
						mOnSureListener.onSure(getTime());
					}
					dismiss(); 	
				}
			}
		});
		mBtnCancle = (Button)view.findViewById(R.id.cancleBtn);
		mBtnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
		setContentView(view);
	}

	/**
	 * 设置默认时间
	 */
	public void setTime(long time){
		defaultTime = time;
		calendar.setTimeInMillis(time);
		int year = calendar.get(java.util.Calendar.YEAR);
		int month = calendar.get(java.util.Calendar.MONTH);
		int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);
		// The earliest selectable date is one day (86,400,000 ms) before the given time. Past
		// times later than that are left to the confirm check.
		mDatePicker.setMinDate(time-24*60*60*1000);
		// The date listener writes year, month and day straight into the calendar, so getTime
		// picks up date changes without reading the date picker.
		mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				calendar.set(java.util.Calendar.YEAR, year);
				calendar.set(java.util.Calendar.MONTH, monthOfYear);
				calendar.set(java.util.Calendar.DAY_OF_MONTH, dayOfMonth);
			}
		});
		// Read after the calendar holds the given time, so the pickers start at the default value.
		int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = calendar.get(java.util.Calendar.MINUTE);
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
		
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				calendar.set(java.util.Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(java.util.Calendar.MINUTE, minute);
			}
		});
	}
	
	/**
	 * 获取时间
	 * @return time
	 */
	public long getTime(){
		// Hour and minute come from the picker at call time. Seconds are not touched and stay as
		// they were in the calendar.
		calendar.set(java.util.Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
		calendar.set(java.util.Calendar.MINUTE,mTimePicker.getCurrentMinute());
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * @param mOnSureListener the mOnSureListener to set
	 */
	public void setOnSureListener(OnSureListener mOnSureListener) {
		this.mOnSureListener = mOnSureListener;
	}

	/**
	 * @ClassName: OnSureListener
	 * @Description: 确定回调
	 *
	 */
	public interface OnSureListener{
		public void onSure(long time);
	}
}
