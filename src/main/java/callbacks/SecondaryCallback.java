package callbacks;

/**
 * Held by SessionManager; nothing calls it.
 */
public interface SecondaryCallback {
}
