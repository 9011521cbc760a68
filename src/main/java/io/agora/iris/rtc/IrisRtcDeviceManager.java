/*
 * Forwards audio and video device API calls to native code through the owning engine. The device
 * manager is looked up natively from the engine's handle on first use, and the lookup is skipped
 * while the engine has no handle.
 */
package io.agora.iris.rtc;

public class IrisRtcDeviceManager {
  private final IrisRtcEngine engine;
  /**
   * Package-private so the engine's destroy can reset it to 0, which forces a new lookup.
   */
  long nativeHandle;

  protected IrisRtcDeviceManager(IrisRtcEngine engine) {
    this.engine = engine;
  }

  private void initNative() {
    long engineNativeHandle = engine.getNativeHandle();
    if (engineNativeHandle == 0) {
      return;
    }
    nativeHandle = GetIrisRtcDeviceManager(engineNativeHandle);
  }

  public int callAudioApi(int apiType, String params, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallAudioApi(engine.getNativeHandle(), apiType, params, result);
  }

  public int callVideoApi(int apiType, String params, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallVideoApi(engine.getNativeHandle(), apiType, params, result);
  }

  private native long GetIrisRtcDeviceManager(long engineHandle);
  private native int CallAudioApi(long engineHandle, int apiType, String params, StringBuffer result);
  private native int CallVideoApi(long engineHandle, int apiType, String params, StringBuffer result);
}
