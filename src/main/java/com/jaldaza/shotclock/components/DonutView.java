/*
 * Draws a stroked ring in the current theme colour, sized to the view. The arc rectangle is inset
 * by the stroke width so the ring stays inside the view. Call updateColor after a theme change so
 * the paint rereads the colour and the view redraws.
 */
package com.jaldaza.shotclock.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldaza.shotclock.R;

import utils.ThemeSettings;

public class DonutView extends View {
    private Paint paint;
    private RectF bounds;
    private float strokeWidth;

    public DonutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        strokeWidth = getResources().getDimension(R.dimen.number_stroke_width);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.strokeWidth);
        updateColor();
        bounds = new RectF();
    }

    public void updateColor() {
        // The value from ThemeSettings is passed to getColor as a colour resource id and resolved
        // to the colour that is drawn.
        paint.setColor(getResources().getColor(ThemeSettings.getThemeColor(getContext())));
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the path, so a full-width inset leaves a margin. For example,
        // with a 100 px view and an 8 px stroke, the rect spans 8 to 92, the stroke covers 4 to
        // 96, and a 4 px gap remains at each edge.
        bounds.top = bounds.left = this.strokeWidth;
        bounds.right = getWidth() - this.strokeWidth;
        bounds.bottom = getHeight() - this.strokeWidth;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }
}
