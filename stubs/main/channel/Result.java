// Stand-in for the Flutter method channel's result type.
package channel;

public interface Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
