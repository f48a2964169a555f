/*
 * Stand-in for the analytics SDK's settings (outside code that can't be had): e switches its log
 * output on or off.
 */
package c.j.a;

public class a_2 {

    public static boolean e = true;
}
