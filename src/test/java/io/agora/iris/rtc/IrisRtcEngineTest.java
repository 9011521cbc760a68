/*
 * Drives an IrisRtcEngine through its call forms and event handlers. Each test checks the JSON
 * text that calls append to a shared result buffer, and the events that Recorder keeps in order.
 * The first engine callApi gives the engine a nonzero native handle. The @After hook destroys the
 * engine after every test.
 */
package io.agora.iris.rtc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import io.agora.iris.base.IrisEventHandler;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class IrisRtcEngineTest {
  /**
   * Keeps each event as one string, decoding any byte payload as UTF-8, so that whole event lists
   * can be compared with List.of.
   */
  static class Recorder implements IrisEventHandler {
    final List<String> events = new ArrayList<>();

    public void OnEvent(String event, String data) {
      events.add(event + " " + data);
    }

    public void OnEvent(String event, String data, byte[] buffer) {
      events.add(event + " " + data + " " + new String(buffer, UTF_8));
    }
  }

  /** The stand-in's answer for params {}, with extra naming the payload. */
  static String answer(String part, int apiType, String extra) {
    // For example, answer("engine", 2, ",\"buffer\":3") gives
    // {"part":"engine","apiType":2,"params":{},"buffer":3}.
    return "{\"part\":\"" + part + "\",\"apiType\":" + apiType + ",\"params\":{}" + extra + "}";
  }

  /**
   * JUnit 4 builds a new test instance for each test method, so every test starts with its own
   * engine and buffer.
   */
  private final IrisRtcEngine engine = new IrisRtcEngine(null);
  private final StringBuffer result = new StringBuffer();

  @After
  public void destroy() {
    engine.destroy();
  }

  @Test
  public void callApiCreatesEngineAndPassesEachForm() {
    // Params come back unchanged, but payloads are only summarized: a byte array by its length (3
    // for "abc") and an object by its string.
    assertEquals(0, engine.callApi(1, "{\"a\":1}", result));
    assertNotEquals(0, engine.getNativeHandle());
    assertEquals(0, engine.callApi(2, "{}", "abc".getBytes(UTF_8), result));
    assertEquals(0, engine.callApi(3, "{}", (Object) "tex", result));
    assertEquals("{\"part\":\"engine\",\"apiType\":1,\"params\":{\"a\":1}}"
        + answer("engine", 2, ",\"buffer\":3")
        + answer("engine", 3, ",\"texture\":\"tex\""), result.toString());
  }

  @Test
  public void handlerSetBeforeCreationIsRegisteredAndSwappedAfter() {
    Recorder before = new Recorder();
    Recorder after = new Recorder();
    // The handler is set before the engine exists, yet it still receives the first call's event;
    // after the swap, only the new handler hears.
    engine.setEventHandler(before);
    engine.callApi(1, "{}", result);
    engine.setEventHandler(after);
    engine.callApi(2, "{}", "xy".getBytes(UTF_8), result);
    assertEquals(List.of("callApi " + answer("engine", 1, "")), before.events);
    assertEquals(List.of("callApi " + answer("engine", 2, ",\"buffer\":2") + " xy"), after.events);
  }

  @Test
  public void destroyResetsHandleOnceAndNextCallCreatesEngine() {
    engine.callApi(1, "{}", result);
    engine.destroy();
    assertEquals(0, engine.getNativeHandle());
    // A second destroy on a reset handle must do no harm, and the next callApi must build a fresh
    // engine.
    engine.destroy();
    assertEquals(0, engine.callApi(1, "{}", result));
    assertNotEquals(0, engine.getNativeHandle());
  }

  @Test
  public void rtcEngineStaysWhileEngineLivesAndIsNullAfterDestroy() {
    engine.callApi(1, "{}", result);
    Object rtcEngine = engine.getRtcEngine();
    assertNotNull(rtcEngine);
    // While the engine lives, repeated calls return the very same object.
    assertSame(rtcEngine, engine.getRtcEngine());
    engine.destroy();
    assertNull(engine.getRtcEngine());
  }

  @Test
  public void channelAnswersBothForms() {
    engine.callApi(1, "{}", new StringBuffer());
    assertEquals(0, engine.getChannel().callApi(4, "{\"c\":1}", result));
    assertEquals(0, engine.getChannel().callApi(5, "{}", new byte[2], result));
    assertEquals("{\"part\":\"channel\",\"apiType\":4,\"params\":{\"c\":1}}"
        + answer("channel", 5, ",\"buffer\":2"), result.toString());
  }

  @Test
  public void channelEventsReachChannelHandlerNotEngines() {
    Recorder engineEvents = new Recorder();
    Recorder before = new Recorder();
    Recorder after = new Recorder();
    IrisRtcChannel channel = engine.getChannel();
    // Channel events go only to the channel's current handler, never to the engine's.
    engine.callApi(1, "{}", result);
    engine.setEventHandler(engineEvents);
    channel.setEventHandler(before);
    channel.callApi(4, "{}", result);
    channel.setEventHandler(after);
    channel.callApi(5, "{}", "hi".getBytes(UTF_8), result);
    assertEquals(List.of("callApi " + answer("channel", 4, "")), before.events);
    assertEquals(List.of("callApi " + answer("channel", 5, ",\"buffer\":2") + " hi"), after.events);
    assertEquals(List.of(), engineEvents.events);
    // The channel object and its handler outlive destroy, so after the engine is rebuilt, the
    // channel call reaches after again and makes its second event.
    engine.destroy();
    engine.callApi(1, "{}", result);
    channel.callApi(4, "{}", result);
    assertEquals(2, after.events.size());
  }

  @Test
  public void deviceManagerAnswersFromAudioAndVideoSides() {
    // A throwaway buffer keeps the engine's own answer out of result, so only the audio and video
    // answers are compared.
    engine.callApi(1, "{}", new StringBuffer());
    assertEquals(0, engine.getDeviceManager().callAudioApi(6, "{}", result));
    assertEquals(0, engine.getDeviceManager().callVideoApi(7, "{}", result));
    assertEquals(answer("audio", 6, "") + answer("video", 7, ""), result.toString());
  }
}
