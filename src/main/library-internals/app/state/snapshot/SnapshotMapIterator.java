/*
 * Iterates a StateMap's entries, keys or values depending on kind (0, 1, or any other value). It
 * holds one entry of lookahead in next and the last entry passed in previous. The modCount is
 * captured at construction and refreshed after the iterator's own removals, which lets remove
 * detect changes made to the map by other paths.
 */
package app.state.snapshot;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

import markers.MappedMarker;

public final class SnapshotMapIterator implements java.util.Iterator, MappedMarker {
    public final Iterator iterator;
    public java.util.Map.Entry next;
    public final StateMap map;
    public final int kind;
    public int expectedModCount;
    public java.util.Map.Entry previous;

    public SnapshotMapIterator(StateMap map, java.util.Iterator it, int kind) {
        this.kind = kind;
        this.map = map;
        this.iterator = it;
        this.expectedModCount = map.currentRecord().modCount;
        // Preloads the first entry so hasNext only has to check next for null.
        advance();
    }

    public final void advance() {
        this.previous = this.next;
        java.util.Iterator it = this.iterator;
        this.next = it.hasNext() ? (java.util.Map.Entry) it.next() : null;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.next != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                // Kind 0 advances first, then wraps the iterator itself, whose previous now holds
                // the entry just passed.
                advance();
                if (this.previous != null) {
                    return new MapEntry(this);
                }
                break;
            case 1:
                java.util.Map.Entry entry = this.next;
                if (entry != null) {
                    advance();
                    return entry.getKey();
                }
                break;
            default:
                java.util.Map.Entry entry2 = this.next;
                if (entry2 != null) {
                    advance();
                    return entry2.getValue();
                }
                break;
        }
        throw new IllegalStateException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        StateMap stateMap = this.map;
        // A mismatch means the map changed other than through this iterator since the last sync.
        if (stateMap.currentRecord().modCount == this.expectedModCount) {
            java.util.Map.Entry entry = this.previous;
            if (entry != null) {
                stateMap.remove(entry.getKey());
                // Clearing previous makes a second remove without an intervening next throw
                // IllegalStateException.
                this.previous = null;
                // Resyncs with the map's new modCount so later removals through this iterator are
                // accepted.
                this.expectedModCount = stateMap.currentRecord().modCount;
            } else {
                throw new IllegalStateException();
            }
        } else {
            throw new ConcurrentModificationException();
        }
    }
}
