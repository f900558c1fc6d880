/*
 * Wraps a continuation for dispatch and exposes its state slot to atomic updates without locking.
 */
package dispatch;

import coroutine.ExecutionContext;
import coroutine.Resumable;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A continuation as an interceptor dispatches it. Its state, read and set through STATE_UPDATER,
 * holds the call's cancellable child, or Symbols.CLAIMED while another thread holds it.
 */
public final class DispatchedCall implements Resumable {
    /**
     * The updater finds the field by name and requires it to be volatile. Renaming or retyping
     * state makes class initialisation fail.
     */
    public static final AtomicReferenceFieldUpdater<DispatchedCall, Object> STATE_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedCall.class, Object.class, "state");

    public final Resumable continuation;
    private volatile Object state;

    public DispatchedCall(Resumable continuation) {
        this.continuation = continuation;
    }

    @Override
    public ExecutionContext getContext() {
        // Delegates to the wrapped continuation, so dispatch does not change the context that is
        // seen.
        return continuation.getContext();
    }
}
