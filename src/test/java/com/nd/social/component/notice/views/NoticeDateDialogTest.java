/*
 * Drives one NoticeDateDialog under Robolectric through three phases in a row: a preset future
 * time is confirmed unchanged, a date and time picked on the pickers is confirmed, and a past pick
 * is refused. The listener appends each confirmed time to chosen, so the list's size counts
 * accepted confirmations across all phases, and the indices 0 and 1 depend on this order.
 */
package com.nd.social.component.notice.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.nd.social.notice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeDateDialogTest {
	/**
	 * One hour in milliseconds, used to shift times by whole hours and days.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	@Test
	public void sureHandsOnAFutureTimeAndRefusesAPastOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeDateDialog dialog = new NoticeDateDialog(activity);
		final List<Long> chosen = new ArrayList<Long>();
		dialog.setOnSureListener(new NoticeDateDialog.OnSureListener() {
			@Override
			public void onSure(long time) {
				chosen.add(time);
			}
		});
		long now = System.currentTimeMillis();
		// Cuts off the seconds and milliseconds of the current minute, so the preset value is one
		// the minute-level pickers can hold exactly; for example, 12:34:56.789 becomes
		// 12:34:00.000 on the next day.
		long tomorrow = now + 24 * HOUR - now % 60000;

		// the time given is taken as it is
		dialog.setTime(tomorrow);
		dialog.show();
		// Confirming with the preset time must report that exact value and close the dialog.
		dialog.findViewById(R.id.sureBtn).performClick();
		assertEquals(Long.valueOf(tomorrow), chosen.get(0));
		assertFalse(dialog.isShowing());

		// the user picks another date and time
		dialog.setTime(tomorrow);
		dialog.show();
		Calendar expected = Calendar.getInstance();
		// Two days after the preset time, set to 09:15; seconds and milliseconds stay zero because
		// tomorrow was cut to a whole minute.
		expected.setTimeInMillis(tomorrow + 48 * HOUR);
		expected.set(Calendar.HOUR_OF_DAY, 9);
		expected.set(Calendar.MINUTE, 15);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(expected.get(Calendar.YEAR),
				expected.get(Calendar.MONTH), expected.get(Calendar.DAY_OF_MONTH));
		TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
		timePicker.setHour(9);
		timePicker.setMinute(15);
		dialog.findViewById(R.id.sureBtn).performClick();
		// The reported time is built from the pickers, not from the time given to setTime.
		assertEquals(Long.valueOf(expected.getTimeInMillis()), chosen.get(1));

		// a past time shows the tip and puts the pickers back; cancel closes
		long past = now - HOUR;
		Calendar pastTime = Calendar.getInstance();
		pastTime.setTimeInMillis(past);
		dialog.setTime(past);
		dialog.show();
		// the day before, so the other hour is past whatever the time of day
		Calendar dayBefore = (Calendar) pastTime.clone();
		dayBefore.add(Calendar.DAY_OF_MONTH, -1);
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(dayBefore.get(Calendar.YEAR),
				dayBefore.get(Calendar.MONTH), dayBefore.get(Calendar.DAY_OF_MONTH));
		// Twelve hours off the past time's hour, for example 14 becomes 2, so the reset checked
		// below can be seen.
		timePicker.setHour((pastTime.get(Calendar.HOUR_OF_DAY) + 12) % 24);
		dialog.findViewById(R.id.sureBtn).performClick();
		// Still two entries: the refused pick never reaches the listener.
		assertEquals(2, chosen.size());
		assertEquals(activity.getString(R.string.notice_time_tip), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// The time picker is back at the hour of the time last passed to setTime.
		assertEquals(pastTime.get(Calendar.HOUR_OF_DAY), (int) timePicker.getHour());
		dialog.findViewById(R.id.cancleBtn).performClick();
		assertFalse(dialog.isShowing());
		// Cancel closes the dialog without reporting a time.
		assertEquals(2, chosen.size());
	}
}
