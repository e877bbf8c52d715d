// Stand-in for the Flutter embedding (not served by Maven Central): calls pass unencoded here.
package io.flutter.plugin.common;

public final class StandardMethodCodec implements MethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
