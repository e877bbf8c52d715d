/*
 * Hosts a transparent Flutter UI on top of a native game surface and connects the two. onCreate
 * loads the native library and sets up Sentry, then adds a FlutterView at Z 2 and registers the
 * method channels. When Flutter calls "startGame", a SurfaceView is added beneath it at Z 1, and
 * its holder callbacks build the EGL context and window surface and notify the native side through
 * Main. makeCurrent, swapBuffers and unMakeCurrent share surface state guarded by eglLock, and a
 * broken or missing surface is rebuilt on demand. A saved aspect ratio sizes the surface with
 * black bars, and audio routing state is pushed to Flutter on the "voice/audio" channel.
 */
package com.calledor.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.content.FileProvider

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.oaid.AdjustOaid
import com.adjust.sdk.oaid.OnOaidReadListener
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.calledor.core.keyboard.CmdDatabase
import com.rennebex.Main

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.plugin.common.MethodChannel
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Message
import io.sentry.protocol.User

import java.io.File

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface
import javax.microedition.khronos.opengles.GL10
import javax.microedition.khronos.opengles.GL11

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

public open class MainActivity : FlutterActivity() {
    /**
     * Returns the app's external files directory with a trailing slash. It returns "" when
     * external storage is not mounted or when any step throws, so callers receive an empty path
     * rather than an exception.
     */
    public fun GetGameBaseDirectory(): String {
        var basedir: String = ""

        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return basedir

        try {
            val dir: File = getExternalFilesDir(null)!!
            val rootdir: String = dir.absolutePath

            // Stores the part of the path before "/Android", so
            // "/storage/emulated/0/Android/data/x/files" gives "/storage/emulated/0". If the path
            // has no "/Android", indexOf returns -1 and substring throws, and the catch returns ""
            // because basedir has not been assigned yet.
            baseDirectoryRoot = rootdir.substring(0, rootdir.indexOf("/Android"))

            val path = dir.absolutePath
            basedir = "$path/"
        } catch (e: Exception) {
            return basedir
        }

        return basedir
    }

    /**
     * initEGL requests these channel sizes and also uses them as the targets when scoring
     * candidate configs: RGBA 8888, 16-bit depth and no stencil.
     */
    protected var redSize: Int = 8
    protected var greenSize: Int = 8
    protected var blueSize: Int = 8
    protected var alphaSize: Int = 8
    protected var depthSize: Int = 16
    protected var stencilSize: Int = 0

    /**
     * Key/value EGL attribute list that must end with EGL_NONE. initEGL appends its own pairs to
     * it and keeps the extended array. Any pairs present beforehand also act as a bitmask filter
     * on the candidate configs.
     */
    protected var configAttrs: IntArray? = null
    protected var contextAttrs: IntArray? = null

    public var egl: EGL10? = null
    protected var eglContext: EGLContext? = null
    protected var  eglDisplay: EGLDisplay? = null
    protected var  eglSurface: EGLSurface? = null
    protected var      eglConfig: EGLConfig? = null
    public var gl: GL11? = null

    /**
     * Guards eglSurface and eglSurfaceBroken while a surface is created, destroyed or flagged.
     * makeCurrent, onEGLSurfaceError, destroyEGLSurface and createEGLSurface all use it.
     */
    private val eglLock = Any()

    /**
     * True from InitEGLAndGLES2 until surfaceDestroyed. It is volatile because rendering threads
     * read it, and recreateLostEGLSurface refuses to rebuild a surface while it is false.
     */
    @Volatile
    private var viewIsActive = false
    private var ranInit = false

    /**
     * Set only when EGL reports a lost context, and nothing in this class clears it. From then on
     * makeCurrent fails and eglState reports the lost-context code.
     */
    @Volatile
    private var eglContextLost = false

    /**
     * Marks the current eglSurface as failed so the next makeCurrent rebuilds it.
     * destroyEGLSurface and a successful createWindowSurface both clear it.
     */
    @Volatile
    private var eglSurfaceBroken = false

    private var baseDirectory: String? = null
    private var baseDirectoryRoot: String? = null

    /**
     * Becomes true once the GL vendor string has been read, which stops GetGLExtensions from
     * querying again.
     */
    private var HasGLExtensions: Boolean = false
    private var glVendor: String? = null
    public var glExtensions: String? = null
    public var glRenderer: String? = null
    public var glVersion: String? = null

    /**
     * Records that a Bluetooth SCO link was started on devices below API 31, so that
     * applyVoiceRoute and onDestroy stop it only once.
     */
    private var voiceScoStarted: Boolean = false
    /**
     * Display cutout insets in pixels, written by the insets listener. surfaceChanged subtracts
     * them from the window size before applying the aspect ratio.
     */
    private var safeLeft: Int = 0
    private var safeTop: Int = 0
    private var safeRight: Int = 0
    private var safeBottom: Int = 0

    /**
     * Size reported to the native side through Main.windowSize and Main.load. It is set by the
     * aspect-ratio math and overwritten with the real EGL surface size in createEGLSurface.
     */
    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0

    /**
     * When both are non-zero, surfaceCreated forces the holder's buffer to this size.
     */
    private var fixedWidth: Int = 0
    private var fixedHeight: Int = 0

    private var noFlutter: Boolean = false
    private var deviceInfoChannel: MethodChannel? = null
    private var gameChannel: MethodChannel? = null
    private var huaweiCommentChannel: HuaweiCommentChannel? = null
    private var keyboardHeightChannel: KeyboardHeightChannel? = null
    private var voiceDeviceCallback: AudioDeviceCallback? = null
    private var voiceAudioChannel: MethodChannel? = null
    /**
     * Set by Flutter through "setPreferHeadset". It decides whether a Bluetooth SCO headset is
     * used for voice and whether SCO device changes are watched.
     */
    private var voicePreferHeadset: Boolean = false
    /**
     * True only while this class has switched the audio mode to MODE_IN_COMMUNICATION. setCommMode
     * and onDestroy use it to restore MODE_NORMAL exactly once.
     */
    private var voiceCommModeSet: Boolean = false
    private var audioOutputCallback: AudioDeviceCallback? = null
    /**
     * Main-thread handler that receives the audio device callbacks and the delayed input-device
     * report. onDestroy clears all of its pending posts.
     */
    private val voiceMainHandler: Handler = Handler(Looper.getMainLooper())

    /// Set when the Flutter engine runs with Skia instead of Impeller.
    private var flutterUsesSkia: Boolean = false

    /// Native game surface view, created in startGame()
    private var cachedSurfaceView: SurfaceView? = null

    /// Cached surface holder, kept so the EGL surface can be recreated from it
    protected var cachedSurfaceHolder: SurfaceHolder? = null
    /**
     * Number of upcoming swapBuffers calls that report success without swapping. InitEGLAndGLES2
     * sets it to 1 after every surface (re)initialisation.
     */
    private var SwapBufferSkip: Int = 0
    private var aspectRatioChannel: MethodChannel? = null
    /**
     * Target width divided by height. A value of 0 or below, the default when nothing is saved,
     * keeps the window's native ratio.
     */
    private var customAspectRatio: Double = 0.0

    /**
     * Set to this in onCreate and handed to Main.load on the first surfaceChanged.
     */
    var Self: MainActivity? = null

    /// Adds --enable-impeller=false when the renderer gate asks for Skia
    /// and the launch intent does not set enable-impeller itself.
    override fun getFlutterShellArgs(): FlutterShellArgs {
        val shellArgs = super.getFlutterShellArgs()
        if (!intent.hasExtra("enable-impeller") && com.calledor.core.FlutterRendererGate.shouldUseSkia(this)) {
            shellArgs.add("--enable-impeller=false")
        }
        // Remember which renderer the final arguments select.
        val argsArray = shellArgs.toArray()
        // Checking the final argument array catches the flag whichever source added it. The result
        // is read in onCreate to set the "flutter.renderer" Sentry tag.
        flutterUsesSkia = argsArray.contains("--enable-impeller=false")
        return shellArgs
    }

