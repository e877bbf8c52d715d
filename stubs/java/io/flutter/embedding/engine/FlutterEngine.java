// Stand-in for the Flutter embedding (not served by Maven Central): an engine with no Dart VM; its
// messenger, renderer and accessibility channel are the stand-ins beside it.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.AccessibilityChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final AccessibilityChannel accessibilityChannel = new AccessibilityChannel();
    private final String[] shellArgs;

    public FlutterEngine(Context context, String[] shellArgs) {
        // Only keeps the arguments; Flutter's constructor loads the native engine and hands them
        // to it.
        this.shellArgs = shellArgs;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public AccessibilityChannel getAccessibilityChannel() {
        return accessibilityChannel;
    }

    /** The shell arguments the engine was started with. */
    public String[] getShellArgs() {
        return shellArgs;
    }
}
