/*
 * Stand-in for the native audio engine (libgranny_audio.so), which can't be had here.
 * It binds every native that com.melvato.granny.NativeAudio declares, makes no sound, and keeps
 * the state callers read back: init's status, which voices are playing (a non-looping voice is
 * busy for the length of its sound, taken from the pack sizes as 16 kHz 16-bit mono PCM), and the
 * voice codec (every second sample of a 640-sample frame as 8-bit mu-law, 320 bytes).
 * k(context, id) always answers null: no key is held here.
 * With NATIVE_AUDIO_TRACE set in the environment, each call is printed to stderr.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define VOICES 72
#define BYTES_PER_SECOND 32000.0

static int sound_count;
static int *sound_sizes;
static double busy_until[VOICES];
static int looping[VOICES];
static int suspended;

static void trace(const char *fmt, ...) {
    if (!getenv("NATIVE_AUDIO_TRACE")) return;
    va_list ap;
    va_start(ap, fmt);
    fputs("native audio: ", stderr);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static int valid_voice(jint voice) { return voice >= 0 && voice < VOICES; }

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_melvato_granny_NativeAudio_##name

NATIVE(jint, init)(JNIEnv *env, jobject self, jint fd, jlong start, jlong length, jlong dataOffset,
                   jlongArray offsets, jintArray sizes, jbooleanArray streams) {
    jsize n = sizes ? (*env)->GetArrayLength(env, sizes) : 0;
    free(sound_sizes);
    sound_sizes = calloc(n > 0 ? n : 1, sizeof(int));
    if (n > 0) (*env)->GetIntArrayRegion(env, sizes, 0, n, (jint *) sound_sizes);
    sound_count = n;
    memset(busy_until, 0, sizeof busy_until);
    memset(looping, 0, sizeof looping);
    trace("init fd=%d start=%lld length=%lld data=%lld sounds=%d", fd, (long long) start,
          (long long) length, (long long) dataOffset, n);
    return 0;
}

NATIVE(void, suspend)(JNIEnv *env, jobject self) { suspended = 1; trace("suspend"); }
NATIVE(void, wake)(JNIEnv *env, jobject self) { suspended = 0; trace("wake"); }

NATIVE(void, setGain)(JNIEnv *env, jobject self, jint voice, jfloat gain) { trace("setGain %d %.3f", voice, gain); }
NATIVE(void, setOcclusion)(JNIEnv *env, jobject self, jint voice, jfloat v) { trace("setOcclusion %d %.3f", voice, v); }
NATIVE(void, setRoomReverb)(JNIEnv *env, jobject self, jint voice, jfloat v) { trace("setRoomReverb %d %.3f", voice, v); }
NATIVE(void, setListener)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z, jfloat f, jfloat u, jfloat r) {
    trace("setListener %.2f %.2f %.2f %.2f %.2f %.2f", x, y, z, f, u, r);
}

NATIVE(void, play)(JNIEnv *env, jobject self, jint voice, jint track, jboolean loop, jboolean restart) {
    trace("play voice=%d track=%d loop=%d restart=%d", voice, track, loop, restart);
    if (!valid_voice(voice)) return;
    looping[voice] = loop;
    double length = (track >= 0 && track < sound_count) ? sound_sizes[track] / BYTES_PER_SECOND : 0;
    busy_until[voice] = now_seconds() + length;
}

NATIVE(void, stop)(JNIEnv *env, jobject self, jint voice) {
    trace("stop %d", voice);
    if (!valid_voice(voice)) return;
    looping[voice] = 0;
    busy_until[voice] = 0;
}

NATIVE(jboolean, r)(JNIEnv *env, jobject self) { trace("r"); return JNI_FALSE; }

NATIVE(jboolean, isBusy)(JNIEnv *env, jobject self, jint voice) {
    if (!valid_voice(voice)) return JNI_FALSE;
    return looping[voice] || now_seconds() < busy_until[voice];
}

NATIVE(void, setWorldMuffle)(JNIEnv *env, jobject self, jfloat v) { trace("setWorldMuffle %.3f", v); }
NATIVE(void, setPosition)(JNIEnv *env, jobject self, jint voice, jfloat x, jfloat y, jfloat z) {
    trace("setPosition %d %.2f %.2f %.2f", voice, x, y, z);
}
NATIVE(void, setFloors)(JNIEnv *env, jobject self, jint voice, jint floors) { trace("setFloors %d %d", voice, floors); }
NATIVE(void, setPitch)(JNIEnv *env, jobject self, jint voice, jfloat pitch) { trace("setPitch %d %.3f", voice, pitch); }
NATIVE(void, setMasterGain)(JNIEnv *env, jobject self, jfloat v) { trace("setMasterGain %.3f", v); }
NATIVE(void, setReverbLevel)(JNIEnv *env, jobject self, jfloat v) { trace("setReverbLevel %.3f", v); }
NATIVE(jint, t)(JNIEnv *env, jobject self) { trace("t"); return 0; }
NATIVE(jint, selfTest)(JNIEnv *env, jobject self) { trace("selfTest"); return 0; }
NATIVE(void, setSend)(JNIEnv *env, jobject self, jint voice, jfloat v) { trace("setSend %d %.3f", voice, v); }
NATIVE(void, setRearEffect)(JNIEnv *env, jobject self, jfloat v) { trace("setRearEffect %.3f", v); }
NATIVE(void, setWobble)(JNIEnv *env, jobject self, jfloat depth, jfloat rate) { trace("setWobble %.3f %.3f", depth, rate); }

NATIVE(void, voicePlay)(JNIEnv *env, jobject self, jint handle, jbyteArray data, jint off, jint len, jint seq, jboolean last) {
    trace("voicePlay handle=%d len=%d seq=%d last=%d", handle, len, seq, last);
}
NATIVE(void, voicePlace)(JNIEnv *env, jobject self, jint handle, jfloat x, jfloat y, jfloat z, jfloat gain, jboolean spatial) {
    trace("voicePlace %d %.2f %.2f %.2f %.2f %d", handle, x, y, z, gain, spatial);
}
NATIVE(void, voiceReset)(JNIEnv *env, jobject self, jint handle) { trace("voiceReset %d", handle); }

static unsigned char mulaw(int sample) {
    const int bias = 0x84, clip = 32635;
    int sign = (sample >> 8) & 0x80;
    if (sign) sample = -sample;
    if (sample > clip) sample = clip;
    sample += bias;
    int exponent = 7;
    for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
    int mantissa = (sample >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

NATIVE(jbyteArray, voiceEncode)(JNIEnv *env, jobject self, jshortArray frame) {
    jsize n = frame ? (*env)->GetArrayLength(env, frame) : 0;
    jshort *pcm = n > 0 ? (*env)->GetShortArrayElements(env, frame, NULL) : NULL;
    jsize out_len = n / 2;
    jbyteArray out = (*env)->NewByteArray(env, out_len);
    if (out_len > 0) {
        jbyte *bytes = malloc(out_len);
        for (jsize i = 0; i < out_len; i++) bytes[i] = (jbyte) mulaw(pcm[2 * i]);
        (*env)->SetByteArrayRegion(env, out, 0, out_len, bytes);
        free(bytes);
    }
    if (pcm) (*env)->ReleaseShortArrayElements(env, frame, pcm, JNI_ABORT);
    trace("voiceEncode %d samples -> %d bytes", n, out_len);
    return out;
}

NATIVE(void, voiceEncoderReset)(JNIEnv *env, jobject self) { trace("voiceEncoderReset"); }

NATIVE(jbyteArray, k)(JNIEnv *env, jobject self, jobject context, jint id) {
    trace("k %d -> null", id);
    return NULL;
}
