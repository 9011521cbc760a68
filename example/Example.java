/*
 * Builds one engine with a null argument, hangs a printing handler on the engine and on its
 * channel, and makes one call of each form through the engine, the channel and the device manager.
 * Every call writes into one shared result buffer. The buffer is printed with the return code and
 * cleared after each call, and the engine is destroyed last.
 */
import io.agora.iris.base.IrisEventHandler;
import io.agora.iris.rtc.IrisRtcEngine;

/** Calls each part of the engine once and prints the answers and the events. */
public class Example {
  static IrisEventHandler printer(String side) {
    return new IrisEventHandler() {
      public void OnEvent(String event, String data) {
        System.out.println(side + " event " + event + " " + data);
      }

      public void OnEvent(String event, String data, byte[] buffer) {
        System.out.println(side + " event " + event + " " + data + " " + buffer.length + " bytes");
      }
    };
  }

  /**
   * Calls append to the buffer rather than replace its text, so clearing it here keeps each
   * printed answer to one call.
   */
  static void print(int code, StringBuffer result) {
    System.out.println(code + " " + result);
    result.setLength(0);
  }

  public static void main(String[] args) {
    IrisRtcEngine engine = new IrisRtcEngine(null);
    StringBuffer result = new StringBuffer();
    engine.setEventHandler(printer("engine"));
    engine.getChannel().setEventHandler(printer("channel"));
    print(engine.callApi(1, "{\"channelId\":\"demo\"}", result), result);
    print(engine.callApi(2, "{}", new byte[4], result), result);
    // The cast makes the call choose the overload whose third argument is an Object payload.
    print(engine.callApi(3, "{}", (Object) "texture-1", result), result);
    print(engine.getChannel().callApi(4, "{\"uid\":7}", result), result);
    print(engine.getChannel().callApi(5, "{}", new byte[2], result), result);
    print(engine.getDeviceManager().callAudioApi(6, "{\"volume\":50}", result), result);
    print(engine.getDeviceManager().callVideoApi(7, "{}", result), result);
    System.out.println("rtc engine: " + engine.getRtcEngine());
    engine.destroy();
  }
}
