/*
 * Describes a lambda by its class name and its arity.
 */
package runtime;

import java.util.Collections;

public final class LambdaRenderer {
    /**
     * A readable text for a lambda: its class, then its parameters, e.g. "a.Lambda (Object, Object) -> Object".
     */
    public static String render(FunctionWithArity lambda) {
        // An arity of zero gives empty parentheses, as in "x.L () -> Object"; a negative arity
        // makes nCopies throw.
        return lambda.getClass().getName() + " (" + String.join(", ", Collections.nCopies(lambda.getArity(), "Object")) + ") -> Object";
    }
}
