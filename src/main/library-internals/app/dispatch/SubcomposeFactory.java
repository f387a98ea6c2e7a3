/*
 * Callback that, when run with an effect scope, builds a ToStringBuilder from the item content
 * factory, the subcompose layout state and the prefetch scheduler. It stores that object as the
 * prefetch state's handle provider and returns a kind-1 DisposableResult for that state.
 */
package app.dispatch;

import layout.SubcomposeLayoutState;
import runtime.EffectScope;

public final class SubcomposeFactory implements functions.Callback {
    public final PrefetchScheduler slotTable;
    public final SubcomposeLayoutState measurePolicy;
    public final ItemContentFactory state;
    public final PrefetchState scope;

    public SubcomposeFactory(PrefetchState scope, ItemContentFactory state, SubcomposeLayoutState measurePolicy, PrefetchScheduler slotTable) {
        this.scope = scope;
        this.state = state;
        this.measurePolicy = measurePolicy;
        this.slotTable = slotTable;
    }

    @Override // functions.Callback
    public final Object invoke(Object obj) {
        EffectScope effectScope = (EffectScope) obj;
        ItemContentFactory state = this.state;
        ToStringBuilder toStringBuilder = new ToStringBuilder(state, this.measurePolicy, this.slotTable);
        PrefetchState scope = this.scope;
        // Each run replaces any handle provider set by an earlier run.
        scope.handleProvider = toStringBuilder;
        return new DisposableResult(scope, 1);
    }
}
