/*
 * Provides the context with no elements, so every lookup misses.
 */
package coroutine;

/**
 * The context that holds nothing.
 */
public final class EmptyContext implements ExecutionContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public ContextElement get(Object key) {
        return null;
    }
}
