/*
 * Turns an array of pairs into a map that keeps insertion order.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuple.Pair;

public final class MapUtils {
    /**
     * Builds a map from the pairs in their order; a later pair with the same key wins.
     */
    public static Map fromPairs(Pair[] pairs) {
        // A capacity of twice the pair count keeps the default load factor from forcing a resize
        // while the map fills. A null array throws here.
        Map map = new LinkedHashMap(pairs.length * 2);
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
