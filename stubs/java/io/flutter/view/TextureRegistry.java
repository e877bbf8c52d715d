// Stand-in for the Flutter embedding (not served by Maven Central): textures that native code draws
// into and Flutter shows.
package io.flutter.view;

import android.view.Surface;

/**
 * Only surface producers here; Flutter's registry also makes SurfaceTexture and image textures.
 */
public interface TextureRegistry {
    SurfaceProducer createSurfaceProducer();

    interface SurfaceProducer {
        interface Callback {
            void onSurfaceAvailable();

            void onSurfaceCleanup();
        }

        long id();

        void setSize(int width, int height);

        Surface getSurface();

        void setCallback(Callback callback);

        void release();
    }
}
