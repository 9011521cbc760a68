/*
 * Checks that channel and device-manager calls made before any engine call answer -1 and write
 * nothing into the result buffer.
 */
package io.agora.iris.rtc;

import static org.junit.Assert.*;

import org.junit.Test;

/** Surefire runs each test class in a JVM of its own, so nothing has loaded the library here. */
public class IrisRtcEngineLoadTest {
  @Test
  public void nativeCallsBeforeTheEngineExistGetTheNativeAnswer() {
    IrisRtcEngine engine = new IrisRtcEngine(null);
    StringBuffer result = new StringBuffer();
    // No RTC engine object exists until an engine call creates the engine.
    assertNull(engine.getRtcEngine());
    assertEquals(-1, engine.getChannel().callApi(1, "{}", result));
    assertEquals(-1, engine.getDeviceManager().callAudioApi(1, "{}", result));
    assertEquals(-1, engine.getDeviceManager().callVideoApi(1, "{}", result));
    assertEquals("", result.toString());
  }
}
