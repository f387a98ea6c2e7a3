/*
 * Immutable index interval with value equality; PendingRequests uses it as the element type when
 * it is built with any kind other than 1.
 */
package app.dispatch;

import text.StringBuilderSupport;

public final class Interval {
    public final int end;
    public final int start;

    /**
     * The fields are set first, then the bounds are checked. A negative start or an end below
     * start is rejected, while an empty interval such as Interval(3, 3) is allowed.
     */
    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
        if (start < 0) {
            checks.Preconditions.throwIllegalArgument("negative start index");
        }
        if (end < start) {
            checks.Preconditions.throwIllegalArgument("end index greater than start");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Interval)) {
            return false;
        }
        Interval interval = (Interval) obj;
        return this.start == interval.start && this.end == interval.end;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * start + end, consistent with equals. For example, Interval(2, 5) hashes to
        // 67.
        return Integer.hashCode(this.end) + (Integer.hashCode(this.start) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Interval(start=");
        sb.append(this.start);
        sb.append(", end=");
        return StringBuilderSupport.appendAndFinish(sb, this.end, ')');
    }
}
