/*
 * Holds sentinel objects that are compared by identity.
 */
package dispatch;

public final class Symbols {
    /**
     * The state of a DispatchedCall that another thread has claimed.
     */
    public static final Object CLAIMED = new Object();
}
