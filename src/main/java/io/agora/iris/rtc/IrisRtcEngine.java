package io.agora.iris.rtc;

import io.agora.iris.base.IrisEventHandler;

public class IrisRtcEngine {
  private final IrisRtcChannel channel;
  private final IrisRtcDeviceManager deviceManager;

  private long nativeHandle;
  private IrisEventHandler eventHandler;
  private Object context;

  /**
   * Construction only wires the channel and device manager; the native engine is created by the
   * first callApi.
   */
  public IrisRtcEngine(Object context) {
    this.context = context;
    this.channel = new IrisRtcChannel(this);
    this.deviceManager = new IrisRtcDeviceManager(this);
  }

  // The library must be loaded before any native method runs, so it is loaded with this class,
  // which the channel and device manager need first.
  static {
    System.loadLibrary("AgoraRtcWrapper");
  }

  /*init native handle*/
  private synchronized void initNative() {
    // Rechecked under the lock, so concurrent first calls create one engine.
    if (nativeHandle != 0) {
      return;
    }
    nativeHandle = CreateIrisRtcEngine(context);
    if (eventHandler == null) {
      return;
    }
    nativeSetEventHandlerSelf(nativeHandle);
  }

  /**
   * Before creation the handler is only stored; the lock is shared with OnEvent.
   */
  public void setEventHandler(IrisEventHandler eventHandler) {
    synchronized (this) {
      this.eventHandler = eventHandler;
      if (nativeHandle == 0) {
        return;
      }
      nativeSetEventHandlerSelf(nativeHandle);
    }
  }

  /**
   * Resetting the handles to 0 makes a repeated destroy a no-op and lets the next callApi create
   * a new engine, looked up again by the channel and device manager.
   */
  public void destroy() {
    if (nativeHandle == 0) {
      return;
    }
    DestroyIrisRtcEngine(nativeHandle);
    nativeHandle = 0;
    channel.nativeHandle = 0;
    deviceManager.nativeHandle = 0;
  }

  /**
   * Does not create the engine; before the first callApi or after destroy this passes 0.
   */
  public Object getRtcEngine() {
    return getRtcEngine(nativeHandle);
  }

  /**
   * 0 until the first callApi and after destroy; the channel and device manager defer their
   * lookups while it is 0.
   */
  public long getNativeHandle() {
    return nativeHandle;
  }

  public IrisRtcChannel getChannel() {
    return channel;
  }

  public IrisRtcDeviceManager getDeviceManager() {
    return deviceManager;
  }

  public int callApi(int apiType, String params, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallApi(nativeHandle, apiType, params, result);
  }

  public int callApi(int apiType, String params, byte[] buffer, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallApi(nativeHandle, apiType, params, buffer, result);
  }

  public int callApi(int apiType, String params, Object texture, StringBuffer result) {
    if (nativeHandle == 0) {
      initNative();
    }
    return CallApi(nativeHandle, apiType, params, texture, result);
  }

  protected void OnEvent(String event, String data) {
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

  private native long CreateIrisRtcEngine(Object context);
  private native void DestroyIrisRtcEngine(long engineHandle);
  private native void nativeSetEventHandlerSelf(long engineHandle);
  private native int CallApi(long engineHandle, int apiType, String params, StringBuffer result);
  private native int CallApi(long engineHandle, int apiType, String params, byte[] buffer, StringBuffer result);
  private native int CallApi(long engineHandle, int apiType, String params, Object texture, StringBuffer result);

  private native Object getRtcEngine(long engineHandle);
}
