/*
 * Supplies the FCM flavour of DeviceSpecific: a fixed device type code and label, a permission
 * name derived from the package, and one FcmRegistrar shared by every pushRegistrar() call.
 */
package com.pushwoosh.firebase.device;

import androidx.annotation.NonNull;

import com.pushwoosh.firebase.internal.registrar.FcmRegistrar;
import com.pushwoosh.internal.registrar.PushRegistrar;
import com.pushwoosh.internal.specific.DeviceSpecific;

public final class FcmDeviceSpecific implements DeviceSpecific {
  public final FcmRegistrar fcmRegistrar = new FcmRegistrar();

  @Override
  public int deviceType() {
    return 3;
  }

  @NonNull
  @Override
  public String type() {
    return "Android FCM";
  }

  @NonNull
  @Override
  public String permission(@NonNull String packageName) {
    // For example, package com.example yields com.example.permission.C2D_MESSAGE.
    return packageName + ".permission.C2D_MESSAGE";
  }

  @NonNull
  @Override
  public PushRegistrar pushRegistrar() {
    return fcmRegistrar;
  }
}
