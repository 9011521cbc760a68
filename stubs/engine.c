/* Stand-in for the native engine library that IrisRtcEngine loads, not the engine: each call is
 * answered with JSON built from what arrived, engine and channel answers coming back as events. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
  jobject targets[2]; /* the engine side and the channel side that events go to */
  jobject rtcEngine;
} Engine;

enum { ENGINE, CHANNEL, AUDIO, VIDEO };
static const char *PARTS[] = {"engine", "channel", "audio", "video"};
#define E(handle) ((Engine *)(handle))
#define JNI(type, name, ...) \
  JNIEXPORT type JNICALL Java_io_agora_iris_rtc_##name(JNIEnv *env, jobject self, jlong handle, ##__VA_ARGS__)
#define METHOD(obj, name, sig) (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig)

static jint answer(JNIEnv *env, jlong handle, int side, jint apiType,
                   jstring params, jbyteArray buffer, jobject texture, jobject result) {
  if (handle == 0) return -1; /* no engine */
  const char *p = params ? (*env)->GetStringUTFChars(env, params, NULL) : "null";
  jstring ts = texture ? (*env)->CallObjectMethod(env, texture, METHOD(texture, "toString", "()Ljava/lang/String;")) : NULL;
  const char *t = ts ? (*env)->GetStringUTFChars(env, ts, NULL) : NULL;
  size_t n = 96 + strlen(p) + (t ? strlen(t) : 0);
  char *json = malloc(n);
  int len = snprintf(json, n, "{\"part\":\"%s\",\"apiType\":%d,\"params\":%s", PARTS[side], apiType, p);
  if (buffer) len += snprintf(json + len, n - len, ",\"buffer\":%d", (*env)->GetArrayLength(env, buffer));
  if (t) len += snprintf(json + len, n - len, ",\"texture\":\"%s\"", t);
  strcpy(json + len, "}");
  jstring data = (*env)->NewStringUTF(env, json);
  free(json);
  if (params) (*env)->ReleaseStringUTFChars(env, params, p);
  if (t) (*env)->ReleaseStringUTFChars(env, ts, t);

  (*env)->CallObjectMethod(env, result, METHOD(result, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), data);
  jobject target = side > CHANNEL ? NULL : E(handle)->targets[side];
  if (!target) return 0;
  jstring event = (*env)->NewStringUTF(env, "callApi");
  if (buffer) {
    (*env)->CallVoidMethod(env, target, METHOD(target, "OnEvent", "(Ljava/lang/String;Ljava/lang/String;[B)V"), event, data, buffer);
  } else {
    (*env)->CallVoidMethod(env, target, METHOD(target, "OnEvent", "(Ljava/lang/String;Ljava/lang/String;)V"), event, data);
  }
  return 0;
}

static void setTarget(JNIEnv *env, jlong handle, int side, jobject self) {
  (*env)->DeleteGlobalRef(env, E(handle)->targets[side]);
  E(handle)->targets[side] = (*env)->NewGlobalRef(env, self);
}

JNIEXPORT jlong JNICALL Java_io_agora_iris_rtc_IrisRtcEngine_CreateIrisRtcEngine(JNIEnv *env, jobject self, jobject context) {
  return (jlong)calloc(1, sizeof(Engine));
}

JNI(void, IrisRtcEngine_DestroyIrisRtcEngine) {
  (*env)->DeleteGlobalRef(env, E(handle)->targets[ENGINE]);
  (*env)->DeleteGlobalRef(env, E(handle)->targets[CHANNEL]);
  (*env)->DeleteGlobalRef(env, E(handle)->rtcEngine);
  free(E(handle));
}

JNI(void, IrisRtcEngine_nativeSetEventHandlerSelf) { setTarget(env, handle, ENGINE, self); }

JNI(void, IrisRtcChannel_nativeSetEventHandlerSelf) { setTarget(env, handle, CHANNEL, self); }

JNI(jobject, IrisRtcEngine_getRtcEngine) {
  if (handle == 0) return NULL;
  if (!E(handle)->rtcEngine) {
    E(handle)->rtcEngine = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "rtc engine"));
  }
  return E(handle)->rtcEngine;
}

/* The channel and the devices live in the engine, so its handle stands for them too. */
JNI(jlong, IrisRtcChannel_GetIrisRtcChannel) { return handle; }

JNI(jlong, IrisRtcDeviceManager_GetIrisRtcDeviceManager) { return handle; }

JNI(jint, IrisRtcEngine_CallApi__JILjava_lang_String_2Ljava_lang_StringBuffer_2, jint apiType, jstring params, jobject result) {
  return answer(env, handle, ENGINE, apiType, params, NULL, NULL, result);
}

JNI(jint, IrisRtcEngine_CallApi__JILjava_lang_String_2_3BLjava_lang_StringBuffer_2, jint apiType, jstring params, jbyteArray buffer, jobject result) {
  return answer(env, handle, ENGINE, apiType, params, buffer, NULL, result);
}

JNI(jint, IrisRtcEngine_CallApi__JILjava_lang_String_2Ljava_lang_Object_2Ljava_lang_StringBuffer_2, jint apiType, jstring params, jobject texture, jobject result) {
  return answer(env, handle, ENGINE, apiType, params, NULL, texture, result);
}

JNI(jint, IrisRtcChannel_CallApi__JILjava_lang_String_2Ljava_lang_StringBuffer_2, jint apiType, jstring params, jobject result) {
  return answer(env, handle, CHANNEL, apiType, params, NULL, NULL, result);
}

JNI(jint, IrisRtcChannel_CallApi__JILjava_lang_String_2_3BLjava_lang_StringBuffer_2, jint apiType, jstring params, jbyteArray buffer, jobject result) {
  return answer(env, handle, CHANNEL, apiType, params, buffer, NULL, result);
}

JNI(jint, IrisRtcDeviceManager_CallAudioApi, jint apiType, jstring params, jobject result) {
  return answer(env, handle, AUDIO, apiType, params, NULL, NULL, result);
}

JNI(jint, IrisRtcDeviceManager_CallVideoApi, jint apiType, jstring params, jobject result) {
  return answer(env, handle, VIDEO, apiType, params, NULL, NULL, result);
}
