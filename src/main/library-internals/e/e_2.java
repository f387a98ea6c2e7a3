/*
 * A subclass of g.c_2 that only wraps one a_2 holder in a final field.
 */
package e;

public final class e_2 extends g.c_2 {
    public final a_2 a;

    public e_2(a_2 holder) {
        this.a = holder;
    }
}
