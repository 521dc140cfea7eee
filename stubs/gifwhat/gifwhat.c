/*
 * Stand-in for the app's native library "gifwhat" (SplashActivity's uis, first, second, words).
 * The real values are not part of this source. Each function returns the Java system property
 * "gifwhat.<name>", or "" when it is unset, so a run supplies the values as settings.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

JNIEXPORT jstring JNICALL Java_galtezo_atedpho_tostatus_SplashActivity_uis(JNIEnv *env, jobject self) {
    return property(env, "gifwhat.uis");
}

JNIEXPORT jstring JNICALL Java_galtezo_atedpho_tostatus_SplashActivity_first(JNIEnv *env, jobject self) {
    return property(env, "gifwhat.first");
}

JNIEXPORT jstring JNICALL Java_galtezo_atedpho_tostatus_SplashActivity_second(JNIEnv *env, jobject self) {
    return property(env, "gifwhat.second");
}

JNIEXPORT jstring JNICALL Java_galtezo_atedpho_tostatus_SplashActivity_words(JNIEnv *env, jobject self) {
    return property(env, "gifwhat.words");
}
