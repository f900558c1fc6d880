/*
 * Builds an ordered map from varargs pairs through MapUtils.
 */
package maps;

import collections.MapUtils;

import java.util.Map;

import tuple.Pair;

/**
 * MapUtils.fromPairs under the name MainActivity uses.
 */
public final class MapFactory {
    public static Map of(Pair... pairs) {
        return MapUtils.fromPairs(pairs);
    }
}