    // Lifecycle event codes passed to Main.appEvent
    val APP_EVENT_PAUSE: Int = 8
    /**
     * surfaceChanged sends RESUME and surfaceDestroyed sends PAUSE to the native side.
     */
    val APP_EVENT_RESUME: Int = 9

    // -------------------------------------------------------------------------
    // Aspect Ratio Support Functions
    // -------------------------------------------------------------------------

    /**
     * Загружает сохранённый aspect ratio из SharedPreferences.
     * Вызывается автоматически при создании Activity.
     */
    private fun loadAspectRatio() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as 0, which means native ratio. The value is stored as a Float, so
        // it comes back rounded to float precision.
        customAspectRatio = prefs.getFloat(KEY_ASPECT_RATIO, 0f).toDouble()
        Log.d("AspectRatio", "Loaded aspect ratio: $customAspectRatio")
    }

    /**
     * Сохраняет aspect ratio в SharedPreferences.
     * Вызывается из Flutter через MethodChannel.
     */
    private fun saveAspectRatio(aspectRatio: Double) {
        val prefs: SharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        editor.putFloat(KEY_ASPECT_RATIO, aspectRatio.toFloat())
        editor.apply()
        // The in-memory value is updated after the write is queued, so later layout passes use the
        // new ratio at once.
        customAspectRatio = aspectRatio
        Log.d("AspectRatio", "Saved aspect ratio: $customAspectRatio")
    }

    /**
     * Применяет aspect ratio к размеру окна с сохранением пропорций.
     *
     * @param windowWidth Ширина окна
     * @param windowHeight Высота окна
     * @return Pair<ширина, высота> с учётом aspect ratio
     */
    private fun applyAspectRatio(windowWidth: Int, windowHeight: Int): Pair<Int, Int> {
        // Если кастомный aspect ratio не установлен или равен 0, используем нативный
        if (customAspectRatio <= 0 || customAspectRatio == -1.0) {
            Log.d(
                "AspectRatio",
                "Using native aspect ratio: ${windowWidth}x${windowHeight}"
            )
            return Pair(windowWidth, windowHeight)
        }

        val targetRatio: Double = customAspectRatio
        // Example: a 2400x1080 window has a ratio of 2.22. Against a 16:9 target (1.778) that is
        // wider, so pillarbox gives 1080 * 1.778 = 1920, that is 1920x1080. A 1080x2400 window
        // (0.45) is narrower, so letterbox gives 1080 / 1.778 = 607.5, truncated by toInt to
        // 1080x607.
        val currentRatio: Double = windowWidth.toDouble() / windowHeight.toDouble()

        Log.d(
            "AspectRatio",
            "Target ratio: $targetRatio, Current ratio: $currentRatio"
        )

        // Если текущий ratio больше целевого - добавляем черные полосы по бокам (pillarbox)
        // Иначе - добавляем черные полосы сверху/снизу (letterbox)
        val newWidth: Int
        val newHeight: Int

        if (currentRatio > targetRatio) {
            // Pillarbox: черные полосы по бокам
            newHeight = windowHeight
            newWidth = (windowHeight * targetRatio).toInt()
            Log.d(
                "AspectRatio",
                "Pillarbox mode: ${newWidth}x${newHeight} (черные полосы по бокам)"
            )
        } else {
            // Letterbox: черные полосы сверху/снизу
            newWidth = windowWidth
            newHeight = (windowWidth / targetRatio).toInt()
            Log.d(
                "AspectRatio",
                "Letterbox mode: ${newWidth}x${newHeight} (черные полосы сверху/снизу)"
            )
        }

        return Pair(newWidth, newHeight)
    }

    /**
     * Размещает SurfaceView как дочерний вид с центрированием, применяя aspect ratio.
     * Отличается от установки FIXED размера всего окна - SurfaceView занимает только
     * часть экрана внутри FrameLayout.
     *
     * @param surfaceView SurfaceView для размещения
     * @param windowWidth Ширина окна
     * @param windowHeight Высота окна
     */
    private fun applySurfaceViewAspectRatio(surfaceView: SurfaceView, windowWidth: Int, windowHeight: Int) {
        // Если кастомный aspect ratio не установлен, растягиваем SurfaceView на весь FrameLayout
        if (customAspectRatio <= 0 || customAspectRatio == -1.0) {
            // With no custom ratio the surface fills the whole root layout.
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.gravity = Gravity.CENTER
            surfaceView.layoutParams = layoutParams
            return
        }

        // Вычисляем размеры SurfaceView с учётом aspect ratio
        val (newWidth, newHeight) = applyAspectRatio(windowWidth, windowHeight)

        // An explicit pixel size centred in the FrameLayout leaves the rest of the root showing
        // the black background that startGame sets.
        val layoutParams = FrameLayout.LayoutParams(newWidth, newHeight)
        layoutParams.gravity = Gravity.CENTER // Центрируем по обеим осям
        surfaceView.layoutParams = layoutParams

        Log.d(
            "AspectRatio",
            "SurfaceView размещен: ${newWidth}x${newHeight} в ${windowWidth}x${windowHeight}"
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 228 is the request code used by installApk. Flutter gets "onApkInstalled" whatever
        // resultCode says, and the result goes no further.
        if (requestCode == 228 && deviceInfoChannel != null) {
            deviceInfoChannel?.invokeMethod("onApkInstalled", null)
            return
        }
        // The comment channel may consume the result. When its onActivityResult returns true, the
        // base class never sees it.
        huaweiCommentChannel?.let { if (it.onActivityResult(requestCode, resultCode)) return }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.d("AdjustBridge", "onNewIntent called: intent = $intent, data = ${intent.data}")
        // Replaces the activity's intent so that later getIntent calls see the new deep link and
        // not the launch intent.
        setIntent(intent)
        processAdjustDeeplinkIntent(intent)
    }

    override fun onDestroy() {
        keyboardHeightChannel?.dispose()
        unregisterVoiceDeviceCallback()
        audioOutputCallback?.let {
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).unregisterAudioDeviceCallback(it)
        }
        audioOutputCallback = null
        // Drops the delayed pushVoiceInputDevice post from applyVoiceRoute so that it cannot reach
        // Flutter after destruction.
        voiceMainHandler.removeCallbacksAndMessages(null)
        // Bluetooth SCO started by applyVoiceRoute below API 31 is stopped with the activity.
        if (voiceScoStarted) {
            try {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.stopBluetoothSco()
                am.setBluetoothScoOn(false)
            } catch (e: Exception) {}
            voiceScoStarted = false
        }
        // Restores the normal audio mode only if this class changed it.
        if (voiceCommModeSet) {
            try { (getSystemService(Context.AUDIO_SERVICE) as AudioManager).mode = AudioManager.MODE_NORMAL } catch (e: Exception) {}
            voiceCommModeSet = false
        }
        super.onDestroy()
        // Runs after super.onDestroy. The UnsatisfiedLinkError catch covers the path where
        // onCreate failed to load the native library and finished early.
        try { Main.activityDestroyed() } catch (e: UnsatisfiedLinkError) {}
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
    }

    public open fun loadLogCatLogger() {
        try {
            // Creates the "nornerel" folder if needed and removes the previous log so each run
            // starts with an empty file.
            if (!File(getExternalFilesDir(null), "nornerel").exists()) {
                File(getExternalFilesDir(null), "nornerel").mkdirs()
            }

            val logFile = File(getExternalFilesDir(null), "nornerel/logcat.txt")
            if (logFile.exists()) {
                logFile.delete()
            }

            logFile.createNewFile()

            Runtime.getRuntime().exec("logcat -c")
            // Starts a separate logcat process that keeps appending to the file. This method does
            // not wait for it or stop it.
            Runtime.getRuntime().exec("logcat -f ${logFile.absolutePath}")

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Retrieves GPU vendor and renderer information via a temporary EGL context.
     *
     * Creates an ES2 EGL context on the calling thread, queries GL_VENDOR and
     * GL_RENDERER, then tears it down.
     *
     * @return Formatted string "vendor renderer",
     *         or "Unknown GPU" if EGL or GL queries fail.
     */
    private fun getGpuInfoWithEgl(): String {
        try {
            val egl = EGLContext.getEGL() as EGL10
            val dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            egl.eglInitialize(dpy, version)

            // EGL config
            val configAttribs = intArrayOf(
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, 4, // 4 = OpenGL ES2
                EGL10.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Only the first matching config is used. Any ES2-capable RGB888 config is enough to
            // read the strings.
            egl.eglChooseConfig(dpy, configAttribs, configs, 1, numConfigs)
            val eglConfig = configs[0]

            // Context
            val contextAttribs = intArrayOf(
                EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
            )
            val context = egl.eglCreateContext(dpy, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs)

            // Surface (pbuffer)
            val surfAttribs = intArrayOf(
                EGL10.EGL_WIDTH, 1,
                EGL10.EGL_HEIGHT, 1,
                EGL10.EGL_NONE
            )
            val surface = egl.eglCreatePbufferSurface(dpy, eglConfig, surfAttribs)

            // glGetString needs a current context on this thread, so the 1x1 pbuffer is bound
            // first. None of this touches the activity's own egl, eglDisplay or eglContext fields.
            egl.eglMakeCurrent(dpy, surface, surface, context)

            val gl = context.gl as GL10
            val vendor = gl.glGetString(GL10.GL_VENDOR)
            val renderer = gl.glGetString(GL10.GL_RENDERER)

            // Cleanup
            egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            egl.eglDestroySurface(dpy, surface)
            egl.eglDestroyContext(dpy, context)
            egl.eglTerminate(dpy)

            return "${vendor ?: "Unknown"} ${renderer ?: "Unknown"}"
        } catch (e: Exception) {
            e.printStackTrace()
            return "Unknown GPU"
        }
    }

    /**
     * Checks the intent step by step and returns early when the intent or its data is null, when
     * the URI string is empty, or when it lacks the expected host fragment. Only matching links
     * reach Adjust, and a Throwable from Adjust is logged rather than thrown.
     */
    private fun processAdjustDeeplinkIntent(intent: Intent?) {
        Log.d("AdjustBridge", "processAdjustDeeplinkIntent called, intent: $intent")
        if (intent == null) {
            Log.d("AdjustBridge", "Intent is null")
            return
        }
        val data = intent.data
        Log.d("AdjustBridge", "Intent data: $data")
        if (data == null) {
            Log.d("AdjustBridge", "Intent data is null")
            return
        }
        val deeplink = data.toString()
        Log.d("AdjustBridge", "Deeplink string: $deeplink")
        if (deeplink.isEmpty()) {
            Log.d("AdjustBridge", "Deeplink string is empty")
            return
        }
        if (!deeplink.contains("matrp.go.link")) {
            Log.d("AdjustBridge", "Deeplink is not from matrp.go.link: $deeplink")
            return
        }
        try {
            Log.d("AdjustBridge", "Processing Adjust deeplink: $deeplink")
            Adjust.processDeeplink(AdjustDeeplink(data), applicationContext)
            Log.d("AdjustBridge", "Adjust.processDeeplink called successfully")
        } catch (t: Throwable) {
            Log.e("AdjustBridge", "Failed to process Adjust deeplink", t)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sentry is set up before the native library loads so that a load failure can still be
        // captured.
        MainSentryPreInit(this)
        try {
            // If the native library or preInit fails, the error is reported and the activity
            // finishes. No views, channels or Flutter wiring are created in that case.
            System.loadLibrary("nornerel")
            // Pass activity references to native code (MUST be after loadLibrary)
            Main.preInit(this)
        } catch (e: UnsatisfiedLinkError) {
            Sentry.captureException(e)
            finish()
            return
        }

        MainSentryInit(this)

        // Tags every later Sentry event with the GPU renderer and the Flutter renderer chosen in
        // getFlutterShellArgs.
        Sentry.setTag("gpu.renderer", com.calledor.core.FlutterRendererGate.renderer)
        Sentry.setTag("flutter.renderer", if (flutterUsesSkia) "skia" else "impeller")

        Self = this
        // Becomes "" when external storage is unavailable. It is passed to Main.load later.
        this.baseDirectory = GetGameBaseDirectory()

        // Загружаем сохранённый aspect ratio
        loadAspectRatio()

        noFlutter = false
        // Tell the native side that Flutter is present
        Main.hasFlutter(true);

        AdjustOaid.readOaid(applicationContext)

        Log.d("AdjustBridge", "onCreate: intent = ${intent}, data = ${intent?.data}")
        // Handles a deep link in the launch intent. Links that arrive while the activity is
        // running go through onNewIntent.
        processAdjustDeeplinkIntent(getIntent())

        setContentView(R.layout.main_render_screen)

        // Android 9+ (API 28): extract display cutout safe insets
        // and re-layout SurfaceView when they change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val root = findViewById<View>(R.id.main_fl_root)
            val activity = this
            // Runs on each insets dispatch and stores the cutout safe insets, or zeros when there
            // is no cutout. It then asks the game surface to lay out again. surfaceChanged reads
            // these values.
            root.setOnApplyWindowInsetsListener { _, insets ->
                val cutout = insets.displayCutout
                if (cutout != null) {
                    activity.safeLeft   = cutout.safeInsetLeft
                    activity.safeTop    = cutout.safeInsetTop
                    activity.safeRight  = cutout.safeInsetRight
                    activity.safeBottom = cutout.safeInsetBottom
                } else {
                    activity.safeLeft   = 0
                    activity.safeTop    = 0
                    activity.safeRight  = 0
                    activity.safeBottom = 0
                }
                cachedSurfaceView?.requestLayout()
                insets
            }
            // Triggers the first insets dispatch so the listener runs without waiting for a system
            // change.
            root.requestApplyInsets()
        }

        // Start with Flutter on top
        val flutterSurface = FlutterSurfaceView(this, true)
        flutterSurface.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        flutterView = NoSemanticsFlutterView(this, flutterSurface)
        flutterView?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
        val layout = findViewById<FrameLayout>(R.id.main_fl_root)
        flutterView?.setBackgroundColor(Color.TRANSPARENT)
        layout.addView(flutterView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // Z 2 keeps the Flutter view above the game SurfaceView, which startGame places at Z 1.
        flutterView?.setZ(2f)

        // Every channel and helper below is registered only when an engine exists. With no engine,
        // Flutter has no way to call into this activity.
        flutterEngine?.let { engine ->
            flutterView?.attachToFlutterEngine(engine)
            // Disable semantics and accessibility messages
            flutterView?.attachedFlutterEngine?.renderer?.setSemanticsEnabled(false)
            flutterView?.attachedFlutterEngine?.accessibilityChannel?.setAccessibilityMessageHandler(null)
            deviceInfoChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "device_info")
            deviceInfoChannel?.setMethodCallHandler { call, result ->
                if (call.method == "getFreeSpace") {
                    // The free byte count is sent as a String, not as a number.
                    result.success(getAvailableSpace().toString())
                }
                if (call.method == "getGpuName") {
                    try {
                        result.success(getGpuInfoWithEgl())
                    } catch (e: Exception) {
                        result.error("UNEXPECTED", e.message ?: "Unexpected error", null)
                    }
                }
                if (call.method == "installApk") {
                    // The non-null assertion makes a call without "apkPath" throw before anything
                    // is installed.
                    val apkPath = call.argument<String>("apkPath")!!
                    installApk(apkPath)
                    result.success(null)
                }
                if (call.method == "getDnsInfo") {
                    result.success(getDnsInfo())
                }
                if (call.method == "setSkiaGpus") {
                    // A non-String argument is saved as "".
                    com.calledor.core.FlutterRendererGate.saveSkiaGpus(this, call.arguments as? String ?: "")
                    result.success(null)
                }
            }
            gameChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "gameChannel")

            // "startGame" turns off semantics again before creating the game surface. "eglState"
            // returns the diagnostic map built by eglState.
            gameChannel?.setMethodCallHandler { call, result ->
                if (call.method == "startGame") {
                    // Callback to start game screen
                    val flutterView = this.flutterView!!
                    flutterView.attachedFlutterEngine?.renderer?.setSemanticsEnabled(false)
                    flutterView.attachedFlutterEngine?.accessibilityChannel?.setAccessibilityMessageHandler(null)
                    startGame()
                    result.success(null)
                    return@setMethodCallHandler
                }
                if (call.method == "eglState") {
                    result.success(eglState())
                    return@setMethodCallHandler
                }
            }

            MethodChannel(engine.dartExecutor.binaryMessenger, "old_auth").setMethodCallHandler { call, result ->
                if (call.method == "getAuth") {
                    // Reads credentials left by the older launcher. Only "account_id" is removed,
                    // so the next call reports valid=false even though "session_hash" stays
                    // stored. A missing session hash arrives as the string "null".
                    val prefs = getSharedPreferences("com.example.matrplauncher.LAUNCHER_AUTH", Context.MODE_PRIVATE)
                    val accountId = prefs.getInt("account_id", -1)
                    val sessionHash = prefs.getString("session_hash", "null")
                    val deviceHash = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

                    // Clean up so old prefs don't trigger again on relaunch
                    val editor = prefs.edit()
                    editor.remove("account_id")
                    editor.apply()

                    if (accountId == -1) {
                        result.success(hashMapOf<String, Any?>("valid" to false))
                    } else {
                        result.success(hashMapOf<String, Any?>(
                            "valid" to true,
                            "account_id" to accountId,
                            "session_hash" to sessionHash,
                            "old_device_hash" to deviceHash
                        ))
                    }
                }
            }

            MethodChannel(engine.dartExecutor.binaryMessenger, "old_keyboard").setMethodCallHandler { call, result ->
                if (call.method == "getBinds") {
                    // The argument key is "severId" as written. A missing argument throws on the
                    // non-null assertion.
                    val serverId = (call.argument<Number>("severId")!!).toInt()
                    val binds = CmdDatabase.GetBindList(this, serverId)
                    val serialized = ArrayList<HashMap<String, Any?>>()
                    for (info in binds) {
                        serialized.add(hashMapOf<String, Any?>(
                            "id" to info.id,
                            "name" to info.name,
                            "textsJsonArray" to info.textsJsonArray
                        ))
                    }
                    // Binds are cleared right after they are read, so each server's binds are
                    // handed to Flutter once.
                    CmdDatabase.ClearBinds(this, serverId)
                    result.success(serialized)
                }
            }

            MethodChannel(engine.dartExecutor.binaryMessenger, "flavorChannel").setMethodCallHandler { call, result ->
                if (call.method == "getData") {
                    // Runs on the Main dispatcher and suspends until Adjust's OAID listener
                    // answers. A failure or exception leaves "oaid" null in the reply.
                    coroutineScope.launch {
                        var userId: String? = null

                        try {
                            userId = getOaidSuspend(applicationContext)
                        } catch (_: Throwable) {
                        }

                        val data = HashMap<String, String?>()
                        data["oaid"] = userId

                        result.success(data)
                    }
                }
            }

            aspectRatioChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "aspectRatioChannel")
            aspectRatioChannel?.setMethodCallHandler { call, result ->
                when (call.method) {
                    "setAspectRatio" -> {
                        try {
                            val aspectRatio = call.argument<Double>("aspectRatio")

                            if (aspectRatio != null) {
                                saveAspectRatio(aspectRatio)

                                // Changes the live surface only when the game has started.
                                // Otherwise the saved ratio is applied by the next surfaceChanged.
                                if (cachedSurfaceView != null) {
                                    runOnUiThread {
                                        // Uses the full display metrics, unlike surfaceChanged,
                                        // which also subtracts the cutout insets and reads window
                                        // bounds on API 30 and above.
                                        val displayMetrics = resources.displayMetrics
                                        val windowWidth = displayMetrics.widthPixels
                                        val windowHeight = displayMetrics.heightPixels

                                        cachedSurfaceView?.let { surfaceView ->
                                            applySurfaceViewAspectRatio(surfaceView, windowWidth, windowHeight)
                                        }

                                        val (newWidth, newHeight) = applyAspectRatio(windowWidth, windowHeight)

                                        surfaceWidth = newWidth
                                        surfaceHeight = newHeight

                                        Main.windowSize(surfaceWidth, surfaceHeight)
                                    }
                                }

                                result.success(true)
                            } else {
                                result.error("INVALID_ARGUMENT", "aspectRatio cannot be null", null)
                            }
                        } catch (e: Exception) {
                            result.error("ERROR", e.message, null)
                        }
                    }

                    "getAspectRatio" -> {
                        // Returns the value in memory, which loadAspectRatio filled from
                        // preferences at startup.
                        result.success(customAspectRatio)
                    }

                    else -> result.notImplemented()
                }
            }

            voiceAudioChannel = MethodChannel(engine.dartExecutor.binaryMessenger, "voice/audio")
            voiceAudioChannel?.setMethodCallHandler { call, result ->
                if (call.method == "setPreferHeadset") {
                    // A missing "on" argument turns the headset preference off.
                    setVoicePreferHeadset(call.argument<Boolean>("on") ?: false)
                    result.success(null)
                } else result.notImplemented()
            }
            // Registers the output-device watcher and immediately sends Flutter the current
            // headphone state.
            registerAudioOutputCallback()
            EmailCodeClipboardChannel(applicationContext, engine.dartExecutor.binaryMessenger)
            LivePreviewSurfaces(engine.dartExecutor.binaryMessenger, engine.renderer)
            // These two are kept in fields because onActivityResult and onDestroy call them later.
            huaweiCommentChannel = HuaweiCommentChannel(this, engine.dartExecutor.binaryMessenger)
            keyboardHeightChannel = KeyboardHeightChannel(this, engine.dartExecutor.binaryMessenger)
        }
    }

    // Forwards touches to the native engine via Main.touchEvent():
    //   1 = pointer up (ACTION_UP, ACTION_POINTER_UP)
    //   2 = pointer down (ACTION_DOWN, ACTION_POINTER_DOWN)
    //   3 = move, sent for every pointer of the event
    //   4 = cancel (ACTION_CANCEL)
    private fun handleGameTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                // actionIndex selects the one pointer that went down or up, and its id lets the
                // native side match it with later moves.
                val index = event.actionIndex
                Main.touchEvent(2, event.getPointerId(index), event.getX(index).toInt(), event.getY(index).toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                val index = event.actionIndex
                Main.touchEvent(1, event.getPointerId(index), event.getX(index).toInt(), event.getY(index).toInt())
            }
            MotionEvent.ACTION_MOVE -> {
                // A move event carries every active pointer, so each one is sent with its own id.
                // Coordinates are view-relative and truncated to Int.
                for (p in 0 until event.pointerCount) {
                    Main.touchEvent(3, event.getPointerId(p), event.getX(p).toInt(), event.getY(p).toInt())
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                val index = event.actionIndex
                Main.touchEvent(4, event.getPointerId(index), event.getX(index).toInt(), event.getY(index).toInt())
            }
            else -> return false
        }
        return true
    }

    fun startGame() {
        val surfaceView = SurfaceView(this)
        // Save view
        cachedSurfaceView = surfaceView
        val layout = findViewById<FrameLayout>(R.id.main_fl_root)

        // Black background behind the game surface
        layout.setBackgroundColor(Color.BLACK)

        layout.addView(surfaceView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        // Z 1 places the game surface under the Flutter view, which sits at Z 2.
        surfaceView.setZ(1f)

        val audioService = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        surfaceView.isFocusable = true
        surfaceView.isFocusableInTouchMode = true
        // Keeps the screen on while this surface is shown.
        surfaceView.holder.setKeepScreenOn(true)
        surfaceView.setOnTouchListener { view, event -> handleGameTouch(view, event) }

        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            // Uses the window bounds on API 30 and above and the display metrics below that.
            private fun getWindowSizePx(): Pair<Int, Int> {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val bounds = getSystemService(android.view.WindowManager::class.java)
                        .currentWindowMetrics.bounds
                    Pair(bounds.width(), bounds.height())
                } else {
                    @Suppress("DEPRECATION")
                    val m = resources.displayMetrics
                    Pair(m.widthPixels, m.heightPixels)
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                if (fixedWidth != 0 && fixedHeight != 0) holder.setFixedSize(fixedWidth, fixedHeight)

                // Sends the size computed last time, which is 0x0 before the first surfaceChanged.
                ranInit = true
                Main.windowSize(surfaceWidth, surfaceHeight)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                // cachedSurfaceHolder is only ever set here and never cleared, so Main.load and
                // "onMainLoad" happen once per activity.
                val isFirstInit = cachedSurfaceHolder == null
                cachedSurfaceHolder = holder

                val (wPx, hPx) = getWindowSizePx()

                // Example: a 2400x1080 window with an 80 px left cutout leaves 2320x1080. At 16:9
                // that is wider than the target, so the surface becomes 1920x1080.
                val availW = wPx - safeLeft - safeRight
                val availH = hPx - safeTop - safeBottom

                cachedSurfaceView?.let { applySurfaceViewAspectRatio(it, availW, availH) }

                val (newWidth, newHeight) = applyAspectRatio(availW, availH)
                surfaceWidth  = newWidth
                surfaceHeight = newHeight

                // Runs before Main.load and the resume event, so the EGL context and window
                // surface already exist when the native side is told. On a first surface it also
                // replaces surfaceWidth and surfaceHeight with the queried EGL size.
                InitEGLAndGLES2()

                if (isFirstInit) {
                    com.rennebex.Main.load(Self!!, surfaceWidth, surfaceHeight, baseDirectory!!)
                    gameChannel?.invokeMethod("onMainLoad", null)
                }

                Main.windowSize(surfaceWidth, surfaceHeight)
                com.rennebex.Main.appEvent(APP_EVENT_RESUME)
                // Undoes the mute applied in surfaceDestroyed.
                audioService.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Clearing this first stops makeCurrent from rebuilding a surface on the holder
                // that is going away.
                viewIsActive = false
                viewIsActive = false
                // The native side is told to pause before the EGL surface is destroyed. The
                // context itself is kept for the next surfaceChanged.
                com.rennebex.Main.appEvent(APP_EVENT_PAUSE)
                destroyEGLSurface()
                audioService.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
            }
        })

        return
    }

    protected fun initEGL(): Boolean {
        // Start from an empty attribute list if none was set
        if (configAttrs == null) {
            configAttrs = intArrayOf(EGL10.EGL_NONE)
        }

        // Copy the EGL config attributes to a temporary array and expand it by 2 elements
        val tmpAttrs = configAttrs!!
        configAttrs = IntArray(tmpAttrs.size + 2)

        // Copy all elements from tmpAttrs to configAttrs up to but not including the last
        // element (assumed to be EGL10.EGL_NONE)
        var i: Int = 0
        while (i < tmpAttrs.size - 1) {
            configAttrs!![i] = tmpAttrs[i]
            i++
        }

        // Add the attribute EGL10.EGL_RENDERABLE_TYPE with value 4 (OpenGL ES 2.0)
        configAttrs!![i++] = EGL10.EGL_RENDERABLE_TYPE
        configAttrs!![i++] = EGL_OPENGL_ES2_BIT
        configAttrs!![i++] = EGL10.EGL_NONE

        // Asks EGL for a client version 3 context through the locally declared attribute key.
        contextAttrs = intArrayOf(EGL_CONTEXT_CLIENT_VERSION, 3, EGL10.EGL_NONE)

        if (configAttrs == null) {
            configAttrs = intArrayOf(EGL10.EGL_NONE)
        }

        // --- старт блока: добавляем размеры R/G/B/A/S/D и параметры мультисэмплинга ---
        val tmp0 = configAttrs!!
        // Continuing the example: 3 + 16 = 19 slots. The 2 copied entries, 8 new pairs (16 ints)
        // and the final EGL_NONE fill exactly 19.
        configAttrs = IntArray(tmp0.size + 16)  // 8 пар (key,value) + null-терминатор

        i = 0
        while (i < tmp0.size - 1) {
            configAttrs!![i] = tmp0[i]
            i++
        }

        configAttrs!![i++] = EGL10.EGL_RED_SIZE
        configAttrs!![i++] = redSize

        configAttrs!![i++] = EGL10.EGL_GREEN_SIZE
        configAttrs!![i++] = greenSize

        configAttrs!![i++] = EGL10.EGL_BLUE_SIZE
        configAttrs!![i++] = blueSize

        configAttrs!![i++] = EGL10.EGL_ALPHA_SIZE
        configAttrs!![i++] = alphaSize

        configAttrs!![i++] = EGL10.EGL_STENCIL_SIZE
        configAttrs!![i++] = stencilSize

        configAttrs!![i++] = EGL10.EGL_DEPTH_SIZE
        configAttrs!![i++] = depthSize

        configAttrs!![i++] = EGL10.EGL_SAMPLES
        configAttrs!![i++] = 0

        configAttrs!![i++] = EGL10.EGL_SAMPLE_BUFFERS
        configAttrs!![i++] = 0

        configAttrs!![i++] = EGL10.EGL_NONE
        // --- конец блока ---

        // Get an EGL10 instance
        val tmpEgl = EGLContext.getEGL() as EGL10
        egl = tmpEgl

        // Flushes error buffer
        tmpEgl.eglGetError()

        // Get the default display
        eglDisplay = tmpEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)

        // Initialize EGL
        val version = IntArray(2)
        if (!tmpEgl.eglInitialize(this.eglDisplay, version)) {
            return false
        }
        if (tmpEgl.eglGetError() != EGL10.EGL_SUCCESS) {
            return false
        }

        // Get all matching configurations
        val allConfigs = arrayOfNulls<EGLConfig>(20)
        val numConfigs = IntArray(1)
        // At most 20 matching configs are examined. numConfigs holds how many were filled.
        tmpEgl.eglChooseConfig(this.eglDisplay, configAttrs, allConfigs, 20, numConfigs)

        // Loop through each matching configuration
        val tbResult = IntArray(1)
        // Equal to 1 shl 24. Red, green, blue and alpha differences are summed and shifted left
        // 16, depth is shifted left 8 and stencil is not shifted. A colour mismatch therefore
        // outweighs depth, which outweighs stencil. Example: R5 G6 B5 A0 D24 S8 scores (3+2+3+8)
        // shl 16 + 8 shl 8 + 8 = 1050632, while an exact RGBA8888 D16 S0 match scores 0.
        var bestDifference = 16777216

        for (j in 0 until numConfigs[0]) {
            // Continue if it does not support the originally requested attributes
            val configAttrCount = (tmpAttrs.size - 1) shr 1
            var n = 0
            while (n < configAttrCount) {
                tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], configAttrs!![n shl 1], tbResult)
                if ((tbResult[0] and configAttrs!![(n shl 1) + 1]) != configAttrs!![(n shl 1) + 1]) {
                    break // out of the n attribute loop
                }
                n++
            }
            if (n != configAttrCount) {
                continue
            }

            // Distance of the channel sizes from the requested ones
            var channelDiff: Int

            // Check Red
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_RED_SIZE, tbResult)
            val red = tbResult[0]
            channelDiff = kotlin.math.abs(red - redSize)

            // Check Green
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_GREEN_SIZE, tbResult)
            val green = tbResult[0]
            channelDiff += kotlin.math.abs(green - greenSize)

            // Check Blue
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_BLUE_SIZE, tbResult)
            val blue = tbResult[0]
            channelDiff += kotlin.math.abs(blue - blueSize)

            // Check Alpha
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_ALPHA_SIZE, tbResult)
            val alpha = tbResult[0]
            channelDiff += kotlin.math.abs(alpha - alphaSize)
            channelDiff = channelDiff shl 16

            // Check Depth
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_DEPTH_SIZE, tbResult)
            val depth = tbResult[0]
            channelDiff += kotlin.math.abs(depth - depthSize) shl 8

            // Check Stencil
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_STENCIL_SIZE, tbResult)
            val stencil = tbResult[0]
            channelDiff += kotlin.math.abs(stencil - stencilSize)

            // Samples are queried but not weighted
            tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], EGL10.EGL_SAMPLES, tbResult)

            // Find the best match
            if (channelDiff < bestDifference) {
                var confidence = true
                var k = 0
                while (confidence && k < ((configAttrs!!.size - 1) shr 1)) {
                    tmpEgl.eglGetConfigAttrib(this.eglDisplay, allConfigs[j], configAttrs!![k shl 1], tbResult)
                    k++
                }

                if (confidence) {
                    this.eglConfig = allConfigs[j]
                    bestDifference = channelDiff
                }
            }
        }

        // Create an OpenGL ES context
        this.eglContext = tmpEgl.eglCreateContext(this.eglDisplay, this.eglConfig, EGL10.EGL_NO_CONTEXT, this.contextAttrs)
        Log.i("CLIENT", "eglCreateContext: " + tmpEgl.eglGetError())

        // The GL11 handle is exposed publicly and is also the object GetGLExtensions queries.
        gl = (eglContext!!.gl as GL11)

        return true
    }

    protected fun destroyEGLSurface() {
        // Unbinds on the calling thread before destroying so that a current surface is not
        // destroyed. The context stays alive. With eglSurface null, the next makeCurrent tries to
        // recreate the surface.
        synchronized(eglLock) {
            if (eglDisplay != null && eglSurface != null) {
                egl!!.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)
            }
            if (eglSurface != null) {
                egl!!.eglDestroySurface(eglDisplay, eglSurface)
            }
            eglSurface = null
            eglSurfaceBroken = false
        }
    }

    /**
     * Needs a current context, which makeCurrent provides just before calling it. The strings are
     * cached, and further calls return early once a vendor string has been read.
     */
    fun GetGLExtensions(): Unit {
        if (HasGLExtensions) return
        val egl10Gl: GL11? = this.gl
        if (egl10Gl == null || cachedSurfaceHolder == null) return

        glVendor = egl10Gl.glGetString(GL10.GL_VENDOR)
        glExtensions = egl10Gl.glGetString(GL10.GL_EXTENSIONS)
        glRenderer = egl10Gl.glGetString(GL10.GL_RENDERER)
        glVersion = egl10Gl.glGetString(GL10.GL_VERSION)

        if (glVendor != null) { HasGLExtensions = true }
    }

    /**
     * Most recent EGL error seen. A successful makeCurrent resets it, and eglState reports it.
     */
    @Volatile private var lastEglError: Int = EGL10.EGL_SUCCESS
    private var eglRecreateReason: String = ""

    /**
     * Counts the surfaces rebuilt by makeCurrent and is exposed through eglState.
     */
    @Volatile private var eglSurfaceRecreated: Int = 0

    /**
     * EGL10 does not define these later EGL constants, so they are declared here with their
     * standard values.
     */
    private val EGL_CONTEXT_LOST: Int = 0x300e

    private val EGL_RENDERABLE_TYPE: Int = 0x3040
    private val EGL_OPENGL_ES2_BIT: Int = 4
    private val EGL_CONTEXT_CLIENT_VERSION: Int = 0x3098

    /**
     * Makes the EGL context current on the calling thread.
     * A missing or broken surface is recreated first; a lost context is final.
     */
    fun makeCurrent(): Boolean {
        val currentSurface: EGLSurface
        val recreated: Boolean
        // The lock covers only the state checks and the recreation. eglMakeCurrent runs outside
        // it, on a surface copied to a local, so that any error report names the surface that
        // actually failed.
        synchronized(eglLock) {
            if (eglContext == null) {
                return false
            }

            if (eglContextLost) {
                return false
            }

            // A null or broken surface triggers recreateLostEGLSurface. When that refuses or
            // fails, the checks below return false and the caller can try again on a later frame.
            recreated = if (eglSurface != null && !eglSurfaceBroken) false
                        else recreateLostEGLSurface()

            if (eglSurfaceBroken) {
                return false
            }

            currentSurface = eglSurface ?: return false
        }

        if (!egl!!.eglMakeCurrent(eglDisplay, currentSurface, currentSurface, eglContext)) {
            // One immediate retry happens before the failure is classified.
            if (!egl!!.eglMakeCurrent(eglDisplay, currentSurface, currentSurface, eglContext)) {
                onEGLSurfaceError(currentSurface, egl!!.eglGetError())
                return false
            }
        }
        lastEglError = EGL10.EGL_SUCCESS
        // Recreation is reported only after the new surface has been made current successfully.
        if (recreated) {
            reportEGLSurfaceRecreated()
        }
        GetGLExtensions()
        return true
    }

    private fun onEGLSurfaceError(surface: EGLSurface, error: Int) {
        lastEglError = error
        // A lost context is final for this activity, so makeCurrent stops trying.
        if (error == EGL_CONTEXT_LOST) {
            eglContextLost = true
            return
        }
        when (error) {
            // Surface-level errors flag the surface only if it is still the current one. An error
            // on an old surface therefore cannot mark a newer surface as broken. Any other error
            // is only recorded.
            EGL10.EGL_BAD_SURFACE, EGL10.EGL_BAD_NATIVE_WINDOW, EGL10.EGL_BAD_ALLOC -> {
                synchronized(eglLock) {
                    if (eglSurface === surface) {
                        eglSurfaceBroken = true
                    }
                }
            }
        }
    }

    /** Recreates a lost/failed surface only while this activity can render. */
    private fun recreateLostEGLSurface(): Boolean {
        // Called from makeCurrent while eglLock is held. The nested lock in destroyEGLSurface is
        // reentrant on the same thread.
        val holder = cachedSurfaceHolder ?: return false
        if (!viewIsActive || !holder.surface.isValid) return false
        val now = SystemClock.uptimeMillis()
        // Throttles rebuilds to one per 500 ms. Attempts at 1000 ms and 1300 ms allow only the
        // first, while a further attempt at 1600 ms goes ahead.
        if (now - lastEglRecreateMs < 500) return false
        lastEglRecreateMs = now
        // The reason is captured before destroyEGLSurface clears the surface, for use in the
        // Sentry message.
        eglRecreateReason = if (eglSurface == null) "no surface"
                            else "0x${Integer.toHexString(lastEglError)}"
        destroyEGLSurface()
        if (createWindowSurface(holder)) {
            return true
        }
        Log.w("CLIENT", "EGL surface recreate failed: 0x${Integer.toHexString(lastEglError)}")
        return false
    }

    /** Counts a rebuilt EGL surface, logs it and reports it to Sentry. */
    private fun reportEGLSurfaceRecreated() {
        eglSurfaceRecreated += 1
        val msg = "EGL surface recreated after $eglRecreateReason"
        Log.i("CLIENT", msg)
        // The counter and log update on the render thread, and the Sentry capture is posted to the
        // UI thread.
        runOnUiThread {
            Sentry.captureMessage(msg, SentryLevel.WARNING)
        }
    }

    private fun createWindowSurface(holder: SurfaceHolder): Boolean {
        // An IllegalArgumentException from EGL is recorded as EGL_BAD_NATIVE_WINDOW so that
        // eglState still reports a code. Every caller here holds eglLock.
        val newSurface = try {
            egl!!.eglCreateWindowSurface(eglDisplay, eglConfig, holder, null)
        } catch (e: IllegalArgumentException) {
            Log.w("CLIENT", "eglCreateWindowSurface: " + e.message)
            lastEglError = EGL10.EGL_BAD_NATIVE_WINDOW
            eglSurface = null
            return false
        }

        if (newSurface == null || newSurface == EGL10.EGL_NO_SURFACE) {
            lastEglError = egl!!.eglGetError()
            eglSurface = null
            return false
        }
        eglSurface = newSurface
        eglSurfaceBroken = false
        return true
    }

    /**
     * Returns the EGL context and surface state for diagnostics.
     */
    private fun eglState(): Map<String, Any> {
        val holder = cachedSurfaceHolder
        // The "holder" entry is true only when a holder exists and its Surface is currently valid.
        val handle = holder != null && holder.surface?.isValid == true
        return mapOf(
            "error" to (if (eglContextLost) EGL_CONTEXT_LOST else lastEglError),
            "surface" to (eglSurface != null),
            "holder" to handle,
            "viewActive" to viewIsActive,
            "recreated" to eglSurfaceRecreated,
        )
    }

    fun unMakeCurrent(): Boolean {
        // Releases the context from the calling thread. In createEGLSurface it pairs with
        // makeCurrent.
        if (egl!!.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) { return true }
        return false
    }

    fun swapBuffers(): Boolean {
        // Example: after InitEGLAndGLES2 sets the skip count to 1, the next call returns true
        // without swapping and the one after that swaps.
        if (SwapBufferSkip > 0) {
            SwapBufferSkip -= 1
            return true
        }

        val currentSurface = eglSurface ?: return false

        // Swap failures go through onEGLSurfaceError, so the next makeCurrent can rebuild the
        // surface.
        if (!egl!!.eglSwapBuffers(eglDisplay, currentSurface)) {
            onEGLSurfaceError(currentSurface, egl!!.eglGetError())
            return false
        }
        return true
    }

    fun getFrameLimit(): Int {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // Display.getDisplay is available from API 30. Older versions use the deprecated default
        // display.
        val disp: Display? = if (Build.VERSION.SDK_INT >= 30) {
            getDisplay()
        } else {
            @Suppress("DEPRECATION") wm.getDefaultDisplay()
        }
        if (disp == null) return 60
        // getRefreshRate() returns the current active rate;
        // the supported modes give the actual max
        val modes = disp.getSupportedModes()
        if (modes != null) {
            // Example: with modes at 60 and 120 Hz and the panel currently running at 60, the
            // result is 120. A mode list that is null or empty falls back to the current rate.
            return (modes.maxOfOrNull { it.refreshRate } ?: disp.refreshRate).toInt()
        }
        return disp.refreshRate.toInt()
    }

    protected fun createEGLSurface(surface: SurfaceHolder): Boolean {
        synchronized(eglLock) {
            if (createWindowSurface(surface)) {
                val pval = IntArray(1)
                // Replaces the aspect-ratio size with the actual size of the EGL surface.
                egl!!.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_WIDTH, pval)
                surfaceWidth = pval[0]
                egl!!.eglQuerySurface(eglDisplay, eglSurface, EGL10.EGL_HEIGHT, pval)
                surfaceHeight = pval[0]

                // Make the context current once to read the GL strings.
                if (glVendor == null) {
                    makeCurrent()
                    unMakeCurrent()
                }

                return true
            }
            Log.w("CLIENT", "eglCreateWindowSurface failed: 0x${Integer.toHexString(lastEglError)}")
        }
        return false
    }

    fun InitEGLAndGLES2() {
        // Use the cached holder set in surfaceChanged.
        val holder = cachedSurfaceHolder ?: return

        // Create the EGL context once and keep it alive.
        // Surface lifetime is handled separately via viewIsActive.
        if (eglContext == null) {
            if (!initEGL()) return
        }

        // A surfaceChanged while the view is still active keeps the existing surface. If creation
        // fails, viewIsActive still becomes true, which lets makeCurrent's recreate path try
        // again.
        if (!viewIsActive) {
            createEGLSurface(holder)
        }
        viewIsActive = true
        SwapBufferSkip = 1
    }

    // Sentry helpers.
    fun SentrySetExtra(key: String, value: String): Unit { Sentry.setExtra(key, value) }
    /**
     * Replaces the whole Sentry user with one that carries only a username.
     */
    fun SentrySetUsername(name: String): Unit {
        val out = User()
        out.username = name
        Sentry.setUser(out)
    }
    /**
     * This method and the two below build a one-message event that differs only in level, tagged
     * with the given logger name.
     */
    fun SentryCaptureErrorMessage(_logger: String, _message: String): Unit {
        val err = SentryEvent()
        var msg = Message()
        msg.message = _message
        err.message = msg
        err.setLevel(SentryLevel.ERROR)
        err.logger = _logger
        Sentry.captureEvent(err)
    }
    fun SentryCaptureWarnMessage(_logger: String, _message: String): Unit {
        val err = SentryEvent()
        var msg = Message()
        msg.message = _message
        err.message = msg
        err.setLevel(SentryLevel.WARNING)
        err.logger = _logger
        Sentry.captureEvent(err)
    }
    fun SentryCaptureInfoMessage(_logger: String, _message: String): Unit {
        val err = SentryEvent()
        var msg = Message()
        msg.message = _message
        err.message = msg
        err.setLevel(SentryLevel.INFO)
        err.logger = _logger
        Sentry.captureEvent(err)
    }

    companion object {
        private const val PREFS_NAME = "aspect_ratio_prefs"
        private const val KEY_ASPECT_RATIO = "custom_aspect_ratio"
    }

    /**
     * Main-dispatcher scope with a SupervisorJob, so one failed launch does not cancel the others.
     * The flavorChannel handler uses it.
     */
    private val coroutineScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main + kotlinx.coroutines.SupervisorJob())

    private var lastEglRecreateMs: Long = 0
    private fun setVoicePreferHeadset(on: Boolean) {
        voicePreferHeadset = on
        // Device changes are watched only while the headset preference is on.
        if (on) registerVoiceDeviceCallback() else unregisterVoiceDeviceCallback()
        applyVoiceRoute()
    }

    private fun applyVoiceRoute(forceBuiltin: Boolean = false) {
        val wantHs = voicePreferHeadset && !forceBuiltin
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31, the first Bluetooth SCO communication device is selected. Without
                // one, the communication device is cleared and the audio mode is restored.
                val headset = if (wantHs) am.availableCommunicationDevices
                    .firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO } else null
                if (headset != null) {
                    setCommMode(true, am)
                    am.setCommunicationDevice(headset)
                } else {
                    am.clearCommunicationDevice()
                    setCommMode(false, am)
                }
            } else {
                // Below API 31, this checks whether the Bluetooth HEADSET profile is connected.
                // SCO starts only when ready and not yet started, and stops only when it is
                // running and no longer wanted. The other combinations change nothing.
                val a2dpReady = wantHs && BluetoothAdapter.getDefaultAdapter()
                    ?.getProfileConnectionState(BluetoothProfile.HEADSET) ==
                    BluetoothProfile.STATE_CONNECTED
                when {
                    a2dpReady && !voiceScoStarted -> {
                        setCommMode(true, am)
                        @Suppress("DEPRECATION") am.startBluetoothSco()
                        am.setBluetoothScoOn(true)
                        voiceScoStarted = true
                    }
                    !a2dpReady && voiceScoStarted -> {
                        am.stopBluetoothSco()
                        am.setBluetoothScoOn(false)
                        voiceScoStarted = false
                        setCommMode(false, am)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("VoiceAudio", "applyVoiceRoute failed", e)
        }
        // Reports the input device now and, when a headset is wanted, again 800 ms later through
        // voiceMainHandler. onDestroy removes that pending post.
        pushVoiceInputDevice(forceBuiltin)
        if (wantHs)
            voiceMainHandler.postDelayed({ pushVoiceInputDevice() }, 800)
    }

    private fun setCommMode(on: Boolean, am: AudioManager) {
        if (on) {
            am.mode = AudioManager.MODE_IN_COMMUNICATION
            voiceCommModeSet = true
        } else if (voiceCommModeSet) {
            am.mode = AudioManager.MODE_NORMAL
            voiceCommModeSet = false
        }
    }

    private fun pushVoiceInputDevice(forceBuiltin: Boolean = false) {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val wantHs = voicePreferHeadset && !forceBuiltin
        val headset = if (wantHs)
            am.getDevices(AudioManager.GET_DEVICES_INPUTS)
                .find { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO } else null
        // Sends the SCO input device id, or 0 when none is present or a headset is not wanted.
        voiceAudioChannel?.invokeMethod("onVoiceInputDevice", headset?.id ?: 0)
    }

    private fun registerVoiceDeviceCallback() {
        if (voiceDeviceCallback != null) return
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val cb = object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(added: Array<out AudioDeviceInfo>?) {
                // Only adding or removing a SCO device re-routes audio. On removal the route falls
                // back to built-in without changing the stored preference.
                if (added?.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO } == true)
                    applyVoiceRoute()
            }
            override fun onAudioDevicesRemoved(removed: Array<out AudioDeviceInfo>?) {
                if (removed?.any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO } == true)
                    applyVoiceRoute(forceBuiltin = true)
            }
        }
        am.registerAudioDeviceCallback(cb, voiceMainHandler)
        voiceDeviceCallback = cb
    }

    private fun unregisterVoiceDeviceCallback() {
        voiceDeviceCallback?.let {
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager).unregisterAudioDeviceCallback(it)
        }
        voiceDeviceCallback = null
    }

    // Wired, USB, Bluetooth or hearing-aid audio output present.
    private fun isHeadphonesOut(): Boolean {
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val types = setOf(
            AudioDeviceInfo.TYPE_WIRED_HEADSET,
            AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_HEARING_AID
        )
        // True if any connected output matches one of these types.
        return am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type in types }
    }

    private fun pushAudioOutput() {
        voiceAudioChannel?.invokeMethod("onAudioOutput", isHeadphonesOut())
    }

    private fun registerAudioOutputCallback() {
        // Registers once, delivers on the main handler, and pushes the current state right away so
        // Flutter starts with a value.
        if (audioOutputCallback != null) return
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val cb = object : AudioDeviceCallback() {
            override fun onAudioDevicesAdded(added: Array<out AudioDeviceInfo>?) = pushAudioOutput()
            override fun onAudioDevicesRemoved(removed: Array<out AudioDeviceInfo>?) = pushAudioOutput()
        }
        am.registerAudioDeviceCallback(cb, voiceMainHandler)
        audioOutputCallback = cb
        pushAudioOutput()
    }

    /**
     * Assigned in onCreate. The "startGame" handler dereferences it with a non-null assertion.
     */
    private var flutterView: FlutterView? = null

    suspend fun getOaidSuspend(context: Context): String? {
        // Suspends until the Adjust OAID listener answers. onFail resumes with null instead of
        // throwing.
        return suspendCoroutine { continuation ->
            AdjustOaid.getOaid(context, object : OnOaidReadListener {
                override fun onOaidRead(oaid: String?) {
                    continuation.resume(oaid)
                }

                override fun onFail(message: String?) {
                    continuation.resume(null)
                }
            })
        }
    }

    internal fun checkGooglePlayServices(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
        // Returns true only for SUCCESS. Any other status, such as a required update, gives false.
        return status == ConnectionResult.SUCCESS
    }

    private fun getAvailableSpace(): Long {
        val statFs = StatFs(Environment.getDataDirectory().path)
        // Free bytes on the data partition, as available blocks times block size. For example,
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000.
        return statFs.availableBlocksLong * statFs.blockSizeLong
    }

    private fun getDnsInfo(): HashMap<String, Any?> {
        val result = HashMap<String, Any?>()

        // The global settings and the link properties are read in separate try blocks, so a
        // failure in one still returns what the other found.
        try {
            result["privateDnsMode"] = Settings.Global.getString(contentResolver, "private_dns_mode")
            result["privateDnsSpecifier"] = Settings.Global.getString(contentResolver, "private_dns_specifier")
        } catch (t: Throwable) {
            result["settingsError"] = t.javaClass.simpleName
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                val lp = cm?.getLinkProperties(cm.activeNetwork)
                if (lp != null) {
                    result["privateDnsActive"] = lp.isPrivateDnsActive
                    result["privateDnsServer"] = lp.privateDnsServerName
                    // Addresses without a host string are dropped, and the list is copied into an
                    // ArrayList before it is returned.
                    result["dnsServers"] = ArrayList(lp.dnsServers.mapNotNull { it.hostAddress })
                }
            } catch (t: Throwable) {
                result["linkError"] = t.javaClass.simpleName
            }
        }

        return result
    }

    private fun installApk(apkPath: String) {
        val file = File(apkPath)

        val installIntent = Intent(Intent.ACTION_VIEW)
        installIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // ORs the read grant onto CLEAR_TOP so the installer can open the FileProvider URI.
        installIntent.flags = installIntent.flags or Intent.FLAG_GRANT_READ_URI_PERMISSION
        val fileProviderUri = FileProvider.getUriForFile(applicationContext, getString(R.string.provider), file)
        installIntent.setData(fileProviderUri)
        sendBroadcast(installIntent)

        // Request code 228 routes the result to the "onApkInstalled" notification in
        // onActivityResult.
        startActivityForResult(installIntent, 228)
    }
}
