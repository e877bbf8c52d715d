// Stand-in for the Flutter embedding (not served by Maven Central): the surface Flutter draws on.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    /**
     * renderTransparently is ignored here; Flutter uses it to make the surface translucent.
     */
    public FlutterSurfaceView(Context context, boolean renderTransparently) {
        super(context);
    }
}
