// Stand-in for the Flutter embedding (not served by Maven Central): holds the accessibility handler.
package io.flutter.embedding.engine.systemchannels;

public class AccessibilityChannel {
    /**
     * Empty here; Flutter's handler declares callbacks such as announce, tap and tooltip.
     */
    public interface AccessibilityMessageHandler {
    }

    public AccessibilityMessageHandler handler;

    public void setAccessibilityMessageHandler(AccessibilityMessageHandler handler) {
        this.handler = handler;
    }
}
