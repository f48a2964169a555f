/*
 * Immutable two-value tuple with null-tolerant value equality and a matching hash.
 */
package app.channel;

/**
 * pair
 */
public final class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    /**
     * Equal only to a Pair of the exact same runtime class whose two components are each equal or
     * each null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        Pair<?, ?> p = (Pair<?, ?>) o;
        if (first == null) {
            if (p.first != null) {
                return false;
            }
        } else if (!first.equals(p.first)) {
            return false;
        }
        if (second == null) {
            if (p.second != null) {
                return false;
            }
        } else if (!second.equals(p.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The same 31-based mix as a two-element list hash, so a (null, null) pair gives 31*31 + 0
        // = 961.
        int hash = 31 + ((first == null) ? 0 : first.hashCode());
        hash = 31 * hash + ((second == null) ? 0 : second.hashCode());
        return hash;
    }
}
