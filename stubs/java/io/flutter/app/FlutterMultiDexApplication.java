// Stand-in for the Flutter embedding (not served by Maven Central): the Flutter tool's generated
// Application base, a plain Application here.
package io.flutter.app;

import android.app.Application;

public class FlutterMultiDexApplication extends Application {
}
