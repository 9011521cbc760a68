/*
 * Callback for an event name and its data, with or without a byte payload.
 */
package io.agora.iris.base;

/**
 * Handed in by the caller; the engine and the channel pass it the events of their native side.
 */
public interface IrisEventHandler {
  void OnEvent(String event, String data);

  void OnEvent(String event, String data, byte[] buffer);
}
