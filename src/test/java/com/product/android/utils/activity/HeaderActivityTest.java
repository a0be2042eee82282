/*
 * Builds a minimal activity on HeaderActivity and checks the header bar: its background colours,
 * the two ways of setting the title, and what each button does. ForumScreen sets a content view
 * holding the header views under the ids used here. It does this before initComponent and
 * initEvent, so those views exist when these run. It overrides rightBtnHandle to count clicks,
 * which lets the test see a right-button click reach the subclass.
 */
package com.product.android.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.social.forum.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderActivityTest {

	/** A forum screen's part: its layout holds the header bar, then it sets the header up. */
	public static class ForumScreen extends HeaderActivity {
		/**
		 * Counts rightBtnHandle calls; the test reads it after clicking the right button.
		 */
		int rightClicks;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The ids follow the header bar's nesting: the left button, then the title, then the
			// right button inside its own container.
			RelativeLayout header = new RelativeLayout(this);
			header.setId(R.id.rl_header);
			header.addView(button(R.id.header_btn_left));
			TextView title = new TextView(this);
			title.setId(R.id.header_text_title);
			header.addView(title);
			LinearLayout right = new LinearLayout(this);
			right.setId(R.id.header_layout_right);
			right.addView(button(R.id.header_btn_right));
			header.addView(right);
			setContentView(header);
			initComponent();
			initEvent();
		}

		private Button button(int id) {
			Button button = new Button(this);
			button.setId(id);
			return button;
		}

		@Override
		protected void rightBtnHandle() {
			rightClicks++;
		}
	}

	@Test
	public void headerShowsTheTitleAndItsButtonsAct() {
		ForumScreen screen = Robolectric.buildActivity(ForumScreen.class).setup().get();
		// Both backgrounds must be GradientDrawables; the cast fails the test otherwise, and their
		// colours must match the forum colour resources.
		assertEquals(screen.getResources().getColor(R.color.forum_header_bg),
				((GradientDrawable) screen.rlHeader.getBackground()).getColor().getDefaultColor());
		assertEquals(screen.getResources().getColor(R.color.forum_header_return_bg),
				((GradientDrawable) screen.leftBtn.getBackground()).getColor().getDefaultColor());

		screen.setActivityTitle("Hot posts");
		assertEquals("Hot posts", screen.titleText.getText().toString());
		// The resource-id overload shows the resolved string.
		screen.setActivityTitle(R.string.app_name);
		assertEquals(screen.getString(R.string.app_name), screen.titleText.getText().toString());

		screen.rightBtn.performClick();
		assertEquals(1, screen.rightClicks);
		// The right button only runs the hook; the left one finishes the activity.
		assertFalse(screen.isFinishing());
		screen.leftBtn.performClick();
		assertTrue(screen.isFinishing());
	}
}
