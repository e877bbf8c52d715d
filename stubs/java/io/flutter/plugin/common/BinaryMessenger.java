// Stand-in for the Flutter embedding (not served by Maven Central): carries method calls between
// the channels and the host's part, without encoding them.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface TaskQueue {
    }

    default TaskQueue makeBackgroundTaskQueue() {
        return new TaskQueue() {
        };
    }

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
