/*
 * Item range starting at startIndex with a positive size, linked to a ValueHolder. A negative
 * start or a size of zero or less is rejected on construction.
 */
package app.dispatch;

public final class SizedRange {
    public final ValueHolder source;
    public final int size;
    public final int startIndex;

    public SizedRange(int startIndex, int size, ValueHolder source) {
        this.startIndex = startIndex;
        this.size = size;
        this.source = source;
        if (startIndex < 0) {
            checks.Preconditions.throwIllegalArgument("startIndex should be >= 0");
        }
        if (size <= 0) {
            checks.Preconditions.throwIllegalArgument("size should be > 0");
        }
    }
}
