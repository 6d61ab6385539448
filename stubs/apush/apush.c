/*
 * Stand-in for the native library "apush" that BaseAction loads (the original is missing).
 * It hides no address: each getter returns a Java system property that points at the
 * stand-in server on this machine (apush.domain, apush.walletDomain).
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, name);
    jstring fallback = (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, fallback);
}

JNIEXPORT jstring JNICALL Java_com_elveria_im_server_BaseAction_getHLDOMAIN(JNIEnv *env, jclass cls) {
    return property(env, "apush.domain");
}

JNIEXPORT jstring JNICALL Java_com_elveria_im_server_BaseAction_getHLWALLETDOMAIN(JNIEnv *env, jclass cls) {
    return property(env, "apush.walletDomain");
}
