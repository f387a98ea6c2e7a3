/*
 * Restartable composable that renders one item again, using the key, index, saveable state holder,
 * content and changed flags captured when it was created.
 */
package app.dispatch;

import basics.Unit;
import composables.ComposableLambda;
import runtime.Composer;
import runtime.ContextScope;

public final class LocalProviderImpl implements functions.SuspendAction {
    public final Object $key;
    public final int $index;
    public final PreferencesKeys $saveableStateHolder;
    public final ComposableLambda $content;
    public final int $$changed;

    public LocalProviderImpl(Object key, int index, PreferencesKeys saveableStateHolder, ComposableLambda content, int changed) {
        this.$key = key;
        this.$index = index;
        this.$saveableStateHolder = saveableStateHolder;
        this.$content = content;
        this.$$changed = changed;
    }

    @Override // functions.SuspendAction
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Sets the lowest bit of the captured changed flags before updateChangedFlags; for
        // example, 6 becomes 7. The composer used is the one passed to this call, not one captured
        // earlier.
        ItemComposables.renderItem(this.$key, this.$index, this.$saveableStateHolder, this.$content, composer, ContextScope.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
