// Stand-in for the engine's reply to a method call: the Result that handlers get, which carries
// the reply back to the caller (here, into its fields).
package messaging;

import channel.Result;

public final class ReplyResult implements Result {
    public boolean implemented = true;
    public Object value;
    public String errorCode;
    public String errorMessage;

    @Override
    public void success(Object result) {
        // A later reply just overwrites the fields, while Flutter rejects a second reply.
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        errorMessage = message;
        value = details;
    }

    @Override
    public void notImplemented() {
        implemented = false;
    }
}
