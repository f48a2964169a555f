/*
 * Stand-in for the install-attribution SDK's entry point (outside code that can't be had): a is the
 * manager MyApplication initialises once (b says it is done); a(listener) is getInstall.
 */
package c.c.a;

import a.a.d_2;

public class a_2 {

    public static d_2 a;

    public static boolean b;

    /** getInstall: the listener gets the channel code and bind data; nothing before init. */
    public static void a(c.c.a.f.a_2 listener) {
        d_2 manager = a;
        if (manager != null) {
            manager.getInstall(listener);
        }
    }
}
