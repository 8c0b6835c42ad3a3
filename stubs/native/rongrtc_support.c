/* Stand-in for the support plug-in's native library (RongRTCSupport): the audio channel handler
 * and the watermark filter that cn.rongcloud.rtc.support.* declare, done plainly. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* ---- audio channel handler: 16-bit interleaved stereo PCM, processed in place ----
 * mode 1: the left channel on both sides; mode 2: the right channel on both sides;
 * any other mode leaves the samples as they are. Returns the bytes processed. */
typedef struct {
    int16_t *buffers[2]; /* 0: ktv track, 1: playback track */
    jlong capacities[2];
} AudioTrackHandler;

static jint process_channels(AudioTrackHandler *h, int type, jint mode, jint capacity) {
    if (h == NULL || h->buffers[type] == NULL || capacity <= 0 || capacity > h->capacities[type]) {
        return 0;
    }
    int16_t *pcm = h->buffers[type];
    jint frames = capacity / 4;
    for (jint i = 0; i < frames; i++) {
        if (mode == 1) {
            pcm[2 * i + 1] = pcm[2 * i];
        } else if (mode == 2) {
            pcm[2 * i] = pcm[2 * i + 1];
        }
    }
    return capacity;
}

JNIEXPORT jlong JNICALL
Java_cn_rongcloud_rtc_support_audio_RCAudioChannelHandlerImpl_nativeCreateAudioTrackHandler(
        JNIEnv *env, jobject thiz) {
    AudioTrackHandler *h = calloc(1, sizeof(AudioTrackHandler));
    return (jlong) (intptr_t) h;
}

JNIEXPORT void JNICALL
Java_cn_rongcloud_rtc_support_audio_RCAudioChannelHandlerImpl_nativeCacheDirectBufferAddress(
        JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint type) {
    AudioTrackHandler *h = (AudioTrackHandler *) (intptr_t) handle;
    if (h == NULL || type < 0 || type > 1) {
        return;
    }
    h->buffers[type] = (int16_t *) (*env)->GetDirectBufferAddress(env, buffer);
    h->capacities[type] = h->buffers[type] == NULL ? 0 : (*env)->GetDirectBufferCapacity(env, buffer);
}

JNIEXPORT jint JNICALL
Java_cn_rongcloud_rtc_support_audio_RCAudioChannelHandlerImpl_nativeHandleKtvTrackMode(
        JNIEnv *env, jobject thiz, jlong handle, jint mode, jint capacity) {
    return process_channels((AudioTrackHandler *) (intptr_t) handle, 0, mode, capacity);
}

JNIEXPORT jint JNICALL
Java_cn_rongcloud_rtc_support_audio_RCAudioChannelHandlerImpl_nativeHandlePlayTrackMode(
        JNIEnv *env, jobject thiz, jlong handle, jint mode, jint capacity) {
    return process_channels((AudioTrackHandler *) (intptr_t) handle, 1, mode, capacity);
}

JNIEXPORT void JNICALL
Java_cn_rongcloud_rtc_support_audio_RCAudioChannelHandlerImpl_nativeDestroyAudioTrackHandler(
        JNIEnv *env, jobject thiz, jlong handle) {
    free((AudioTrackHandler *) (intptr_t) handle);
}

/* ---- watermark: the logo's box (logoWidth x logoHeight at x,y as fractions of the frame)
 * drawn white into the Y plane, neutral into U and V (I420, half-size chroma planes). ---- */
typedef struct {
    jint width, height;
    jint left, top, logo_width, logo_height;
} Watermark;

static jfloat float_field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, cls, name, "F");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetFloatField(env, obj, id);
}

static jint int_field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
    jfieldID id = (*env)->GetFieldID(env, cls, name, "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    return (*env)->GetIntField(env, obj, id);
}

JNIEXPORT jlong JNICALL
Java_cn_rongcloud_rtc_support_video_RCWaterMarkFilterImpl_nativeInitWatermarkEnv(
        JNIEnv *env, jobject thiz, jint width, jint height, jstring icon_path, jobject rect) {
    if (width <= 0 || height <= 0 || icon_path == NULL || rect == NULL) {
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, rect);
    Watermark *w = calloc(1, sizeof(Watermark));
    if (w == NULL) {
        return 0;
    }
    w->width = width;
    w->height = height;
    w->left = (jint) (float_field(env, rect, cls, "x") * width);
    w->top = (jint) (float_field(env, rect, cls, "y") * height);
    w->logo_width = int_field(env, rect, cls, "logoWidth");
    w->logo_height = int_field(env, rect, cls, "logoHeight");
    return (jlong) (intptr_t) w;
}

JNIEXPORT jint JNICALL
Java_cn_rongcloud_rtc_support_video_RCWaterMarkFilterImpl_nativeDrawWatermark(
        JNIEnv *env, jobject thiz, jlong handle, jobject y_plane, jobject u_plane, jobject v_plane,
        jint width, jint height) {
    Watermark *w = (Watermark *) (intptr_t) handle;
    uint8_t *y = (*env)->GetDirectBufferAddress(env, y_plane);
    uint8_t *u = (*env)->GetDirectBufferAddress(env, u_plane);
    uint8_t *v = (*env)->GetDirectBufferAddress(env, v_plane);
    if (w == NULL || y == NULL || u == NULL || v == NULL || width != w->width || height != w->height
        || (*env)->GetDirectBufferCapacity(env, y_plane) < (jlong) width * height) {
        return -1;
    }
    jint right = w->left + w->logo_width > width ? width : w->left + w->logo_width;
    jint bottom = w->top + w->logo_height > height ? height : w->top + w->logo_height;
    jint chroma_width = (width + 1) / 2;
    jlong chroma_size = (jlong) chroma_width * ((height + 1) / 2);
    int chroma_ok = (*env)->GetDirectBufferCapacity(env, u_plane) >= chroma_size
            && (*env)->GetDirectBufferCapacity(env, v_plane) >= chroma_size;
    for (jint row = w->top < 0 ? 0 : w->top; row < bottom; row++) {
        for (jint col = w->left < 0 ? 0 : w->left; col < right; col++) {
            y[row * width + col] = 235;
            if (chroma_ok) {
                u[(row / 2) * chroma_width + col / 2] = 128;
                v[(row / 2) * chroma_width + col / 2] = 128;
            }
        }
    }
    return 0;
}

JNIEXPORT void JNICALL
Java_cn_rongcloud_rtc_support_video_RCWaterMarkFilterImpl_nativeDestroyWatermarkEnv(
        JNIEnv *env, jobject thiz, jlong handle) {
    free((Watermark *) (intptr_t) handle);
}
