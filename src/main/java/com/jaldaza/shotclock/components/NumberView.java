/*
 * Draws one decimal digit as a seven-segment glyph laid out on an 18 by 27 unit grid. onMeasure
 * forces the view to a 2:3 width-to-height ratio. onLayout derives a pixel scale from the final
 * size and rebuilds the seven segment paths. onDraw looks up the digit's bitmask in SEGMENTS and
 * paints each lit segment. setNumber and updateColors change the digit or the paints and request a
 * redraw.
 */
package com.jaldaza.shotclock.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.jaldaza.shotclock.R;

import utils.ThemeSettings;

public class NumberView extends View {

	/**
	 * Starting at 8 lights every segment until setNumber is called.
	 */
	private int number = 8;

	/**
	 * Graphics mapping:
	 *
	 *  ┌─────┐
	 *  │  1  │
	 *  └─────┘
	 *  ┌─────┐ ┌─────┐
	 *  │  2  │ │  4  │
	 *  └─────┘ └─────┘
	 *  ┌─────┐
	 *  │  8  │
	 *  └─────┘
	 *  ┌─────┐ ┌─────┐
	 *  │ 16  │ │ 32  │
	 *  └─────┘ └─────┘
	 *  ┌─────┐
	 *  │ 64  │
	 *  └─────┘
	 */
	private static final SparseIntArray SEGMENTS = new SparseIntArray(10);

	static {
		// Each value sums the bit weights from the mapping above, for example 7 is 1 (top) + 4
		// (upper right) + 32 (lower right) = 37, and 0 is every segment but the middle 8, so 127 -
		// 8 = 119.
		SEGMENTS.put(0, 119); /* binary: 1110111 */
		SEGMENTS.put(1, 36);  /* binary: 0100100 */
		SEGMENTS.put(2, 93);  /* binary: 1011101 */
		SEGMENTS.put(3, 109); /* binary: 1101101 */
		SEGMENTS.put(4, 46);  /* binary: 0101110 */
		SEGMENTS.put(5, 107); /* binary: 1101011 */
		SEGMENTS.put(6, 123); /* binary: 1111011 */
		SEGMENTS.put(7, 37);  /* binary: 0100101 */
		SEGMENTS.put(8, 127); /* binary: 1111111 */
		SEGMENTS.put(9, 111); /* binary: 1101111 */
	}

