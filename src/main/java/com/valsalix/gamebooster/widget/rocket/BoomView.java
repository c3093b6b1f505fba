package com.valsalix.gamebooster.widget.rocket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rocket that lifts off from the bottom of the view and flies out at the top; when the flight
 * ends the listener set at that time is told, so it may be set after playAnimation.
 */
public class BoomView extends View {
    private static final long DURATION = 1500L;

    /**
     * Told once the rocket has left the view.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private AnimationListener listener;
    private float progress;

    public BoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorListener(AnimationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts its own animator; overlapping calls both drive progress and each reports
     * its end to the listener.
     */
    public void playAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is read when the flight ends; if it is null then, nobody is told.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The rocket scales with the shorter side; its length of 2.5 widths includes the nose.
        float bodyWidth = Math.min(width, height) / 6f;
        float bodyHeight = bodyWidth * 2.5f;
        float centerX = width / 2f;
        // The nose starts just above the bottom edge and ends one rocket length above the top.
        float noseY = height - bodyHeight * 1.5f - progress * (height + bodyHeight * 0.5f);
        // Example: 300 by 600 px gives bodyWidth 50 and bodyHeight 125; noseY runs from 412.5 at
        // progress 0 to -250 at progress 1.
        float shoulderY = noseY + bodyWidth;
        float tailY = noseY + bodyHeight;
        paint.setColor(Color.rgb(255, 160, 0));
        // Flame, then body, then nose, so each later shape paints over the earlier one.
        canvas.drawCircle(centerX, tailY + bodyWidth / 3f, bodyWidth / 2f, paint);
        paint.setColor(Color.rgb(220, 220, 230));
        canvas.drawRect(centerX - bodyWidth / 2f, shoulderY, centerX + bodyWidth / 2f, tailY, paint);
        path.reset();
        path.moveTo(centerX, noseY);
        path.lineTo(centerX + bodyWidth / 2f, shoulderY);
        path.lineTo(centerX - bodyWidth / 2f, shoulderY);
        path.close();
        paint.setColor(Color.rgb(210, 40, 40));
        canvas.drawPath(path, paint);
    }
}
