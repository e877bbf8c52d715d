// Stand-in for the Flutter embedding (not served by Maven Central). There is no Dart here: the
// host's part (a test, the README's start) calls a registered channel by name with arguments
// through call(...), and each invokeMethod toward Dart is recorded in sent.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    /** Each call toward Dart, as "channel.method". */
    public final List<String> sent = new ArrayList<>();
    public final List<Object> sentArguments = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        sent.add(channel + "." + call.method);
        sentArguments.add(call.arguments);
    }

    /** The channels that have a handler, in the order they were registered. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Calls a method on a channel as Dart does; the reply fills in when the handler answers. */
    public Reply call(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // With no handler this throws; in Flutter the Dart caller gets a MissingPluginException
        // instead.
        if (handler == null) throw new IllegalStateException("no handler on " + channel);
        Reply reply = new Reply();
        // The handler runs at once on the calling thread, where Flutter runs it on the platform
        // thread.
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** What a handler answered: nothing yet, success, error or notImplemented. */
    public static final class Reply implements MethodChannel.Result {
        public String status = "pending";
        public Object value;
        public String errorCode;

        @Override
        public void success(Object result) {
            status = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            status = "error";
            this.errorCode = errorCode;
            value = errorMessage;
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
        }

        @Override
        public String toString() {
            return status + (value != null || "success".equals(status) ? " " + value : "");
        }
    }
}
