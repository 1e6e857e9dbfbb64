/*
 * Stand-in for the device animation library (amazon.android.animation), which no registry serves:
 * evaluates a Rect between two Rects, handing on to android.animation.RectEvaluator.
 */
package amazon.android.animation;

public class RectEvaluator extends android.animation.RectEvaluator {
}
