/*
 * Bookkeeping for prefetching nested lists under one prefetch handle, with one slot per state in
 * nestedPrefetchStates plus a cursor, an item count and a scheduled flag.
 */
package app.dispatch;

import java.util.List;

public final class NestedPrefetchState {
    public final PrefetchHandle controller;
    public int nestedPrefetchIndex;
    public int nestedPrefetchItemsCount;
    public boolean nestedPrefetchScheduled;
    public final List[] nestedPrefetchStates;
    public final List states;

    public NestedPrefetchState(PrefetchHandle controller, List list) {
        this.controller = controller;
        this.states = list;
        this.nestedPrefetchStates = new List[list.size()];
        // An empty state list is rejected.
        if (list.isEmpty()) {
            checks.Preconditions.throwIllegalArgument("NestedPrefetchController shouldn't be created with no states");
        }
    }
}
