/*
 * Throws NullPointerException for null values, and compares values that may be null.
 */
package runtime;

import java.util.Objects;

/**
 * Null and equality checks used by the compiled code.
 */
public final class Checks {
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            // The message names the parameter, so the failing argument shows in the stack trace.
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // Two nulls are equal; otherwise first.equals decides.
        return Objects.equals(first, second);
    }
}
