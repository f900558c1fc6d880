/*
 * Names a Pair by key and value; it adds no behaviour.
 */
package tuples;

import tuple.Pair;

/**
 * The same pair as tuple.Pair, under the name MainActivity uses.
 */
public final class KeyValue extends Pair {
    public KeyValue(Object key, Object value) {
        super(key, value);
    }
}
