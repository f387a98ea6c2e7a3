package app.dispatch;

import rangeutil.RangeUtils;
import ranges.IntRange;
import runtime.EqualityPolicy;
import runtime.SnapshotState;
import runtime.StateFlow2;

public final class SlidingRangeState implements StateFlow2 {
    public final SnapshotState state;
    public int index;

    public SlidingRangeState(int index) {
        // Aligns the index down to a multiple of 30 and keeps a padded window around it
        int windowStart = (index / 30) * 30;
        // The window runs from 100 below to 130 above the index rounded down to a multiple of 30,
        // with the lower end clamped to 0. For example, index 75 gives 60 and the range 0 until
        // 190, and index 250 gives 240 and the range 140 until 370.
        this.state = new SnapshotState(RangeUtils.until(Math.max(windowStart - 100, 0), windowStart + 130), EqualityPolicy.structural);
        this.index = index;
    }

    @Override // runtime.StateFlow2
    public final Object getValue() {
        return (IntRange) this.state.getValue();
    }
}
