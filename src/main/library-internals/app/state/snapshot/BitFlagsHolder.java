/*
 * Keeps an atomic int of flag bits for a record holder, with a lock-free bit test and a
 * compare-and-set loop that adds bits.
 */
package app.state.snapshot;

import java.util.concurrent.atomic.AtomicInteger;

import internal.AtomicBits;

public abstract class BitFlagsHolder implements RecordHolder {
    public final AtomicBits flags = new AtomicBits(0);

    public final boolean hasFlags(int bits) {
        return (this.flags.get() & bits) != 0;
    }

    // Sets the bits atomically unless they are already set.
    public final void addFlags(int bits) {
        AtomicInteger flags;
        int anInt;
        do {
            flags = this.flags;
            anInt = flags.get();
            // Returns as soon as any requested bit is already present, so current 0b0010 with bits
            // 0b0110 adds nothing; a failed compareAndSet rereads the value and tries again.
            if ((anInt & bits) != 0) {
                return;
            }
        } while (!flags.compareAndSet(anInt, anInt | bits));
    }
}
