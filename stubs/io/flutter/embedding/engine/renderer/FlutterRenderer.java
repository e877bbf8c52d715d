// Stand-in for the Flutter embedding (not served by Maven Central): keeps the semantics switch and
// hands out surface producers, each with its own id and a Surface over a SurfaceTexture.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

public class FlutterRenderer implements TextureRegistry {
    public boolean semanticsEnabled = true;
    private long nextId;

    public void setSemanticsEnabled(boolean enabled) {
        semanticsEnabled = enabled;
    }

    @Override
    public SurfaceProducer createSurfaceProducer() {
        final long id = nextId++;
        final SurfaceTexture texture = new SurfaceTexture(false);
        final Surface surface = new Surface(texture);
        return new SurfaceProducer() {
            @Override
            public long id() {
                return id;
            }

            @Override
            public void setSize(int width, int height) {
                texture.setDefaultBufferSize(width, height);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }

            @Override
            public void setCallback(Callback callback) {
            }

            @Override
            public void release() {
                surface.release();
                texture.release();
            }
        };
    }
}
