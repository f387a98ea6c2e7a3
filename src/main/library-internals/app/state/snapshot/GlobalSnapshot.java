/*
 * Global writable snapshot that cannot be applied directly. Nested and read-only snapshots come
 * from Snapshots.takeNewGlobalSnapshot through a wrapped factory, and sending apply notifications
 * advances the global snapshot instead.
 */
package app.state.snapshot;

import functions.Callback;

import lambdas.ObserverPair;

public final class GlobalSnapshot extends WritableSnapshot {
    @Override
    public WritableSnapshot takeNestedSnapshot(Callback readObserver, Callback writeObserver) {
        // Packs the read and write observers into one object for the factory wrapper passed below.
        ObserverPair observers = new ObserverPair(2, readObserver, writeObserver);
        return (WritableSnapshot) Snapshots.takeNewGlobalSnapshot(new com.google.firebase.firestore.pipeline.evaluation.b_2(2, observers));
    }

    @Override
    public void dispose() {
        // releaseLocked runs while holding Snapshots.lock, the same lock SnapshotLambda takes when
        // it reserves snapshot ids.
        synchronized (Snapshots.lock) {
            releaseLocked();
        }
    }

    @Override
    public void apply() {
        ApplyResult.unsupported();
        throw null;
    }

    @Override
    public void applyAsync() {
        ApplyResult.unsupported();
        throw null;
    }

    @Override
    public void sendApplyNotifications() {
        Snapshots.advanceGlobalSnapshot();
    }

    @Override
    public BaseSnapshot takeReadOnlySnapshot(Callback readObserver) {
        // Kind 0 makes SnapshotLambda reserve the next snapshot id and build a ReadonlySnapshot
        // with this read observer.
        SnapshotLambda factory = new SnapshotLambda(0, readObserver);
        return (ReadonlySnapshot) Snapshots.takeNewGlobalSnapshot(new com.google.firebase.firestore.pipeline.evaluation.b_2(2, factory));
    }

    @Override
    public ApplyResult getSnapshot() {
        throw new IllegalStateException("Cannot apply the global snapshot directly. Call Snapshot.advanceGlobalSnapshot");
    }

    public GlobalSnapshot(long id, IdSet invalidSnapshots, Callback readObserver, Callback writeObserver) {
        super(id, invalidSnapshots, readObserver, writeObserver);
    }
}
