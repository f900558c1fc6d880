/*
 * Fixes the key for interceptor elements, so a context lookup by InterceptorKey.INSTANCE finds
 * one.
 */
package coroutine;

/**
 * The element that intercepts continuations, held under InterceptorKey.INSTANCE.
 */
public interface Interceptor extends ContextElement {
    @Override
    default Object getKey() {
        return InterceptorKey.INSTANCE;
    }
}
