/*
 * Draws a filled oval in the current theme colour that fills the whole view. updateColor rereads
 * the colour and redraws, the same way as in DonutView.
 */
package com.jaldaza.shotclock.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import utils.ThemeSettings;

public class DotView extends View {
    private Paint paint;
    private RectF bounds;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        updateColor();
        bounds = new RectF();
    }

    public void updateColor() {
        paint.setColor(getResources().getColor(ThemeSettings.getThemeColor(getContext())));
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();
        // With FILL style and a full 360-degree sweep, drawArc fills the entire oval in the
        // bounds, so a non-square view draws an ellipse.
        canvas.drawArc(bounds, 0, 360, false, paint);
    }
}
