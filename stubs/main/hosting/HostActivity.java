// Stand-in for the Flutter engine's activity (the engine can't be had here): like the engine's
// activity, it hands its messenger to the engine-configure hook while it is created.
package hosting;

import android.app.Activity;
import android.os.Bundle;

import messaging.Messenger;

public class HostActivity extends Activity {
    public final Messenger messenger = new Messenger();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The hook gets the messenger, not Flutter's engine, and registers no plugins by default,
        // unlike Flutter's.
        configureEngine(messenger);
    }

    /** The engine-configure hook: subclasses register their channels here. */
    public void configureEngine(Messenger messenger) {
    }
}
