/*
 * Fills a triangle spanning the bounds, with its base along one horizontal edge and its tip at the
 * centre of the other. TOP puts the tip on the top edge; any other direction value, BOTTOM
 * included, points it down. Alpha and colour filter go straight to the one paint.
 */
package com.aldatra.weex.yktApp.esaypop;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 三角形（弹出菜单的箭头），朝上或朝下，纯色填充
 */
public class TriangleDrawable extends Drawable {
    public static final int TOP = 12;
    public static final int BOTTOM = 13;

    private final int mArrowDirection;
    /**
     * Anti-aliased so the sloped edges are smooth.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TriangleDrawable(int arrowDirection, int bgColor) {
        mArrowDirection = arrowDirection;
        mPaint.setColor(bgColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        Path path = new Path();
        // Bounds (0,0)-(20,10) with TOP trace (0,10), then (10,0), then (20,10).
        if (mArrowDirection == TOP) {
            path.moveTo(b.left, b.bottom);
            path.lineTo(b.exactCenterX(), b.top);
            path.lineTo(b.right, b.bottom);
        } else {
            path.moveTo(b.left, b.top);
            path.lineTo(b.exactCenterX(), b.bottom);
            path.lineTo(b.right, b.top);
        }
        path.close();
        canvas.drawPath(path, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the pixels outside the triangle stay clear.
        return PixelFormat.TRANSLUCENT;
    }
}
