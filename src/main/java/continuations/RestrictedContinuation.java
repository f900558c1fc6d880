/*
 * Continuation whose context is fixed to EmptyContext. Construction rejects any non-null
 * completion whose context differs.
 */
package continuations;

import coroutine.EmptyContext;
import coroutine.ExecutionContext;
import coroutine.Resumable;

public abstract class RestrictedContinuation extends AbstractContinuation {
    public RestrictedContinuation(Resumable completion) {
        super(completion);
        // A null completion passes the check, so only completions that carry a context can trigger
        // it.
        if (completion != null && completion.getContext() != EmptyContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final ExecutionContext getContext() {
        return EmptyContext.INSTANCE;
    }
}
