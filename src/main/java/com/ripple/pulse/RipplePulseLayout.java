package com.ripple.pulse;

import android.content.Context;
import android.util.AttributeSet;

import ui.circle.CircleView;
import ui.pulse.PulseLayout;

/**
 * Pulse layout with one circle of the layout's radius and colour that grows and fades while the
 * ripple runs.
 */
public class RipplePulseLayout extends PulseLayout {
    private CircleView circleView;

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void startRippleAnimation() {
        // The circle is made and added once, taking radius and colour at that moment; later starts
        // reuse it.
        if (circleView == null) {
            circleView = new CircleView(getContext(), getCircleInitialRadius(), getCircleColor());
            addView(circleView);
        }
        circleView.startAnimation(getAnimSet());
    }

    public final void stopRippleAnimation() {
        if (circleView != null) {
            // Stopping leaves the circle in the layout.
            circleView.clearAnimation();
        }
    }
}
