// Stand-in for the Flutter embedding (not served by Maven Central): the engine's command line.
package io.flutter.embedding.engine;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FlutterShellArgs {
    private final List<String> args = new ArrayList<>();

    /** Takes the engine switches that a launch intent carries, e.g. enable-impeller. */
    public static FlutterShellArgs fromIntent(Intent intent) {
        FlutterShellArgs shellArgs = new FlutterShellArgs();
        // Reads only enable-impeller; Flutter's fromIntent also reads other switches, such as
        // trace-startup.
        if (intent != null && intent.hasExtra("enable-impeller")) {
            shellArgs.add("--enable-impeller=" + intent.getBooleanExtra("enable-impeller", false));
        }
        return shellArgs;
    }

    public void add(String arg) {
        args.add(arg);
    }

    public String[] toArray() {
        return args.toArray(new String[0]);
    }
}
