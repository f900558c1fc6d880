/*
 * Provides one shared marker continuation that has no context.
 */
package continuations;

import coroutine.ExecutionContext;
import coroutine.Resumable;

/**
 * Marks a continuation whose interception has been released.
 */
public final class ReleasedContinuation implements Resumable {
    public static final ReleasedContinuation INSTANCE = new ReleasedContinuation();

    @Override
    public ExecutionContext getContext() {
        // Any read of its context fails, which exposes use of a continuation after its
        // interception was released.
        throw new IllegalStateException("This continuation is already complete");
    }
}
