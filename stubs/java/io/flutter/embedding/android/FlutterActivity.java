// Stand-in for the Flutter embedding (not served by Maven Central). onCreate makes the engine, asks
// for the shell arguments and lets the activity configure the engine, so the activity registers its
// channels as it does on a phone. No Dart runs: the host's part calls the channels through
// DartExecutor.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this, getFlutterShellArgs().toArray());
        // Unlike Flutter's onCreate, no FlutterView is made or set as the content view, so the
        // window shows nothing.
        configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        flutterEngine.getRenderer().restoreSurfaces();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        flutterEngine.getRenderer().onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine = null;
    }

    public FlutterShellArgs getFlutterShellArgs() {
        return FlutterShellArgs.fromIntent(getIntent());
    }

    /**
     * Empty here; Flutter's default registers the generated plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
