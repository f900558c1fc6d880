/*
 * Continuation base for suspend lambdas that records the lambda's parameter count and prints
 * unbound instances as lambdas.
 */
package continuations;

import coroutine.Resumable;

import runtime.FunctionWithArity;
import runtime.LambdaRenderer;

public abstract class LambdaContinuation extends ContinuationBase implements FunctionWithArity {
    public final int arity;

    public LambdaContinuation(int arity, Resumable completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final String toString() {
        // An instance with a completion prints as a continuation, and one without a completion is
        // rendered by LambdaRenderer.
        if (this.completion != null) {
            return super.toString();
        }
        return LambdaRenderer.render(this);
    }
}
