/*
 * Stand-in for the maker's native sleep-analysis library DorvoNo, which can't be had.
 * It computes nothing of that library's algorithms: each JNI method of
 * com.dorvono.XpillowInterface returns a plain result made from its arguments.
 */
#include <jni.h>

/* A new byte[] holding the first len bytes of src. */
static jbyteArray CopyBytes(JNIEnv *env, jbyteArray src, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, len, bytes);
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL Java_com_dorvono_XpillowInterface_Test(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvono_XpillowInterface_GetModels(JNIEnv *env, jobject self, jbyteArray PackBuff, jlong len) {
    return CopyBytes(env, PackBuff, (jsize) len);
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvono_XpillowInterface_GetSleepResult(JNIEnv *env, jobject self, jbyteArray PackBuff, jlong len) {
    return CopyBytes(env, PackBuff, (jsize) len);
}

JNIEXPORT jint JNICALL Java_com_dorvono_XpillowInterface_SetPara(JNIEnv *env, jobject self, jbyteArray PackBuff, jlong len) {
    return (jint) len;
}

JNIEXPORT jint JNICALL Java_com_dorvono_XpillowInterface_OneDayJudge(JNIEnv *env, jobject self, jbyteArray pActH, jint lActHsize, jbyteArray pActHtime, jint ltimehsize) {
    return lActHsize == ltimehsize ? 1 : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_dorvono_XpillowInterface_GetAvgTime(JNIEnv *env, jobject self, jbyteArray sleepstages, jint Len) {
    return CopyBytes(env, sleepstages, Len);
}

JNIEXPORT jdoubleArray JNICALL Java_com_dorvono_XpillowInterface_GetDrawData(JNIEnv *env, jobject self, jdouble portion, jdoubleArray arrValue, jint nLen) {
    jdoubleArray out = (*env)->NewDoubleArray(env, nLen);
    jdouble *values = (*env)->GetDoubleArrayElements(env, out, NULL);
    (*env)->GetDoubleArrayRegion(env, arrValue, 0, nLen, values);
    for (jint i = 0; i < nLen; i++) values[i] *= portion;
    (*env)->ReleaseDoubleArrayElements(env, out, values, 0);
    return out;
}
