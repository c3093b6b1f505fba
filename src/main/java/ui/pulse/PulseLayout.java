/*
 * An abstract LinearLayout base that holds the settings for a pulsing effect and builds the
 * matching endless animation. getAnimSet reads the duration, the alpha range and the interpolator
 * when it is called, so setters only affect animations built afterwards. circleInitialRadius and
 * circleColor are stored and exposed, but this class never reads them itself. The constructor
 * takes the context and AttributeSet used during XML inflation, and both must be non-null.
 */
package ui.pulse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public abstract class PulseLayout extends LinearLayout {


    private int circleInitialRadius = 40;

    /**
     * This value is read from resources during construction and can be replaced later through
     * setCircleColor.
     */
    private int circleColor = getResources().getColor(android.R.color.holo_red_dark);
    private float fromAlpha = 0.9f;
    private float toAlpha = 0.01f;

    public PulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A null attrs throws here, so this layout cannot be built from code without an
        // AttributeSet.
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");

    }
    /**
     * Field initializers run before the constructor body wherever they appear, so these defaults
     * are already set once construction finishes.
     */
    private int animationDuration = 2000;
    private Interpolator interpolator = new DecelerateInterpolator();

    public final int getAnimationDuration() {
        return this.animationDuration;
    }

    public final void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    public final int getCircleInitialRadius() {
        return this.circleInitialRadius;
    }

    public final void setCircleInitialRadius(int initialRadius) {
        this.circleInitialRadius = initialRadius;
    }

    public final int getCircleColor() {
        return this.circleColor;
    }

    public final void setCircleColor(int color) {
        this.circleColor = color;
    }

    public final float getFromAlpha() {
        return this.fromAlpha;
    }

    public final void setFromAlpha(float fromAlpha) {
        this.fromAlpha = fromAlpha;
    }

    public final float getToAlpha() {
        return this.toAlpha;
    }

    public final void setToAlpha(float toAlpha) {
        this.toAlpha = toAlpha;
    }

    public final Interpolator getInterpolator() {
        return this.interpolator;
    }

    public final void setInterpolator(Interpolator interpolator) {
        // Passing null throws here through the Kotlin runtime check.
        Intrinsics.checkParameterIsNotNull(interpolator, "<set-?>");
        this.interpolator = interpolator;
    }

    // Endless pulse: grows to twice its size around the centre while fading out
    protected final Animation getAnimSet() {
        // The true argument makes the children share the set's interpolator, so the one set on the
        // set applies to both the scale and the fade.
        AnimationSet animationSet = new AnimationSet(true);
        // The pivots at 0.5 relative to the view itself put the scale origin at the view's centre.
        // A 40-pixel view grows to 80 pixels about that centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(this.animationDuration);
        // The infinite repeat is set on each child and on the set, and with RESTART every cycle
        // starts again from the start values instead of reversing.
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        // With the defaults, opacity drops from 0.9 to 0.01 over each 2000 ms cycle while the
        // scale doubles.
        AlphaAnimation alphaAnimation = new AlphaAnimation(this.fromAlpha, this.toAlpha);
        alphaAnimation.setDuration(this.animationDuration);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // Setting the duration on the set also applies it to both children, which keeps the scale
        // and the fade in step.
        animationSet.setDuration(this.animationDuration);
        animationSet.setInterpolator(this.interpolator);
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setRepeatMode(Animation.RESTART);
        // Each call builds a new set, and the caller must start it on a view for the pulse to run.
        return animationSet;
    }


}
