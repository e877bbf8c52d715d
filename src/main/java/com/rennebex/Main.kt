package com.rennebex

// JNI entry points into the native engine; each call is exposed as a static method on Main.
open class Main {
  companion object {
    /**
     * Calling any of these before the native library is loaded throws UnsatisfiedLinkError.
     */
    @JvmStatic external fun load(target: Any, width: Int, height: Int, root_path: String);
    @JvmStatic external fun preInit(target: Any);
    @JvmStatic external fun windowSize(width: Int, height: Int);
    @JvmStatic external fun hasFlutter(flag: Boolean)
    @JvmStatic external fun appEvent(type: Int)
    @JvmStatic external fun activityDestroyed()
    @JvmStatic external fun touchEvent(type: Int, trackNum: Int, posX: Int, posY: Int);
    @JvmStatic external fun setSinglePlayer()
    /**
     * surface may be null.
     */
    @JvmStatic external fun livePreviewSurface(textureId: Long, surface: Any?)
  }
}
