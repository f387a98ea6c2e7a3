/*
 * Callback with two behaviours chosen by kind: building a read-only snapshot under a fresh id, or
 * forwarding a number divided by a million to block.
 */
package app.state.snapshot;

import functions.Callback;

public final class SnapshotLambda implements Callback {
    public final int kind;
    public final Callback block;

    public SnapshotLambda(int kind, Callback block) {
        this.kind = kind;
        this.block = block;
    }

    @Override
    public final Object invoke(Object overwritable) {
        switch (this.kind) {
            case 0: {
                IdSet invalid = (IdSet) overwritable;
                long id;
                // The id is read and bumped under Snapshots.lock, so concurrent callers here get
                // distinct ids.
                synchronized (Snapshots.lock) {
                    id = Snapshots.nextSnapshotId;
                    Snapshots.nextSnapshotId = 1 + id;
                }
                return new ReadonlySnapshot(id, invalid, this.block);
            }
            default:
                // Integer division truncates, so 2,999,999 becomes 2 before it reaches block.
                return this.block.invoke(Long.valueOf(((Number) overwritable).longValue() / 1000000L));
        }
    }
}
