/*
 * Stand-in for the native library "zzcs" that the device build ships (libzzcs.so).
 * It only gives the JVM the two entry points the Java code binds; the start-up work the
 * real library does on the device is not rebuilt here.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_info_selnorex_appcenter_AppCenter_zzcsOnAppStart(JNIEnv *env, jobject center) {
}

JNIEXPORT void JNICALL Java_info_selnorex_appcenter_AppUtils_zzcsOnAppStart(JNIEnv *env, jclass utils, jobject context) {
}
