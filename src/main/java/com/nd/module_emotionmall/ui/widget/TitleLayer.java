/*
 * Lays out two children, a name view and a label view, side by side from the left edge, with each
 * one centered vertically. onMeasure first measures the children the normal way. If the two
 * visible children together are at least as wide as the container, it remeasures the name view at
 * the width left over, so the label keeps its full width. onLayout then places the name view at x
 * = 0 and puts the label right after it. Any child that is missing or not VISIBLE is skipped in
 * both passes.
 */
package com.nd.module_emotionmall.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.module_emotionmall.R;

/**
 * Title Layer
 */
public class TitleLayer extends FrameLayout {
    public TitleLayer(Context context) {
        super(context);
    }

    public TitleLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*
         * 测量所有子view的长度，如果长度达到限制，则对“tv_package_name”的宽度进行重新计算
         */
        View childLeft = findViewById(R.id.tv_package_name);
        View childRight = findViewById(R.id.tv_package_label);

        int leftChildWidth = isViewNeedRender(childLeft) ? (childLeft.getMeasuredWidth()) : (0);
        int rightChildWidth = isViewNeedRender(childRight) ? (childRight.getMeasuredWidth()) : (0);
        int width = getMeasuredWidth();
        // The name view gives up width and the label never does. For example, a 300 px name and a
        // 120 px label in a 400 px container give 420 >= 400, so the name is cut to 400 - 120 =
        // 280 px.
        if (leftChildWidth + rightChildWidth >= width) {
            leftChildWidth = width - rightChildWidth;
        }

        // EXACTLY specs fix the new width. They reuse the height from the first pass, so only the
        // name view's width changes.
        if (isViewNeedRender(childLeft)) {
            childLeft.measure(
                    MeasureSpec.makeMeasureSpec(leftChildWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childLeft.getMeasuredHeight(), MeasureSpec.EXACTLY)
                    );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int containerHeight = getMeasuredHeight();
        View packageView = this.findViewById(R.id.tv_package_name);
        View statusView = this.findViewById(R.id.tv_package_label);

        // get v height;
        int pkgViewMeasuredHeight = isViewNeedRender(packageView) ? (packageView.getMeasuredHeight()) : (0);
        int statusViewMeasuredHeight = isViewNeedRender(statusView) ? (statusView.getMeasuredHeight()) : (0);

        // get current left, relative to this container
        int currentLeft = 0;

        // let views are all in the center vertically of the container, and on the left orientally
        if (isViewNeedRender(packageView)) {
            // The view is centered within the container's measured height. A 40 px child in a 100
            // px container gets top 30 and bottom 70. A child taller than the container starts at
            // 0 and its bottom is clamped to the container height.
            int top = pkgViewMeasuredHeight < containerHeight ? ( (containerHeight - pkgViewMeasuredHeight) / 2) : (0);
            int bottom = Math.min(top + pkgViewMeasuredHeight, containerHeight);
            packageView.layout(
                    currentLeft,
                    top,
                    currentLeft + packageView.getMeasuredWidth(),
                    bottom
                    );
            // The label starts where the name view ends. If the name view is skipped, the label
            // starts at 0.
            currentLeft += packageView.getMeasuredWidth();
        }

        if (isViewNeedRender(statusView)) {
            int top = statusViewMeasuredHeight < containerHeight ? ( (containerHeight - statusViewMeasuredHeight) / 2) : (0);
            int bottom = Math.min(top + statusViewMeasuredHeight, containerHeight);
            statusView.layout(
                    currentLeft,
                    top,
                    currentLeft + statusView.getMeasuredWidth(),
                    bottom
                    );
        }
    }

    /**
     * A view counts as absent when its id is not found under this layout or when it is INVISIBLE
     * or GONE. Absent views add zero width and are neither remeasured nor laid out.
     */
    private static boolean isViewNeedRender(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}
