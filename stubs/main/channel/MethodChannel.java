// Stand-in for the Flutter method channel: a name on a messenger, where a handler is set.
package channel;

import messaging.Messenger;

public final class MethodChannel {
    public final Messenger messenger;
    public final String name;

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * The handler is stored bare, so its exceptions reach the sender, unlike Flutter, which
     * replies with an error.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
