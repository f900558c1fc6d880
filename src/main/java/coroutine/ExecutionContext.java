/*
 * Defines how context elements are looked up by key.
 */
package coroutine;

public interface ExecutionContext {
    /**
     * The element held under key, or null.
     */
    ContextElement get(Object key);
}
