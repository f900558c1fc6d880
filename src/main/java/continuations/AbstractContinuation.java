/*
 * Provides the base for suspending-code continuations and links each one to the completion it
 * reports to.
 */
package continuations;

import coroutine.Resumable;

/**
 * The base of compiled suspending code: the continuation to resume when this one completes.
 */
public abstract class AbstractContinuation implements Resumable {
    /**
     * Set once at construction; following completion links leads from a continuation back through
     * its callers.
     */
    public final Resumable completion;

    public AbstractContinuation(Resumable completion) {
        this.completion = completion;
    }

    /**
     * Releases what interception of this continuation holds; nothing by default.
     */
    public void releaseIntercepted() {
    }

    @Override
    public String toString() {
        return "Continuation at " + getClass().getName();
    }
}