	/**
	 * Segment outlines in pixel coordinates; the build methods only append to them, so onLayout
	 * resets each one before rebuilding.
	 */
	private Path top, bottom, upperLeft, lowerLeft, upperRight, lowerRight, middle;
	private Paint fillPaint, strokePaint;
	/**
	 * Scratch bounds shared by every arcTo call; each build method sets all four edges before each
	 * arc, so none relies on values left by another.
	 */
	private RectF rect;
	/**
	 * Pixels per grid unit, set in onLayout and used by every build method.
	 */
	private float scale;

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.number_stroke_width));

		// updateColors touches only the paints and view flags, so it can run before the Path
		// fields exist.
		updateColors();

		middle = new Path();
		top = new Path();
		bottom = new Path();
		upperLeft = new Path();
		lowerLeft = new Path();
		upperRight = new Path();
		lowerRight = new Path();

		rect = new RectF();
	}

	/**
	 * Bottom bar spanning x 1 to 17 and y 24 to 27 in grid units, with both lower corners rounded
	 * by quarter arcs of a 2-unit box; the first arcTo on the empty path starts the contour.
	 */
	private void buildBottom() {
		rect.left = scale;
		rect.top = 25 * scale;
		rect.right = 3 * scale;
		rect.bottom = 27 * scale;
		bottom.arcTo(rect, 90, 90, false);

		bottom.lineTo(3 * scale, 24 * scale);
		bottom.lineTo(15 * scale, 24 * scale);

		rect.left = 15 * scale;
		rect.top = 25 * scale;
		rect.right = 17 * scale;
		rect.bottom = 27 * scale;
		bottom.arcTo(rect, 0, 90, false);

		bottom.lineTo(16 * scale, 27 * scale);
		bottom.close();
	}

	/**
	 * Lower-left bar spanning x 0 to 3 and y 13.5 to 26, rounded at its outer top and bottom
	 * corners.
	 */
	private void buildLowerLeft() {
		rect.left = 0;
		rect.top = 13.5f * scale;
		rect.right = 2 * scale;
		rect.bottom = 15.5f * scale;
		lowerLeft.arcTo(rect, 180, 90, false);

		lowerLeft.lineTo(3 * scale, 15 * scale);
		lowerLeft.lineTo(3 * scale, 24 * scale);
		lowerLeft.lineTo(1 * scale, 26 * scale);

		rect.left = 0;
		rect.top = 24 * scale;
		rect.right = 2 * scale;
		rect.bottom = 26 * scale;
		lowerLeft.arcTo(rect, 90, 90, false);

		lowerLeft.close();
	}

	/**
	 * Mirror of the lower-left bar, spanning x 15 to 18.
	 */
	private void buildLowerRight() {
		lowerRight.moveTo(17 * scale, 13.5f * scale);

		rect.left = 16 * scale;
		rect.top = 13.5f * scale;
		rect.right = 18 * scale;
		rect.bottom = 15.5f * scale;
		lowerRight.arcTo(rect, 270, 90, false);

		lowerRight.lineTo(18 * scale, 26 * scale);

		rect.left = 16 * scale;
		rect.top = 24 * scale;
		rect.right = 18 * scale;
		rect.bottom = 26 * scale;
		lowerRight.arcTo(rect, 0, 90, false);

		lowerRight.lineTo(15 * scale, 24 * scale);
		lowerRight.lineTo(15 * scale, 15 * scale);
		lowerRight.close();
	}

	/**
	 * Hexagon between y 12 and 15 with points at x 1 and 17, so its ends meet the side bars at y
	 * 13.5.
	 */
	private void buildMiddle() {
		middle.moveTo(1 * scale, 13.5f * scale);
		middle.lineTo(3 * scale, 12 * scale);
		middle.lineTo(15 * scale, 12 * scale);
		middle.lineTo(17 * scale, 13.5f * scale);
		middle.lineTo(15 * scale, 15 * scale);
		middle.lineTo(3 * scale, 15 * scale);
		middle.lineTo(1 * scale, 13.5f * scale);
		middle.close();
	}

	/**
	 * Top bar spanning x 1 to 17 and y 0 to 3, rounded at both upper corners.
	 */
	private void buildTop() {
		rect.left = 1 * scale;
		rect.top = 0;
		rect.right = 3 * scale;
		rect.bottom = 2 * scale;
		top.arcTo(rect, 180, 90, false);

		top.lineTo(16 * scale, 0);

		rect.left = 15 * scale;
		rect.top = 0;
		rect.right = 17 * scale;
		rect.bottom = 2 * scale;
		top.arcTo(rect, 270, 90, false);

		top.lineTo(15 * scale, 3 * scale);
		top.lineTo(3 * scale, 3 * scale);
		top.close();
	}

	/**
	 * Upper-left bar spanning x 0 to 3 and y 1 to 13.5, ending where the middle segment's point
	 * begins.
	 */
	private void buildUpperLeft() {
		rect.left = 0;
		rect.top = 1 * scale;
		rect.right = 2 * scale;
		rect.bottom = 3 * scale;
		upperLeft.arcTo(rect, 180, 90, false);

		upperLeft.lineTo(3 * scale, 3 * scale);
		upperLeft.lineTo(3 * scale, 12 * scale);
		upperLeft.lineTo(1 * scale, 13.5f * scale);

		rect.left = 0;
		rect.top = 11.5f * scale;
		rect.right = 2 * scale;
		rect.bottom = 13.5f * scale;
		upperLeft.arcTo(rect, 90, 90, false);
		upperLeft.close();
	}

	/**
	 * Mirror of the upper-left bar, spanning x 15 to 18.
	 */
	private void buildUpperRight() {
		upperRight.moveTo(17 * scale, 1 * scale);

		rect.left = 16 * scale;
		rect.top = 1 * scale;
		rect.right = 18 * scale;
		rect.bottom = 3 * scale;
		upperRight.arcTo(rect, 270, 90, false);

		upperRight.lineTo(18 * scale, 12.5f * scale);

		rect.left = 16 * scale;
		rect.top = 11.5f * scale;
		rect.right = 18 * scale;
		rect.bottom = 13.5f * scale;
		upperRight.arcTo(rect, 0, 90, false);

		upperRight.lineTo(15 * scale, 12 * scale);
		upperRight.lineTo(15 * scale, 3 * scale);
		upperRight.lineTo(17 * scale, 1 * scale);
		upperRight.close();
	}

	/**
	 * Fills segments in the theme colour and strokes them in the background colour, so the outline
	 * drawn over each edge separates segments that share a boundary; requestLayout also reruns
	 * measure and layout, which rebuilds the paths.
	 */
	public void updateColors() {
		fillPaint.setColor(getResources().getColor(ThemeSettings.getThemeColor(getContext())));
		strokePaint.setColor(getResources().getColor(ThemeSettings.getBackgroundColorRes(getContext())));
		invalidate();
		requestLayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// SparseIntArray.get returns 0 for a missing key, so any number outside 0 to 9 draws no
		// segment.
		int segments = SEGMENTS.get(number);

		// Fill is painted before stroke in every branch so the background-coloured outline lies on
		// top.
		if ((segments & 8) != 0) {
			canvas.drawPath(middle, fillPaint);
			canvas.drawPath(middle, strokePaint);
		}

		if ((segments & 1) != 0) {
			canvas.drawPath(top, fillPaint);
			canvas.drawPath(top, strokePaint);
		}

		if ((segments & 64) != 0) {
			canvas.drawPath(bottom, fillPaint);
			canvas.drawPath(bottom, strokePaint);
		}

		if ((segments & 2) != 0) {
			canvas.drawPath(upperLeft, fillPaint);
			canvas.drawPath(upperLeft, strokePaint);
		}

		if ((segments & 16) != 0) {
			canvas.drawPath(lowerLeft, fillPaint);
			canvas.drawPath(lowerLeft, strokePaint);
		}

		if ((segments & 4) != 0) {
			canvas.drawPath(upperRight, fillPaint);
			canvas.drawPath(upperRight, strokePaint);
		}

		if ((segments & 32) != 0) {
			canvas.drawPath(lowerRight, fillPaint);
			canvas.drawPath(lowerRight, strokePaint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Integer division picks the largest whole pixel count per unit that fits the grid on both
		// axes, e.g. 180 by 300 pixels gives min(300/27 = 11, 180/18 = 10) = 10. A view under 18
		// pixels wide or 27 high gets 0, and every path collapses to a point.
		scale = Math.min(getHeight() / 27, getWidth() / 18);

		middle.reset();
		// The qualifier is needed because the layout parameters top and bottom shadow these
		// fields.
		this.top.reset();
		this.bottom.reset();
		upperLeft.reset();
		lowerLeft.reset();
		upperRight.reset();
		lowerRight.reset();

		buildMiddle();
		buildTop();
		buildBottom();
		buildUpperLeft();
		buildLowerLeft();
		buildUpperRight();
		buildLowerRight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);


		// Shrinks whichever side is too long to reach a 2:3 ratio, using the spec sizes whatever
		// their mode; 300 by 400 gives 450 > 400, so width becomes 266, while 300 by 600 gives
		// height 450.
		if (width * 3/2 > height) {
			width = (2 * height)/3;
		} else {
			height = width * 3 / 2;
		}
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
		);
	}

	public void setNumber(int i) {
		// Size never depends on the digit, so invalidate alone suffices, and it is skipped when
		// the digit is unchanged.
		if (i == number) return;

		this.number = i;
		invalidate();
	}
}
