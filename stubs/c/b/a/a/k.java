/*
 * Stand-in for the utility library's internals that CoreUtils calls (outside code that can't be
 * had): a null-safe equals.
 */
package c.b.a.a;

public final class k {

    /** True when both are null or a equals b. */
    public static boolean a(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
