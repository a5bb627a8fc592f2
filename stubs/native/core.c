/*
 * Stand-in for the display engine's native core (libpcoip.core.client.so): the renderer, the
 * device and the protocol peer, which can't be had here. It implements every native method of
 * PCoIPCoreClient so that the app's code runs: connecting answers CONNECTED, each topology is
 * accepted as asked, a display buffer is filled with a plain desktop colour and refreshed, and the
 * desktop sends its cursor shape. Keyboard, mouse and touch input is recorded one line per call
 * (engine_record, in vchan.c). The desktop keeps the text typed on it; Ctrl+C there copies that
 * text to the client's clipboard. Session statistics come from its own clock since connecting.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CLIENT(name) Java_com_drarovex_pcoip_core_client_PCoIPCoreClient_##name
#define PKG "com/drarovex/pcoip/core/client/"

void engine_record(const char *format, ...);
void engine_desktop_copy(const char *text);

struct listener {
    jobject object;
    jobject userData;
};

static struct listener sConnection, sCursor, sTopology, sPerformance;
static int sConnected;
static long long sConnectedAt, sEstablishedAt, sFirstImageAt;
static int sCtrlDown;
static char sTyped[4096];
static size_t sTypedLength;

static long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

static void set_listener(JNIEnv *env, struct listener *target, jobject listener, jobject userData) {
    if (target->object != NULL) {
        (*env)->DeleteGlobalRef(env, target->object);
    }
    if (target->userData != NULL) {
        (*env)->DeleteGlobalRef(env, target->userData);
    }
    target->object = listener == NULL ? NULL : (*env)->NewGlobalRef(env, listener);
    target->userData = userData == NULL ? NULL : (*env)->NewGlobalRef(env, userData);
}

static jmethodID method(JNIEnv *env, jobject object, const char *name, const char *signature) {
    return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), name, signature);
}

static jobject constant(JNIEnv *env, const char *enumClass, const char *name) {
    char signature[128];
    jclass type = (*env)->FindClass(env, enumClass);
    snprintf(signature, sizeof signature, "L%s;", enumClass);
    return (*env)->GetStaticObjectField(env, type, (*env)->GetStaticFieldID(env, type, name, signature));
}

static void send_connection(JNIEnv *env, const char *state, const char *cause) {
    if (sConnection.object != NULL) {
        (*env)->CallVoidMethod(env, sConnection.object,
                method(env, sConnection.object, "onConnection", "(L" PKG "ConnectionState;L" PKG "DisconnectCause;Ljava/lang/Object;)V"),
                constant(env, PKG "ConnectionState", state), constant(env, PKG "DisconnectCause", cause), sConnection.userData);
    }
}

/* A 16 x 16 arrow, RGBA: opaque black inside the triangle, transparent outside. */
static void send_cursor(JNIEnv *env) {
    jbyte bits[16 * 16 * 4];
    int x, y;
    memset(bits, 0, sizeof bits);
    for (y = 0; y < 16; y++) {
        for (x = 0; x <= y * 2 / 3; x++) {
            bits[(y * 16 + x) * 4 + 3] = (jbyte) 0xff;
        }
    }
    jbyteArray array = (*env)->NewByteArray(env, sizeof bits);
    (*env)->SetByteArrayRegion(env, array, 0, sizeof bits, bits);
    (*env)->CallVoidMethod(env, sCursor.object,
            method(env, sCursor.object, "onCursorShapeChanged", "(L" PKG "CursorType;IIIIII[BLjava/lang/Object;)V"),
            constant(env, PKG "CursorType", "BMP_ALPHA"), 0, 0, 16, 16, 32, 1, array, sCursor.userData);
}

JNIEXPORT void JNICALL CLIENT(connectNative)(JNIEnv *env, jobject self, jstring ip, jstring hostname, jstring dnsServer,
        jstring port, jstring sessionId, jstring connectTag, jboolean hasCredentials, jboolean isSet, jstring data,
        jstring issuedDate, jstring expirationDate, jobjectArray altTargets) {
    const char *address = (*env)->GetStringUTFChars(env, ip, NULL);
    const char *portText = (*env)->GetStringUTFChars(env, port, NULL);
    engine_record("connect %s:%s", address, portText);
    (*env)->ReleaseStringUTFChars(env, ip, address);
    (*env)->ReleaseStringUTFChars(env, port, portText);
    sConnected = 1;
    sConnectedAt = now_ms();
    sEstablishedAt = sFirstImageAt = 0;
    sTypedLength = 0;
    sCtrlDown = 0;
    send_connection(env, "CONNECTED", "NONE");
}

JNIEXPORT void JNICALL CLIENT(cancelReconnection)(JNIEnv *env, jobject self) {
    engine_record("cancelReconnection");
    sConnected = 0;
}

JNIEXPORT void JNICALL CLIENT(clearDisplayBuffer)(JNIEnv *env, jobject self, jint displayId) {
}

JNIEXPORT void JNICALL CLIENT(disconnect)(JNIEnv *env, jobject self) {
    engine_record("disconnect");
    sConnected = 0;
}

JNIEXPORT void JNICALL CLIENT(exit)(JNIEnv *env, jobject self) {
    sConnected = 0;
}

JNIEXPORT jint JNICALL CLIENT(getVersion)(JNIEnv *env, jobject self) {
    return 1;
}

