/*
 * Application class that takes Flutter's multidex application behaviour unchanged.
 */
package com.calledor.core

import io.flutter.app.FlutterMultiDexApplication

class MatrApplication : FlutterMultiDexApplication()
