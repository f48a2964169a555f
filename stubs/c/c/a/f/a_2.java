/*
 * Stand-in for the install-attribution SDK's getInstall adapter (outside code): b(appData) receives
 * the install data on the main thread.
 */
package c.c.a.f;

public abstract class a_2 {

    public abstract void b(c.c.a.g.a_2 appData);
}
