package runtime;

public final class ReflectionHolder {
    public static final LambdaRenderer factory = new LambdaRenderer();
}
