/*
 * Exercises the continuation base classes through bare subclasses whose completions are lambdas
 * returning a context. The tests cover releasing an intercepted continuation, the printed form of
 * a lambda continuation, and a restricted continuation that accepts only EmptyContext. getContext
 * is checked to give the completion's context.
 */
package continuations;

import cancel.CancellableCall;

import coroutine.EmptyContext;
import coroutine.Interceptor;
import coroutine.Resumable;

import dispatch.DispatchedCall;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class ContinuationsTest {
    static class Step extends ContinuationBase {
        Step(Resumable completion) {
            super(completion);
        }
    }

    static class Add extends LambdaContinuation {
        Add(Resumable completion) {
            // Arity 2, which toString renders as two Object parameters.
            super(2, completion);
        }
    }

    static class Restricted extends RestrictedContinuation {
        Restricted(Resumable completion) {
            super(completion);
        }
    }

    @Test
    public void releaseInterceptedDetachesTheDispatchedCallsChild() {
        // The README's example.
        Interceptor interceptor = new Interceptor() {};
        // The Interceptor itself serves as the completion's context.
        Step step = new Step(() -> interceptor);
        CancellableCall child = new CancellableCall("parent job");
        DispatchedCall dispatched = new DispatchedCall(step);
        // The dispatched call's state is set through its field updater to a CancellableCall, so
        // release has a child to detach.
        DispatchedCall.STATE_UPDATER.set(dispatched, child);
        step.intercepted = dispatched;
        // Release must clear the child's parent link and leave the released marker in intercepted.
        step.releaseIntercepted();

        assertSame(interceptor, step.getContext());
        assertNull(child.parent);
        assertSame(ReleasedContinuation.INSTANCE, step.intercepted);
    }

    @Test
    public void releaseWithoutInterceptionOnlyMarksTheContinuationReleased() {
        Step step = new Step(() -> EmptyContext.INSTANCE);
        // Nothing was intercepted, so release only stores the marker and has no dispatched call to
        // touch.
        step.releaseIntercepted();
        assertSame(ReleasedContinuation.INSTANCE, step.intercepted);
    }

    @Test
    public void aBareLambdaPrintsThroughLambdaRenderer() {
        // With a null completion, toString lists one Object per arity, so arity 2 gives (Object,
        // Object) -> Object. With a completion, it reads "Continuation at" and the class name.
        Add bare = new Add(null);
        assertEquals(2, bare.getArity());
        assertEquals(Add.class.getName() + " (Object, Object) -> Object", bare.toString());
        assertEquals("Continuation at " + Add.class.getName(), new Add(() -> EmptyContext.INSTANCE).toString());
    }

    @Test
    public void restrictedContinuationAcceptsOnlyEmptyContextCompletions() {
        assertSame(EmptyContext.INSTANCE, new Restricted(() -> EmptyContext.INSTANCE).getContext());
        Interceptor interceptor = new Interceptor() {};
        // The check runs in the constructor, so building one over an Interceptor context throws.
        assertThrows(IllegalArgumentException.class, () -> new Restricted(() -> interceptor));
    }
}
