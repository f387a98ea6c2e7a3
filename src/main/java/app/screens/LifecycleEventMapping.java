/*
 * Maps Lifecycle.Event ordinals to small switch indices: ON_RESUME to 1, ON_PAUSE to 2, and every
 * other event to 0.
 */
package app.screens;

import androidx.lifecycle.Lifecycle;

// Switch indices for lifecycle events
public abstract class LifecycleEventMapping {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] mapping = new int[Lifecycle.Event.values().length];
        // A missing event constant is caught and leaves its slot at 0.
        try {
            mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = mapping;
    }

}
