package com.nd.android.weiboui.widget.vote.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * The vote deadline's date-time wheel: year, month, day, hour and minute wheels side by side.
 * The day wheel ends at the last day of the chosen month.
 */
public class WheelMain extends LinearLayout implements NumberPicker.OnValueChangeListener {
	private final NumberPicker mYear;
	private final NumberPicker mMonth;
	private final NumberPicker mDay;
	private final NumberPicker mHour;
	private final NumberPicker mMinute;

	public WheelMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mYear = addWheel(1970, 2100);
		mMonth = addWheel(1, 12);
		mDay = addWheel(1, 31);
		mHour = addWheel(0, 23);
		mMinute = addWheel(0, 59);
		mYear.setOnValueChangedListener(this);
		mMonth.setOnValueChangedListener(this);
	}

	private NumberPicker addWheel(int min, int max) {
		NumberPicker wheel = new NumberPicker(getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/**
	 * month is zero-based, as Calendar.MONTH.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		mYear.setValue(year);
		mMonth.setValue(month + 1);
		updateDays();
		mDay.setValue(day);
		mHour.setValue(hour);
		mMinute.setValue(minute);
	}

	/**
	 * The chosen time in the default time zone, at second 0.
	 */
	public long getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue(), mHour.getValue(), mMinute.getValue());
		return calendar.getTimeInMillis();
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		updateDays();
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
