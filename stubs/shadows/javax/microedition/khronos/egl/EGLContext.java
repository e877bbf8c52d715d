// Stand-in for the device's EGL under Robolectric, which can't load the platform's (its natives are
// not there, and javax classes are never instrumented). On the test class path this comes before
// android-all's. This machine has no GPU: every EGL call fails, as it does without a driver.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

public abstract class EGLContext {
    /**
     * Unlike the platform's EGL, every call fails here: boolean calls give false, object calls
     * give null, and eglGetError always reports EGL_NOT_INITIALIZED.
     */
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglGetError")) return EGL10.EGL_NOT_INITIALIZED;
                if (method.getName().equals("eglGetDisplay")) return EGL10.EGL_NO_DISPLAY;
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract javax.microedition.khronos.opengles.GL getGL();
}
