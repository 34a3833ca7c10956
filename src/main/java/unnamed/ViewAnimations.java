/*
 * Static factories that build view animations from translate, alpha, scale and rotate pieces. They
 * also supply helpers that start an animation on a view, or add a container layout transition and
 * slide a child in or out. The view-taking fade variants attach FadeInListener or FadeOutListener
 * so visibility follows the fade. Contexts for animation sets come from the shared facade.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * To transform entire views sliding in/sliding out animation
 */
public final class ViewAnimations {

    /**
     * Supplies the application context used to build animation sets.
     */
    private static final MuEnvironment facade = MuEnvironment.get("MuAnimationUtils");

    /**
     * Returns an animation for different types.
     *
     * @param type - Animation Type
     * @return Corresponding animation
     */
    public static Animation getActiveViewAnimation(AnimationType type) {
        // Only SCALE, BOUNCE and SHAKE map to an animation here. Every other constant reaches the
        // exception, and a null type fails in the switch itself.
        switch (type) {
            case SCALE:
                return scaleView(300);
            case BOUNCE:
                return createBounceAnimation(500);
            case SHAKE:
                return createShakeAnimation(70);
        }
        throw new IllegalArgumentException("Invalid Anim type passed: " + type);
    }

    /**
     * Drops the view from 10 px above its place down to rest, and the bounce interpolator makes it
     * settle with rebounds.
     */
    private static Animation createBounceAnimation(long duration) {
        TranslateAnimation top = new TranslateAnimation(0, 0, -10, 0);
        top.setDuration(duration);
        top.setInterpolator(new BounceInterpolator());
        return top;
    }

    /**
     * The translation and fade share one duration inside the set, so they run together. The view
     * moves x px sideways while fading from full to 10% opacity.
     */
    public static Animation slideView(long duration, int x) {
        // Set the animation
        AnimationSet animation = new AnimationSet(facade.app.getContext(), null);

        TranslateAnimation translate = new TranslateAnimation(0, x, 0, 0);
        translate.setInterpolator(new LinearInterpolator());
        translate.setDuration(duration);
        animation.addAnimation(translate);

        Animation alpha = new AlphaAnimation(1.0f, 0.1f);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.setDuration(duration);
        animation.addAnimation(alpha);

        return animation;
    }

    /**
     * Wobbles the view by combining a ±1 degree rotation about its centre with a ±2 px sideways
     * shift. A repeat count of 5 in reverse mode plays each piece 6 times, so 70 ms runs for 420
     * ms in total and ends back at the start.
     */
    private static Animation createShakeAnimation(long duration) {
        AnimationSet set = new AnimationSet(facade.app.getContext(), null);
        RotateAnimation rotateAnim = new RotateAnimation(-1.0f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnim.setRepeatCount(5);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setDuration(duration);
        set.addAnimation(rotateAnim);

        TranslateAnimation translateAnim = new TranslateAnimation(-2.0f, 2.0f, 0.0f, 0.0f);
        translateAnim.setRepeatCount(5);
        translateAnim.setRepeatMode(Animation.REVERSE);
        translateAnim.setDuration(duration);
        set.addAnimation(translateAnim);

        return set;
    }

    /**
     * Pulses the view to 102% around its centre. Six plays alternating forward and back means the
     * last play shrinks it, so it ends at normal size; 300 ms lasts 1800 ms in total.
     */
    public static Animation scaleView(long duration){
        Animation anim = new ScaleAnimation(1.0f, 1.02f, 1.0f, 1.02f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        anim.setRepeatCount(5);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setInterpolator(new LinearOutSlowInInterpolator());
        return anim;
    }

    /**
     * Starts an animation only when none is running, so repeated calls never restart one in
     * progress. An existing finished or unstarted animation is replayed; otherwise the rotate_fg
     * resource is loaded.
     */
    public static void startRefreshAnimation(final Context context, final View view){
        Animation query = view.getAnimation();
        if (query == null || !query.hasStarted() || query.hasEnded()){
            if (query != null) {
                view.startAnimation(query);
            } else {
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_fg));
            }
        }
    }

    /**
     * Moves the view from its place down by y absolute pixels. Fill-after keeps it at the end
     * position, and a null interpolator falls back to accelerate-decelerate.
     */
    public static Animation transFromTopAnimation(float y, long duration, Interpolator interpolator) {
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, y);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator != null
                ? interpolator
                : new AccelerateDecelerateInterpolator());
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    public static Animation fadeInAnimation(long duration, View view){
        // The int literal 0 cannot convert to View, so this selects the (long, long) overload with
        // no start delay.
        Animation anim = fadeInAnimation(duration, 0);
        anim.setAnimationListener(new FadeInListener(view) );
        return anim;
    }

    public static Animation fadeOutAnimation(long duration, View view) {
        Animation anim = fadeOutAnimation(duration, 0);
        anim.setAnimationListener(new FadeOutListener(view));
        return anim;
    }

    /**
     * The offset delays the start; the view fades from opaque to transparent, speeding up as it
     * goes.
     */
    public static Animation fadeOutAnimation(long duration, long offset) {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setStartOffset(offset);
        anim.setDuration(duration);
        return anim;
    }

    public static Animation fadeInAnimation(long duration, long offset) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        return anim;
    }

    /**
     * The layout transition is created only when the container has none, so an existing one is
     * kept. CHANGE_APPEARING and CHANGE_DISAPPEARING take 300 ms with accelerate-decelerate, and
     * CHANGING is enabled only on API 16 and up.
     */
    public static void cascadeAnimation(ViewGroup list, View view,
                                        boolean addition) {
        long duration = 300;
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        if (list.getLayoutTransition() == null) {
            final LayoutTransition transObj = new LayoutTransition();
            if (Build.VERSION.SDK_INT >= 16) {
                transObj.enableTransitionType(LayoutTransition.CHANGING);
                transObj.setDuration(LayoutTransition.CHANGING,
                        duration);
            }
            transObj.setDuration(LayoutTransition.CHANGE_APPEARING, duration);
            transObj.setInterpolator(LayoutTransition.CHANGE_APPEARING, interpolator);
            transObj.setDuration(LayoutTransition.CHANGE_DISAPPEARING, duration);
            transObj.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING,
                    interpolator);

            // Neighbours shifting after a removal start 300 ms apart from each other.
            transObj.setStagger(LayoutTransition.CHANGE_DISAPPEARING, duration);
            list.setLayoutTransition(transObj);
        }

        Animation anim;
        // When adding, the view is made visible, then slides down from one own height above into
        // place. When removing, it is set to gone first, then given a slide upward by its own
        // height.
        if (addition) {
            view.setVisibility(View.VISIBLE);
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            anim.setDuration(duration);
            anim.setInterpolator(interpolator);
            view.startAnimation(anim);
        } else {
            view.setVisibility(View.GONE);
            anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            anim.setDuration(duration);
            anim.setInterpolator(interpolator);
            view.startAnimation(anim);
        }
    }
}
