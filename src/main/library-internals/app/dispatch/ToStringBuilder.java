/*
 * Object whose role is fixed by the constructor used. With kind 1 it builds a string from a linked
 * list: head is a sentinel ValueHolder, add and append link new holders after tail, and toString
 * prints name{label=value, ...}. Kind 0 keeps a content factory, a layout state and a scheduler in
 * the same fields. Kind 2 holds two lists. Both kinds 0 and 2 fall back to Object.toString.
 */
package app.dispatch;

import java.util.ArrayList;
import java.util.Arrays;

import helpers.UnconditionalValueHolder;
import layout.SubcomposeLayoutState;

public final class ToStringBuilder {
    public Object head;
    // Selects the role of this instance; only kind 1 formats its values in toString()
    public final int kind;
    public final Object name;
    public boolean omitNullValues;
    public Object tail;

    public ToStringBuilder(ItemContentFactory factory, SubcomposeLayoutState layoutState, PrefetchScheduler scheduler) {
        this.kind = 0;
        this.name = factory;
        this.head = layoutState;
        this.tail = scheduler;
        this.omitNullValues = true;
    }

    public final void addBoolean(String str, boolean value) {
        add(str, String.valueOf(value));
    }

    /**
     * Links a plain holder after tail; with omitNullValues set, a null value from here is left out
     * of toString.
     */
    public final void append(Object value, String label) {
        ValueHolder holder = new ValueHolder(2, false);
        ((ValueHolder) this.tail).next = holder;
        this.tail = holder;
        holder.value = value;
        holder.name = label;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                return super.toString();
            case 1:
                boolean omitNulls = this.omitNullValues;
                StringBuilder sb = new StringBuilder(32);
                sb.append((String) this.name);
                sb.append('{');
                ValueHolder holder = (ValueHolder) ((ValueHolder) this.head).next;
                String str = "";
                while (holder != null) {
                    Object obj = holder.value;
                    boolean unconditional = holder instanceof UnconditionalValueHolder;
                    // Holders from add are printed whatever their value; other holders are printed
                    // when their value is non-null or when nulls are not omitted.
                    if (unconditional || obj != null || !omitNulls) {
                        // The separator is empty before the first printed entry and ", "
                        // afterwards, so a skipped entry adds no comma.
                        sb.append(str);
                        String label = (String) holder.name;
                        if (label != null) {
                            sb.append(label);
                            sb.append('=');
                        }
                        // For example, an int array {1, 2} is wrapped in an Object array,
                        // deepToString gives [[1, 2]], and cutting the outer brackets prints [1,
                        // 2].
                        if (obj == null || !obj.getClass().isArray()) {
                            sb.append(obj);
                        } else {
                            // Strips the brackets added around the wrapping array
                            String strDeepToString = Arrays.deepToString(new Object[]{obj});
                            sb.append((CharSequence) strDeepToString, 1, strDeepToString.length() - 1);
                        }
                        str = ", ";
                    }
                    holder = (ValueHolder) holder.next;
                }
                sb.append('}');
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public final void addLong(String str, long value) {
        add(str, String.valueOf(value));
    }

    public ToStringBuilder(String str) {
        this.kind = 1;
        // The shared sentinel is never printed, because toString starts at head.next.
        this.tail = this.head = new ValueHolder(2, false);
        this.omitNullValues = false;
        this.name = str;
    }

    /**
     * Links an UnconditionalValueHolder, so the entry prints even when its string value is null.
     */
    public final void add(String str, String str2) {
        ValueHolder holder = new UnconditionalValueHolder(2, false);
        ((ValueHolder) this.tail).next = holder;
        this.tail = holder;
        holder.value = str2;
        holder.name = str;
    }

    public ToStringBuilder() {
        this.kind = 2;
        this.name = new Object();
        this.head = new ArrayList();
        this.tail = new ArrayList();
        this.omitNullValues = true;
    }
}