JNIEXPORT jint JNICALL CLIENT(initialize)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL CLIENT(isDirectRenderSupported)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jboolean JNICALL CLIENT(isTouchInputEnabled)(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

/* code: a set-1 scan code (extended keys 256 + code); state: 1 down, 0 up. */
JNIEXPORT void JNICALL CLIENT(keyboardSendKey)(JNIEnv *env, jobject self, jint code, jchar state) {
    engine_record("key %d %s", code, state ? "down" : "up");
    if (code == 29) {
        sCtrlDown = state != 0;
    } else if (code == 46 && state && sCtrlDown) {
        sTyped[sTypedLength] = '\0';
        engine_desktop_copy(sTyped);
    }
}

JNIEXPORT void JNICALL CLIENT(keyboardSendUnicode)(JNIEnv *env, jobject self, jchar unicode, jboolean down) {
    engine_record("unicode U+%04X %s", unicode, down ? "down" : "up");
    if (down && unicode < 0x80 && sTypedLength + 1 < sizeof sTyped) {
        sTyped[sTypedLength++] = (char) unicode;
    }
}

JNIEXPORT void JNICALL CLIENT(mouseSendAbsolute)(JNIEnv *env, jobject self, jint x, jint y, jint wheel, jint buttons) {
    engine_record("mouse %d %d wheel %d buttons %d", x, y, wheel, buttons);
}

JNIEXPORT void JNICALL CLIENT(pause)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL CLIENT(resume)(JNIEnv *env, jobject self) {
}

JNIEXPORT jobject JNICALL CLIENT(performanceGetStatus)(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT jint JNICALL CLIENT(sessionStatsGet)(JNIEnv *env, jobject self, jobject type) {
    jint which = (*env)->CallIntMethod(env, type, method(env, type, "ordinal", "()I"));
    long long now = now_ms();
    if (!sConnected) {
        return 0;
    }
    switch (which) {
        case 0: /* SESSION_ESTABLISHMENT_MS */
            return sEstablishedAt ? (jint) (sEstablishedAt - sConnectedAt + 1) : 0;
        case 1: /* FIRST_IMAGE_DATA_MS */
            return sFirstImageAt ? (jint) (sFirstImageAt - sConnectedAt + 1) : 0;
        case 2: /* RTT_MS */
            return (jint) (20 + (now - sConnectedAt) / 1000 % 10);
        default:
            return 0;
    }
}

JNIEXPORT void JNICALL CLIENT(setConfigParameterInt)(JNIEnv *env, jobject self, jstring name, jint value) {
}

JNIEXPORT void JNICALL CLIENT(setConfigParameterString)(JNIEnv *env, jobject self, jstring name, jstring value) {
}

JNIEXPORT void JNICALL CLIENT(setConnectionListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
    set_listener(env, &sConnection, listener, userData);
}

JNIEXPORT void JNICALL CLIENT(setCursorUpdateListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
    set_listener(env, &sCursor, listener, userData);
}

JNIEXPORT void JNICALL CLIENT(setPerformanceUpdateListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
    set_listener(env, &sPerformance, listener, userData);
}

JNIEXPORT void JNICALL CLIENT(setTopologyChangeListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
    set_listener(env, &sTopology, listener, userData);
}

JNIEXPORT void JNICALL CLIENT(setKeyboardStateListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
}

JNIEXPORT void JNICALL CLIENT(setStandbyListener)(JNIEnv *env, jobject self, jobject listener, jobject userData) {
}

/* The desktop accepts each topology as asked. */
JNIEXPORT void JNICALL CLIENT(setTopology)(JNIEnv *env, jobject self, jobjectArray topologies, jint flags) {
    jobject first = (*env)->GetObjectArrayElement(env, topologies, 0);
    jclass type = (*env)->GetObjectClass(env, first);
    engine_record("topology %dx%d", (*env)->GetIntField(env, first, (*env)->GetFieldID(env, type, "w", "I")),
            (*env)->GetIntField(env, first, (*env)->GetFieldID(env, type, "h", "I")));
    if (sConnected && sTopology.object != NULL) {
        if (!sEstablishedAt) {
            sEstablishedAt = now_ms();
        }
        (*env)->CallVoidMethod(env, sTopology.object,
                method(env, sTopology.object, "onTopologyChanged", "([L" PKG "PCoIPClientApiDisplayTopology;Ljava/lang/Object;)V"),
                topologies, sTopology.userData);
    }
}

/* Fills the whole buffer with the desktop colour; red and blue are equal, so RGBA and BGRA bitmaps read it alike. */
JNIEXPORT void JNICALL CLIENT(setDisplayBuffer)(JNIEnv *env, jobject self, jint displayId, jobject buffer, jint width,
        jint pitch, jobject rotation, jobject listener, jobject userData) {
    unsigned char *pixels = buffer == NULL ? NULL : (*env)->GetDirectBufferAddress(env, buffer);
    jlong size = buffer == NULL ? 0 : (*env)->GetDirectBufferCapacity(env, buffer);
    jlong i;
    if (!sConnected || pixels == NULL || width <= 0 || size < 4 * (jlong) width) {
        return;
    }
    for (i = 0; i + 3 < size; i += 4) {
        pixels[i] = 0x2e;
        pixels[i + 1] = 0x8b;
        pixels[i + 2] = 0x2e;
        pixels[i + 3] = 0xff;
    }
    if (!sFirstImageAt) {
        sFirstImageAt = now_ms();
    }
    (*env)->CallVoidMethod(env, listener, method(env, listener, "onDisplayRefresh", "(IIIIILjava/lang/Object;)V"),
            displayId, 0, 0, width, (jint) (size / (4 * (jlong) width)), userData);
    if (sCursor.object != NULL) {
        send_cursor(env);
    }
}

JNIEXPORT void JNICALL CLIENT(touchSend)(JNIEnv *env, jobject self, jobjectArray touchEvents) {
    engine_record("touch %d", touchEvents == NULL ? 0 : (*env)->GetArrayLength(env, touchEvents));
}

JNIEXPORT jint JNICALL CLIENT(useDirectRender)(JNIEnv *env, jobject self) {
    return 0;
}
