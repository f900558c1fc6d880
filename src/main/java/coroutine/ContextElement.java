/*
 * Lets an element act as its own one-entry context, where get matches only its own key.
 */
package coroutine;

/**
 * An element of a context, and itself a context that holds just this element under its key.
 */
public interface ContextElement extends ExecutionContext {
    Object getKey();

    @Override
    default ContextElement get(Object key) {
        // getKey must not return null, because equals is called on its result.
        return getKey().equals(key) ? this : null;
    }
}
