/*
 * Draws a picture in three layers: the optional shape under it, the ImageView's own image, and the
 * optional mask on top, each stretched to the view's full size at every draw. The mask follows the
 * view's pressed and other states through drawableStateChanged, and setCallback with
 * verifyDrawable lets it request redraws. Setters only swap a drawable or flag and invalidate.
 */
package com.nd.module_im.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A picture in a chat bubble: the bubble's shape is drawn behind the picture, and the mask (a
 * state drawable, e.g. darker when pressed) over it. Each can be switched off.
 */
public class MaskShapImageView extends ImageView {

    private Drawable mShape;
    private Drawable mMask;
    private boolean mShowShap = true;
    private boolean mShowMask = true;

    public MaskShapImageView(Context context) {
        super(context);
    }

    public MaskShapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeImageResource(int resId) {
        mShape = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setMaskImageResource(int resId) {
        mMask = ContextCompat.getDrawable(getContext(), resId);
        // The callback together with verifyDrawable lets the mask request redraws; without
        // verifyDrawable the view would ignore them.
        if (mMask != null) {
            mMask.setCallback(this);
        }
        invalidate();
    }

    public void setShowShap(boolean show) {
        mShowShap = show;
        invalidate();
    }

    public void setShowMask(boolean show) {
        mShowMask = show;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Copies the view's state onto the mask so a selector switches to its pressed item while
        // pressed.
        if (mMask != null && mMask.isStateful()) {
            mMask.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mMask || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowShap && mShape != null) {
            // Bounds are reset each draw so a resized view still gets a full-size shape and mask.
            mShape.setBounds(0, 0, getWidth(), getHeight());
            mShape.draw(canvas);
        }
        super.onDraw(canvas);
        if (mShowMask && mMask != null) {
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }
}
