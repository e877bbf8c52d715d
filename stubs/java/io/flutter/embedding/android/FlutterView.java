// Stand-in for the Flutter embedding (not served by Maven Central): the view that shows an engine's
// UI through its surface.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine flutterEngine;

    public FlutterView(Context context, FlutterSurfaceView flutterSurfaceView) {
        super(context);
        addView(flutterSurfaceView);
    }

    /**
     * Only stores the engine; Flutter's view also hooks up rendering, input and accessibility to
     * it.
     */
    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public void detachFromFlutterEngine() {
        flutterEngine = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }
}
