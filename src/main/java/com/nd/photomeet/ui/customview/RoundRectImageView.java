/*
 * Draws an image clipped to a rounded rectangle whose four corner radii are set separately from
 * XML attributes, then optionally strokes a border along the same outline.
 */
package com.nd.photomeet.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nd.photomeet.R;

public class RoundRectImageView extends ImageView {
	private static final String TAG = "RoundRectImageView";

	/**
	 * Radii come from XML in pixels; when an attribute is absent the default is 20 px.
	 */
	private float mLeftTopCorner;// 四个角的圆角半径
	private float mLeftBottomCorner;
	private float mRightTopCorner;
	private float mRightBottomCorner;
	private int mBorderColor;// 边界的颜色
	private float mBorderWidth;// 边界的宽度

	/**
	 * Without attributes every radius and the border width stay 0, so the image is drawn square
	 * and unbordered.
	 */
	public RoundRectImageView(Context context) {
		super(context);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获得自定义属性(圆角半径,边界的颜色,边界的宽度)
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.photomeet_RoundRectImageView);
		// The colour only matters when a positive border width is set.
		mBorderColor = ta.getColor(R.styleable.photomeet_RoundRectImageView_photomeet_border_color, 0xFF0000FF);
		mLeftTopCorner = ta.getDimension(R.styleable.photomeet_RoundRectImageView_photomeet_corner_radius_left_top, 20);
		mLeftBottomCorner = ta.getDimension(
				R.styleable.photomeet_RoundRectImageView_photomeet_corner_radius_left_bottom, 20);
		mRightTopCorner = ta.getDimension(R.styleable.photomeet_RoundRectImageView_photomeet_corner_radius_right_top,
				20);
		mRightBottomCorner = ta.getDimension(
				R.styleable.photomeet_RoundRectImageView_photomeet_corner_radius_right_bottom, 20);

		// A default of 0 turns the border off, since onDraw strokes only when the width is above
		// 0.
		mBorderWidth = ta.getDimension(R.styleable.photomeet_RoundRectImageView_photomeet_border_width, 0);

		// The TypedArray is recycled once every value has been read, so it must not be used after
		// this.
		ta.recycle();
	}

	/**
	 * 重写onDraw(),按圆角裁剪后绘制,并按需画出边界
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// 4.使用软件绘制,以便clipPath生效
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// A new Path is built on each draw from the current size, so the clip follows layout
		// changes.
		Path path = new Path();
		int w = this.getWidth();
		int h = this.getHeight();
		// Path expects an x and y radius per corner, clockwise from top-left, so each radius
		// appears twice, giving circular corners.
		float radiis[] = { mLeftTopCorner, mLeftTopCorner, mRightTopCorner, mRightTopCorner, mRightBottomCorner,
				mRightBottomCorner, mLeftBottomCorner, mLeftBottomCorner };
		// 1.构建Path
		path.addRoundRect(new RectF(0, 0, w, h), radiis, Path.Direction.CW);
		// 2.裁剪
		canvas.clipPath(path);
		// 3.父类刷新
		super.onDraw(canvas);

		// The stroke is centred on the clipped outline, so only its inner half shows: a width of 4
		// px leaves a 2 px visible border.
		if (mBorderWidth > 0) {
			// 5.圆角边界
			Paint paint = new Paint();
			paint.setColor(mBorderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mBorderWidth);
			paint.setAntiAlias(true);
			canvas.drawPath(path, paint);
		}
	}
}
