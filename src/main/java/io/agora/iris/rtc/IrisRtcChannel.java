/*
 * Forwards channel API calls to native code through the owning engine and passes native events on
 * to a Java handler. The channel is looked up natively from the engine's handle the first time
 * callApi runs while nativeHandle is 0. The lookup is skipped if the engine has no handle yet. A
 * handler set before the lookup is only stored, and initNative registers it natively once the
 * lookup succeeds.
 */
package io.agora.iris.rtc;

import io.agora.iris.base.IrisEventHandler;

public class IrisRtcChannel {
  private final IrisRtcEngine engine;
  /**
   * Package-private so the engine's destroy can reset it to 0, which makes the next callApi look
   * the channel up again.
   */
  long nativeHandle;
  private IrisEventHandler eventHandler;

  protected IrisRtcChannel(IrisRtcEngine engine) {
    this.engine = engine;
  }

  private void initNative() {
    long engineNativeHandle = engine.getNativeHandle();
    if (engineNativeHandle == 0) {
      return;
    }
    nativeHandle = GetIrisRtcChannel(engineNativeHandle);

    // setEventHandler only stores a handler while nativeHandle is 0, so it is registered natively
    // here.
    if (eventHandler == null) {
      return;
    }
    nativeSetEventHandlerSelf(engineNativeHandle);
  }

  public void setEventHandler(IrisEventHandler eventHandler) {
    synchronized (this) {
      this.eventHandler = eventHandler;
      if (nativeHandle == 0) {
        return;
      }
      nativeSetEventHandlerSelf(engine.getNativeHandle());
    }
  }

  public int callApi(int apiType, String params, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallApi(engine.getNativeHandle(), apiType, params, result);
  }

  public int callApi(int apiType, String params, byte[] buffer, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallApi(engine.getNativeHandle(), apiType, params, buffer, result);
  }

  protected void OnEvent(String event, String data) {
    // Reads the handler under the same lock that setEventHandler takes, so a handler cannot be
    // replaced while an event is being delivered.
    synchronized (this) {
      if (eventHandler != null) {
        eventHandler.OnEvent(event, data);
      }
    }
  }

  protected void OnEvent(String event, String data, byte[] buffer) {
    synchronized (this) {
      if (eventHandler != null) {
        eventHandler.OnEvent(event, data, buffer);
      }
    }
  }

  private native long GetIrisRtcChannel(long engineHandle);
  private native void nativeSetEventHandlerSelf(long engineHandle);
  private native int CallApi(long engineHandle, int apiType, String params, StringBuffer result);
  private native int CallApi(long engineHandle, int apiType, String params, byte[] buffer, StringBuffer result);
}
