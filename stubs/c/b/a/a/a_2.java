/*
 * Stand-in for the utility library's internals that CoreUtils calls (outside code that can't be
 * had): the task CoreUtils.setApplication runs once in the background, which looks up the
 * ActivityThread ahead of its first use.
 */
package c.b.a.a;

public final class a_2 implements Runnable {

    @Override
    public void run() {
        j.g.b();
    }
}
