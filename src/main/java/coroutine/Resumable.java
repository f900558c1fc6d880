/*
 * Declares a continuation by the context it runs in.
 */
package coroutine;

public interface Resumable {
    ExecutionContext getContext();
}
