/* Stand-in for the media engine's native library (_RongRTC_so): the engine's Java layer stand-in
 * is plain Java, so this library only has to load. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
