/*
 * Closes a resource on a failure path; a null resource is a no-op.
 */
package closing;

/**
 * Closes a resource after a failure without hiding that failure: an error from close is added to
 * it as suppressed.
 */
public class Closeables {
    public static void closeFinally(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            // With no cause the close error is dropped, so closeFinally never throws.
            if (cause != null) {
                cause.addSuppressed(closeError);
            }
        }
    }
}
