// Stub, small working replacement: the in-memory response cache of retrofit2.SmartCallFactory.
package retrofit2.smartcache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stub (small working replacement): the response cache of retrofit2.SmartCallFactory, in memory,
 * keyed by the request URL as the factory keys it.
 */
public class CachingSystem {

    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    public void addInCache(String key, byte[] data) {
        // a body the converters could not write is not cached
        if (data != null) {
            cache.put(key, data);
        }
    }

    public byte[] getFromCache(String key) {
        return cache.get(key);
    }
}
