// Stand-in for the Flutter embedding (io.flutter.plugin.common.BinaryMessenger; not served): the
// messenger between Dart and the host, without byte encoding. The host plays Dart's side: send()
// delivers a method call to the handler registered for its channel and collects the answers given
// through the Result, at once or later; calls the app makes towards Dart are kept in toDart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<String> toDart = new ArrayList<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Returns the list the call's answers are added to: the value, "notImplemented" or "error code message details". */
    public List<Object> send(String channel, String method, Object arguments) {
        List<Object> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) {
                answers.add(value);
            }

            public void error(String code, String message, Object details) {
                answers.add("error " + code + " " + message + " " + details);
            }

            public void notImplemented() {
                answers.add("notImplemented");
            }
        };
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), result);
        return answers;
    }

    void invokeMethod(String channel, MethodCall call) {
        toDart.add(channel + " " + call.method + " " + call.arguments);
    }
}
