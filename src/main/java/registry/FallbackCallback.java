package registry;

/**
 * Held by SessionManager; nothing calls it.
 */
public interface FallbackCallback {
}
