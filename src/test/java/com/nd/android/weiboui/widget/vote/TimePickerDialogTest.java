/*
 * Drives the vote deadline picker dialog through its three outcomes under Robolectric. A past time
 * is refused with a toast and the dialog stays open. A future time set by turning a wheel is
 * reported to the sure listener and closes the dialog. The max button, once visible, reports the
 * default deadline and closes it too. The listener appends each reported time to one list, so the
 * order of callbacks is checked by index.
 */
package com.nd.android.weiboui.widget.vote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.nd.android.weiboui.R;
import com.nd.android.weiboui.constant.VoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimePickerDialogTest {
	/**
	 * One hour in milliseconds, typed long so sums such as now + 24 * HOUR are done in long
	 * arithmetic.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	@Test
	public void deadlineIsAFutureTimeOrTheMaximum() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimePickerDialog dialog = new TimePickerDialog(activity);
		final List<Long> chosen = new ArrayList<Long>();
		dialog.setOnSureListener(new TimePickerDialog.OnSureListener() {
			@Override
			public void onSure(long time) {
				chosen.add(time);
			}
		});

		// a past deadline shows the tip and the dialog stays open
		long now = System.currentTimeMillis();
		dialog.setTime(now - HOUR);
		dialog.show();
		dialog.findViewById(R.id.sureBtn).performClick();
		assertTrue(chosen.isEmpty());
		assertEquals(activity.getString(R.string.weibo_vote_time_invalidate_hit), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		// the user turns the hour wheel to a time tomorrow
		Calendar expected = Calendar.getInstance();
		// Tomorrow at 11:30:00.000; seconds and milliseconds are zeroed so the value the dialog
		// reports can be compared exactly.
		expected.setTimeInMillis(now + 24 * HOUR);
		expected.set(Calendar.HOUR_OF_DAY, 11);
		expected.set(Calendar.MINUTE, 30);
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		dialog.setTime(expected.getTimeInMillis());
		// After the wheel turn the expected deadline is the same day at 18:30.
		expected.set(Calendar.HOUR_OF_DAY, 18);
		// The hour wheel is taken as child 3 of the picker's group.
		ViewGroup wheel = (ViewGroup) dialog.findViewById(R.id.date_time_picker);
		((NumberPicker) wheel.getChildAt(3)).setValue(18);
		dialog.findViewById(R.id.sureBtn).performClick();
		// Index 0 is this time, because the refused past time added nothing to the list.
		assertEquals(Long.valueOf(expected.getTimeInMillis()), chosen.get(0));
		assertFalse(dialog.isShowing());

		// the "max" button, once shown, reports the default deadline
		dialog.setMaxTimeVisibility(View.VISIBLE);
		dialog.show();
		dialog.findViewById(R.id.max_time).performClick();
		assertEquals(Long.valueOf(VoteConfig.DEF_DEADLINE_VALUE), chosen.get(1));
		assertFalse(dialog.isShowing());
	}
}
