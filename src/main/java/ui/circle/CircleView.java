/*
 * Draws a single circle, either filled or as an outline only. onMeasure sizes the view to a square
 * with a side of twice the radius plus the stroke width. onDraw places the centre half a stroke in
 * from the edge, so the outline fits inside that square. The setters only store values and trigger
 * neither a redraw nor a relayout, so changes appear on the next measure or draw.
 */
package ui.circle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CircleView extends View {


    private int circleRadius = 30;

    private final Paint paint = new Paint();

    private int strokeWidth;

    /**
     * This initializer runs during construction. The three-argument constructor then replaces it
     * with its color argument.
     */
    private int circleColor = getResources().getColor(android.R.color.holo_red_light);
    private boolean drawOnlyStroke;

    public final boolean getDrawOnlyStroke() {
        return this.drawOnlyStroke;
    }

    public final void setDrawOnlyStroke(boolean drawOnlyStroke) {
        this.drawOnlyStroke = drawOnlyStroke;
    }

    public final int getStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public final int getCircleColor() {
        return this.circleColor;
    }

    public final void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    public final int getCircleRadius() {
        return this.circleRadius;
    }

    public final void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }


    public CircleView(Context context, int radius, int color) {
        super(context);
        // A null context throws here through the Kotlin runtime check.
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.circleRadius = radius;
        this.circleColor = color;


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One Paint is reused across draws, so its style is set again on every draw in case
        // drawOnlyStroke has changed.
        this.paint.setAntiAlias(true);
        if (this.drawOnlyStroke) {
            this.paint.setStyle(Paint.Style.STROKE);
            // The stroke width only affects painting in outline mode, but onMeasure adds it to the
            // size in both modes.
            this.paint.setStrokeWidth(this.strokeWidth);
        } else {
            this.paint.setStyle(Paint.Style.FILL);
        }

        this.paint.setColor(this.circleColor);
        // Centre sits inside the stroke so the outline is not clipped
        float cxy = this.circleRadius + this.strokeWidth / 2;
        // With radius 30 and stroke 5, integer division makes strokeWidth / 2 equal 2. The centre
        // lands at (32, 32) inside the 65-pixel square that onMeasure sets.
        canvas.drawCircle(cxy, cxy, this.circleRadius, this.paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int s = 2 * this.circleRadius + this.strokeWidth;
        // The measure specs from the parent are ignored, so the view always takes exactly this
        // size.
        this.setMeasuredDimension(s, s);
    }


}
