/*
 * Robolectric shadow that replaces Main's static methods in tests: each call appends one line
 * naming the method and its numbers to the shared calls list, so a test can read what reached the
 * engine and in what order. load keeps only the size and drops target and rootPath, and
 * livePreviewSurface keeps only whether a surface was given.
 */
package com.rennebex;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The native engine's part in tests: records each call that reaches it. */
@Implements(Main.class)
public class ShadowMain {
    /**
     * Static and shared by every test that uses this shadow; nothing in this class clears it, so
     * entries pile up until someone else does.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void load(Object target, int width, int height, String rootPath) {
        calls.add("load " + width + "x" + height);
    }

    @Implementation
    protected static void windowSize(int width, int height) {
        calls.add("windowSize " + width + "x" + height);
    }

    @Implementation
    protected static void appEvent(int type) {
        calls.add("appEvent " + type);
    }

    @Implementation
    protected static void touchEvent(int type, int trackNum, int posX, int posY) {
        calls.add("touchEvent " + type + " " + trackNum + " " + posX + "," + posY);
    }

    @Implementation
    protected static void livePreviewSurface(long textureId, Object surface) {
        calls.add("livePreviewSurface " + textureId + " " + (surface != null));
    }
}
