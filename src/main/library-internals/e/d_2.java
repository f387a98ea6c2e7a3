/*
 * Holds one shared static w0.v_2 built around b5.a_2(15).
 */
package e;

import w0.v_2;

public abstract class d_2 {
    public static final v_2 a = new v_2(new b5.a_2(15));
}
