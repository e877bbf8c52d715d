// Stand-in for the device's EGL under Robolectric (see EGLContext beside it): the EGL10 calls the
// app makes, with "no" objects that need no native code.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Declares only part of the platform's EGL10: constants such as EGL_DEFAULT_DISPLAY are kept, but
 * methods like eglQueryString, eglGetCurrentContext or eglWaitGL are absent.
 */
public interface EGL10 extends EGL {
    int EGL_SUCCESS = 0x3000;
    int EGL_NOT_INITIALIZED = 0x3001;
    Object EGL_DEFAULT_DISPLAY = null;
    EGLContext EGL_NO_CONTEXT = new EGLContext() {
        @Override
        public GL getGL() {
            return null;
        }
    };
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {
    };
    EGLSurface EGL_NO_SURFACE = new EGLSurface() {
    };

    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);

    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList);

    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList);

    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList);

    boolean eglDestroyContext(EGLDisplay display, EGLContext context);

    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);

    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    int eglGetError();

    boolean eglInitialize(EGLDisplay display, int[] majorMinor);

    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);

    boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);

    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);

    boolean eglTerminate(EGLDisplay display);
}
