/*
 * Checks where TitleLayer places its name and label children inside an exact 300 by 48 area. Each
 * case adds two 20-high TextViews found by id, measures and lays the layer out, and compares each
 * child's edges with the expected ones.
 */
package com.nd.module_emotionmall.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.module_emotionmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TitleLayerTest {

	@Test
	public void nameShrinksSoTheLabelFitsBesideIt() {
		// a name that fits keeps its width; a long one leaves the label its full width
		assertLayout(100, new int[] {0, 14, 100, 34}, new int[] {100, 14, 180, 34});
		// The name asks for 250 and the label for 80, which adds up to more than 300, so the name
		// is cut to 300 - 80 = 220 and the label fills 220 to 300.
		assertLayout(250, new int[] {0, 14, 220, 34}, new int[] {220, 14, 300, 34});
	}

	private void assertLayout(int nameWidth, int[] nameBounds, int[] labelBounds) {
		TitleLayer title = new TitleLayer(RuntimeEnvironment.getApplication());
		TextView name = child(title, R.id.tv_package_name, nameWidth, "A rather long emotion package name");
		TextView label = child(title, R.id.tv_package_label, 80, "Free");
		// Both cases expect top 14 and bottom 34, which is a 20-high child centred in 48: (48 -
		// 20) / 2 = 14.
		title.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
		title.layout(0, 0, 300, 48);
		// Each side is joined into one left,top,right,bottom string, so a failure shows all four
		// edges at once.
		assertEquals(nameBounds[0] + "," + nameBounds[1] + "," + nameBounds[2] + "," + nameBounds[3],
				name.getLeft() + "," + name.getTop() + "," + name.getRight() + "," + name.getBottom());
		assertEquals(labelBounds[0] + "," + labelBounds[1] + "," + labelBounds[2] + "," + labelBounds[3],
				label.getLeft() + "," + label.getTop() + "," + label.getRight() + "," + label.getBottom());
	}

	private static TextView child(TitleLayer parent, int id, int width, String text) {
		TextView view = new TextView(parent.getContext());
		view.setId(id);
		view.setText(text);
		parent.addView(view, new FrameLayout.LayoutParams(width, 20));
		return view;
	}
}
