/*
 * Cancellation exception that carries the target index and the Animatable of an animated scroll to
 * an item.
 */
package app.dispatch;

import java.util.concurrent.CancellationException;

import animation.Animatable;

public final class ScrollToItemCancellation extends CancellationException {
    public final int $index$inlined;
    public final Animatable $this_animateScrollToItem;

    public ScrollToItemCancellation(int index, Animatable animatable) {
        this.$index$inlined = index;
        this.$this_animateScrollToItem = animatable;
    }
}
