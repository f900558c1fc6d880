/*
 * Provides the single key for interceptors, compared by identity.
 */
package coroutine;

public final class InterceptorKey {
    public static final InterceptorKey INSTANCE = new InterceptorKey();
}
