/*
 * Stand-in for the native MSP library libmsp.so (the eMBMS middleware core, which no package
 * serves). Each native method of com.qualcomm.ltebc.LTEApplication, and LTEHTTPClientService's
 * jget_response and jpost_response, is forwarded to the static method of the same name in the
 * Java class standin.MspStandIn, which does the MSP's part. Its one native part of its own is
 * the write of captured content into the descriptors the app hands over (FileDeliveryMsi).
 */
#include <jni.h>
#include <unistd.h>

#define STANDIN "standin/MspStandIn"
#define APP(name) Java_com_qualcomm_ltebc_LTEApplication_##name
#define HTTP(name) Java_com_qualcomm_ltebc_LTEHTTPClientService_##name

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, STANDIN);
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define CALL(kind, fail, name, sig, ...) \
    jclass c; jmethodID m = method(env, &c, name, sig); \
    return m ? (*env)->CallStatic##kind##Method(env, c, m, ##__VA_ARGS__) : fail;

#define CALL_VOID(name, sig, ...) \
    jclass c; jmethodID m = method(env, &c, name, sig); \
    if (m) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__);

JNIEXPORT jint JNICALL APP(jinitialize)(JNIEnv *env, jobject self, jstring externalPath,
        jstring internalPath, jint carrierConfigChanged, jstring cellPlmn, jstring simPlmn,
        jint roaming, jint wifi, jint lte, jobject extra) {
    /* The MSP reads the extra parameters' fields itself. */
    jclass e = (*env)->GetObjectClass(env, extra);
    jint wakeupMode = (*env)->GetIntField(env, extra, (*env)->GetFieldID(env, e, "wakeupMode", "I"));
    jboolean whitelist = (*env)->GetBooleanField(env, extra, (*env)->GetFieldID(env, e, "whitelistStatus", "Z"));
    jboolean nrsa = (*env)->GetBooleanField(env, extra, (*env)->GetFieldID(env, e, "isCurrentRatNRSA", "Z"));
    jobject version = (*env)->GetObjectField(env, extra,
            (*env)->GetFieldID(env, e, "embmsslServerVersion", "Ljava/lang/String;"));
    CALL(Int, 0, "jinitialize",
            "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;IIIIZZLjava/lang/String;)I",
            externalPath, internalPath, carrierConfigChanged, cellPlmn, simPlmn, roaming, wifi, lte,
            wakeupMode, whitelist, nrsa, version)
}

JNIEXPORT jint JNICALL APP(jshutdown)(JNIEnv *env, jobject self) {
    CALL(Int, -1, "jshutdown", "()I")
}

JNIEXPORT void JNICALL APP(jNetworkStateUpdate)(JNIEnv *env, jobject self, jstring plmn,
        jint roaming, jint wifi, jint lte) {
    CALL_VOID("jNetworkStateUpdate", "(Ljava/lang/String;III)V", plmn, roaming, wifi, lte)
}

JNIEXPORT void JNICALL APP(jUpdateMountPoints)(JNIEnv *env, jobject self, jobjectArray mounts,
        jobjectArray paths) {
    CALL_VOID("jUpdateMountPoints", "([Ljava/lang/String;[Ljava/lang/String;)V", mounts, paths)
}

JNIEXPORT void JNICALL APP(jmessageToMSP)(JNIEnv *env, jobject self, jstring msg) {
    CALL_VOID("jmessageToMSP", "(Ljava/lang/String;)V", msg)
}

JNIEXPORT jint JNICALL APP(jgetMsiPort)(JNIEnv *env, jobject self) {
    CALL(Int, 0, "jgetMsiPort", "()I")
}

JNIEXPORT jstring JNICALL APP(jgetNetworkConstraintForADP)(JNIEnv *env, jobject self) {
    CALL(Object, NULL, "jgetNetworkConstraintForADP", "()Ljava/lang/String;")
}

JNIEXPORT jint JNICALL APP(jgetHttpConnectionTimeout)(JNIEnv *env, jobject self) {
    CALL(Int, 0, "jgetHttpConnectionTimeout", "()I")
}

JNIEXPORT jint JNICALL APP(jgetHttpRetryAttempts)(JNIEnv *env, jobject self) {
    CALL(Int, 0, "jgetHttpRetryAttempts", "()I")
}

JNIEXPORT jint JNICALL APP(jgetHttpRetryIntervalFactor)(JNIEnv *env, jobject self) {
    CALL(Int, 0, "jgetHttpRetryIntervalFactor", "()I")
}

JNIEXPORT jboolean JNICALL APP(jupdateSIMPLMNIfConfigured)(JNIEnv *env, jobject self, jstring plmns) {
    CALL(Boolean, JNI_FALSE, "jupdateSIMPLMNIfConfigured", "(Ljava/lang/String;)Z", plmns)
}

JNIEXPORT jint JNICALL HTTP(jget_1response)(JNIEnv *env, jobject self, jint status, jstring text,
        jbyteArray body, jobjectArray names, jobjectArray values, jint msgId) {
    CALL(Int, -1, "jget_response",
            "(ILjava/lang/String;[B[Ljava/lang/Object;[Ljava/lang/Object;I)I",
            status, text, body, names, values, msgId)
}

JNIEXPORT jint JNICALL HTTP(jpost_1response)(JNIEnv *env, jobject self, jint status,
        jstring filename, jint msgId, jobjectArray names, jobjectArray values) {
    CALL(Int, -1, "jpost_response",
            "(ILjava/lang/String;I[Ljava/lang/Object;[Ljava/lang/Object;)I",
            status, filename, msgId, names, values)
}

/*
 * A capture's write: the MSP writes the content into a descriptor that the app handed it in a
 * tempFileResponse, which the MSP then owns, and closes it. Returns the count written, or -1.
 */
JNIEXPORT jint JNICALL Java_standin_FileDeliveryMsi_writeDescriptor(JNIEnv *env, jclass cls, jint fd,
        jbyteArray data) {
    jsize length = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jsize done = 0;
    while (bytes != NULL && done < length) {
        ssize_t count = write(fd, bytes + done, length - done);
        if (count <= 0) {
            break;
        }
        done += count;
    }
    if (bytes != NULL) {
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
    return (close(fd) == 0 && done == length) ? done : -1;
}
