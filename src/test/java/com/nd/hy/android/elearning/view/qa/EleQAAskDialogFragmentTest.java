/*
 * Opens the question-asking dialog fragment in a bare FragmentActivity. For each case it types a
 * description and a course, then taps submit or cancel. Every post reaches the listener, which
 * records it as "description|course". The checks cover the recorded posts and whether the dialog
 * is still added.
 */
package com.nd.hy.android.elearning.view.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.nd.hy.android.elearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EleQAAskDialogFragmentTest {
	/**
	 * Posts from every dialog shown in this test, in order.
	 */
	private final List<String> posted = new ArrayList<String>();
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	@Test
	public void submitPostsTheQuestionAndCancelDoesNot() {
		// with a course chosen, and without one
		EleQAAskDialogFragment dialog = ask("What does a loader do?", "Android basics", R.id.ele_qa_ask_dialog_submit_tv);
		// Submitting removes the fragment as well as posting.
		assertFalse(dialog.isAdded());
		ask("Where are the exercises?", "", R.id.ele_qa_ask_dialog_submit_tv);
		// An empty course leaves a trailing "|" in the recorded entry.
		assertEquals("[What does a loader do?|Android basics, Where are the exercises?|]", posted.toString());

		// cancel closes the dialog and posts nothing
		dialog = ask("Never sent", "Android basics", R.id.ele_qa_ask_dialog_cancel_tv);
		assertFalse(dialog.isAdded());
		assertEquals(2, posted.size());
	}

	private EleQAAskDialogFragment ask(String description, String course, int buttonId) {
		EleQAAskDialogFragment dialog = EleQAAskDialogFragment.newInstance();
		dialog.setOnPostQuestionListener(new EleQAAskDialogFragment.OnPostQuestionListener() {
			@Override
			public void onPostQuestion(String description, String course) {
				posted.add(description + "|" + course);
			}
		});
		dialog.show(activity.getSupportFragmentManager(), EleQAAskDialogFragment.TAG);
		// Runs the show transaction now, so getDialog and getView are available at once.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(dialog.getDialog().isShowing());
		View view = dialog.getView();
		((TextView) view.findViewById(R.id.ele_qa_ask_dialog_description_et)).setText(description);
		// the course list screen is not in this project: the caller's choice is written in
		((TextView) view.findViewById(R.id.ele_qa_ask_dialog_selected_course_tv)).setText(course);
		view.findViewById(buttonId).performClick();
		// Idles the main looper so work posted by the click, such as dismissal, runs before the
		// caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}
}
