/*
 * Stand-in for the app's native library "test" (System.loadLibrary in ActivityBase).
 * It holds only the native methods that the app calls and does their work through Java:
 * connectRDB fetches a file from the app's server and returns its text (null when the fetch
 * fails); connectImageThumb and connectImageBig point the given drawee view at the server's
 * thumbnail or big image. The server is the setting wp.server (a system property), else the
 * environment variable WP_SERVER, else http://127.0.0.1:8080/ on this machine.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring serverUrl(JNIEnv *env, const char *folder, jstring file) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, sys, getProperty, (*env)->NewStringUTF(env, "wp.server"));
    const char *base = getenv("WP_SERVER");
    const char *propChars = prop ? (*env)->GetStringUTFChars(env, prop, NULL) : NULL;
    const char *fileChars = (*env)->GetStringUTFChars(env, file, NULL);
    char url[2048];
    snprintf(url, sizeof url, "%s%s%s", propChars ? propChars : base ? base : "http://127.0.0.1:8080/", folder, fileChars);
    (*env)->ReleaseStringUTFChars(env, file, fileChars);
    if (propChars) (*env)->ReleaseStringUTFChars(env, prop, propChars);
    return (*env)->NewStringUTF(env, url);
}

JNIEXPORT jstring JNICALL Java_com_hd_factory_sp_car_ActivityBase_connectRDB(JNIEnv *env, jobject self, jobject ctx, jstring filename, jint mainServerID) {
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jobject url = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"), serverUrl(env, "", filename));
    jobject in = url ? (*env)->CallObjectMethod(env, url, (*env)->GetMethodID(env, urlClass, "openStream", "()Ljava/io/InputStream;")) : NULL;
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jclass datas = (*env)->FindClass(env, "com/hd/factory/sp/car/MyDatas");
    jobject text = (*env)->CallStaticObjectMethod(env, datas, (*env)->GetStaticMethodID(env, datas, "inputStream2String", "(Ljava/io/InputStream;)Ljava/lang/String;"), in);
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "close", "()V"));
    (*env)->ExceptionClear(env);
    return (jstring) text;
}

static jstring setImage(JNIEnv *env, jobject view, const char *folder, jstring file) {
    jstring url = serverUrl(env, folder, file);
    jclass uriClass = (*env)->FindClass(env, "android/net/Uri");
    jobject uri = (*env)->CallStaticObjectMethod(env, uriClass, (*env)->GetStaticMethodID(env, uriClass, "parse", "(Ljava/lang/String;)Landroid/net/Uri;"), url);
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, view), "setImageURI", "(Landroid/net/Uri;)V"), uri);
    return url;
}

JNIEXPORT jstring JNICALL Java_com_hd_factory_sp_car_ActivityBase_connectImageThumb(JNIEnv *env, jobject self, jobject ctx, jobject view, jstring url, jint totalImgNum) {
    return setImage(env, view, "thumb/", url);
}

JNIEXPORT jstring JNICALL Java_com_hd_factory_sp_car_ActivityBase_connectImageBig(JNIEnv *env, jobject self, jobject ctx, jobject view, jstring url, jint totalImgNum) {
    return setImage(env, view, "big/", url);
}
