/*
 * Reference-counted pin on a lazy item. The first pin registers the item in the owner's pinned
 * list and also pins the parent currently held in pinnedState. The matching last release
 * unregisters the item and releases that same parent.
 */
package app.dispatch;

import runtime.ContextScope;
import runtime.SnapshotState;

public final class PinnableItem {
    public final Object key;
    public final PreferencesKeys owner;
    public final SnapshotState pinnedState;
    public PinnableItem pinnedParent;
    /**
     * Count of outstanding pins; the item is in the owner's pinned list only while this is above
     * zero.
     */
    public int pinCount = 0;
    public int index = -1;
    public boolean isDisposed = false;

    public PinnableItem(Object key, PreferencesKeys owner) {
        this.key = key;
        this.owner = owner;
        this.pinnedState = ContextScope.mutableStateOf(null);
    }

    public final PinnableItem pin() {
        if (this.isDisposed) {
            checks.Preconditions.throwIllegalState("Pin should not be called on an already disposed item ");
        }
        if (this.pinCount == 0) {
            this.owner.pinnedItems.add(this);
            // The parent is pinned together with this item
            PinnableItem parent = (PinnableItem) this.pinnedState.getValue();
            if (parent != null) {
                parent.pin();
            } else {
                parent = null;
            }
            // Stored so that release frees exactly the parent pinned here, even if pinnedState
            // later holds another item.
            this.pinnedParent = parent;
        }
        this.pinCount++;
        return this;
    }

    public final void release() {
        if (this.isDisposed) {
            // Releases after disposal are ignored.
            return;
        }
        if (this.pinCount <= 0) {
            checks.Preconditions.throwIllegalState("Release should only be called once");
        }
        // For example, after two pins the first release leaves 1 and keeps the item registered;
        // the second release reaches 0 and unregisters it.
        int remaining = this.pinCount - 1;
        this.pinCount = remaining;
        if (remaining == 0) {
            this.owner.pinnedItems.remove(this);
            PinnableItem parent = this.pinnedParent;
            if (parent != null) {
                parent.release();
            }
            this.pinnedParent = null;
        }
    }
}
