/*
 * Base for continuations that carry an execution context and cache the continuation produced by
 * their interceptor. releaseIntercepted waits until the intercepted call's state is no longer
 * claimed, detaches any cancellable call stored there, and then marks the slot with the
 * ReleasedContinuation sentinel.
 */
package continuations;

import cancel.CancellableCall;

import coroutine.ContextElement;
import coroutine.ExecutionContext;
import coroutine.Interceptor;
import coroutine.InterceptorKey;
import coroutine.Resumable;

import dispatch.DispatchedCall;
import dispatch.Symbols;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import runtime.Checks;

public abstract class ContinuationBase extends AbstractContinuation {
    public transient Resumable intercepted;
    /**
     * Null when the continuation was built from a null completion, and in that case getContext
     * fails its not-null check.
     */
    public final ExecutionContext _context;

    public ContinuationBase(Resumable completion, ExecutionContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public ExecutionContext getContext() {
        ExecutionContext context = this._context;
        Checks.checkNotNull(context);
        return context;
    }

    @Override
    public void releaseIntercepted() {
        Resumable interceptedContinuation = this.intercepted;
        // Nothing is detached when no interception happened or when the continuation intercepted
        // to itself.
        if (interceptedContinuation != null && interceptedContinuation != this) {
            ContextElement element = getContext().get(InterceptorKey.INSTANCE);
            Checks.checkNotNull(element);
            Interceptor interceptor = (Interceptor) element;
            // Assumes the intercepted continuation is a DispatchedCall; any other type fails this
            // cast.
            DispatchedCall dispatchedCall = (DispatchedCall) interceptedContinuation;
            AtomicReferenceFieldUpdater updater = DispatchedCall.STATE_UPDATER;
            // Spin until the slot is no longer claimed by another thread.
            while (updater.get(dispatchedCall) == Symbols.CLAIMED) {
            }
            // Read again after the spin, so it holds the settled state and not the claim marker.
            Object state = updater.get(dispatchedCall);
            CancellableCall cancellableCall = state instanceof CancellableCall ? (CancellableCall) state : null;
            if (cancellableCall != null) {
                cancellableCall.detach();
            }
        }
        // Always stores the sentinel, even when there was nothing to detach.
        this.intercepted = ReleasedContinuation.INSTANCE;
    }

    public ContinuationBase(Resumable completion) {
        // Inherits the completion's context, so a null completion produces a null context.
        this(completion, completion != null ? completion.getContext() : null);
    }
}
