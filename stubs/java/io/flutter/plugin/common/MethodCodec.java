// Stand-in for the Flutter embedding (not served by Maven Central): calls pass unencoded here.
package io.flutter.plugin.common;

public interface MethodCodec {
}
