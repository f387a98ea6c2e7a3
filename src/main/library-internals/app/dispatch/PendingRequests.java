/*
 * Growable vector of pending requests, each holding a continuation, that can be resumed together
 * or cancelled together. The constructor's kind selects only the backing array type: 1 gives
 * PendingRequest slots and any other kind gives Interval slots, both with capacity 16.
 */
package app.dispatch;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CancellableContinuation;

import basics.Unit;
import ranges.IntProgression;
import rangeutil.RangeUtils;
import requests.PendingRequest;
import vectors.MutableVector;

public final class PendingRequests {
    public final MutableVector requests;

    public PendingRequests(int kind) {
        switch (kind) {
            case 1:
                this.requests = new MutableVector(new PendingRequest[16]);
                break;
            default:
                this.requests = new MutableVector(new Interval[16]);
                break;
        }
    }

    public void cancelAll(CancellationException cancellationException) {
        MutableVector vector = this.requests;
        int count = vector.size;
        // Collected first so that cancellation callbacks may modify the vector
        CancellableContinuation[] continuations = new CancellableContinuation[count];
        for (int i = 0; i < count; i++) {
            continuations[i] = ((PendingRequest) vector.content[i]).continuation;
        }
        for (int i = 0; i < count; i++) {
            continuations[i].cancel(cancellationException);
        }
        // After cancellation, the callbacks must have removed every request from the vector; if
        // any remain, an illegal-state error is raised.
        if (vector.size == 0) {
            return;
        }
        checks.Preconditions.throwIllegalState("uncancelled requests present");
    }

    public void resumeAll() {
        MutableVector vector = this.requests;
        // Resumes the requests in index order from 0 to size - 1, then clears the vector. For size
        // 0 the range is empty and only the clear runs.
        IntProgression range = RangeUtils.until(0, vector.size);
        int index = range.first;
        int last = range.last;
        if (index <= last) {
            while (true) {
                ((PendingRequest) vector.content[index]).continuation.resumeWith(Unit.INSTANCE);
                if (index == last) {
                    break;
                } else {
                    index++;
                }
            }
        }
        vector.clear();
    }
}
