// Stand-in for the Flutter embedding (io.flutter.plugin.common.MethodCall; not served): a method
// name with its arguments (a Map for named arguments).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : ((Map<String, T>) arguments).get(key);
    }
}
