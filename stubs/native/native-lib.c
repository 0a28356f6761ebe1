/*
 * Stand-in for the Mesa3 expansion board library "native-lib" that App loads. The board is a device
 * that is not here: every call answers 0 / false and changes nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_renviren_datalogger6_app_App_getExpID(JNIEnv *env, jobject app) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_renviren_datalogger6_app_App_PowerCan(JNIEnv *env, jobject app, jboolean on) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renviren_datalogger6_app_App_Power12v(JNIEnv *env, jobject app, jboolean on) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_renviren_datalogger6_app_App_appCreate(JNIEnv *env, jobject app) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_renviren_datalogger6_app_App_appDestroy(JNIEnv *env, jobject app) { }
