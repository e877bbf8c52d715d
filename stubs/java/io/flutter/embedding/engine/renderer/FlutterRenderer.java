// Stand-in for the Flutter embedding (not served by Maven Central): keeps the semantics switch and
// hands out surface producers, each with its own id and a Surface over a SurfaceTexture. As in
// Flutter, a producer's surface is cleaned up when memory is trimmed and made anew on resume, and
// its callback hears both.
package io.flutter.embedding.engine.renderer;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import io.flutter.view.TextureRegistry;

import java.util.ArrayList;
import java.util.List;

public class FlutterRenderer implements TextureRegistry {
    public boolean semanticsEnabled = true;
    private long nextId;
    private final List<Producer> producers = new ArrayList<>();

    public void setSemanticsEnabled(boolean enabled) {
        // Only records the flag; Flutter's renderer passes it on to the engine.
        semanticsEnabled = enabled;
    }

    @Override
    public SurfaceProducer createSurfaceProducer() {
        // Every producer here is backed by a SurfaceTexture; Flutter may back one with an
        // ImageReader instead, depending on the Android version.
        Producer producer = new Producer(nextId++);
        producers.add(producer);
        return producer;
    }

    public void onTrimMemory(int level) {
        for (Producer producer : new ArrayList<>(producers)) {
            if (producer.surface == null) continue;
            if (producer.callback != null) producer.callback.onSurfaceCleanup();
            producer.releaseSurface();
        }
    }

    public void restoreSurfaces() {
        for (Producer producer : new ArrayList<>(producers)) {
            if (producer.surface != null) continue;
            producer.makeSurface();
            if (producer.callback != null) producer.callback.onSurfaceAvailable();
        }
    }

    private final class Producer implements SurfaceProducer {
        private final long id;
        private int width = 1;
        private int height = 1;
        private SurfaceTexture texture;
        private Surface surface;
        private Callback callback;

        Producer(long id) {
            this.id = id;
            makeSurface();
        }

        void makeSurface() {
            texture = new SurfaceTexture(false);
            texture.setDefaultBufferSize(width, height);
            surface = new Surface(texture);
        }

        void releaseSurface() {
            surface.release();
            texture.release();
            surface = null;
        }

        @Override
        public long id() {
            return id;
        }

        @Override
        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            if (texture != null) texture.setDefaultBufferSize(width, height);
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void release() {
            if (surface != null) releaseSurface();
            producers.remove(this);
        }
    }
}
