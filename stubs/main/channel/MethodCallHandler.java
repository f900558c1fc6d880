// Stand-in for the Flutter method channel's handler type.
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
}
