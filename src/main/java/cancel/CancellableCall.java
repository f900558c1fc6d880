/*
 * Holds a cancellable call's link to its parent. detach clears the link, and the field is volatile
 * so other threads see the cleared value.
 */
package cancel;

/**
 * A call that its parent can cancel, until it is detached from that parent.
 */
public final class CancellableCall {
    public volatile Object parent;

    public CancellableCall(Object parent) {
        this.parent = parent;
    }

    public void detach() {
        parent = null;
    }
}
