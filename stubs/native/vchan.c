/*
 * Stand-in for the display engine's virtual-channel plug-ins (libpcoip.vchan.plugins.so), native
 * side. It holds the desktop's clipboard, which the client sets through
 * PcoipVchanPluginsUtility.sendClipboardData, and delivers a copy made on the desktop to the
 * client's ClipboardListener on a thread of its own, as the engine calls back. It also keeps the
 * engine's record of input: one line per call on standard error and, when PCOIP_ENGINE_LOG names a
 * file, in that file too.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *sVm;
static jclass sUtilityClass;
static jmethodID sOnDesktopClipboard;
static FILE *sLog;
static char *sDesktopClipboard;
static pthread_mutex_t sLock = PTHREAD_MUTEX_INITIALIZER;

void engine_record(const char *format, ...) {
    va_list args;
    pthread_mutex_lock(&sLock);
    va_start(args, format);
    vfprintf(stderr, format, args);
    va_end(args);
    fputc('\n', stderr);
    if (sLog != NULL) {
        va_start(args, format);
        vfprintf(sLog, format, args);
        va_end(args);
        fputc('\n', sLog);
        fflush(sLog);
    }
    pthread_mutex_unlock(&sLock);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    const char *path = getenv("PCOIP_ENGINE_LOG");
    sVm = vm;
    if (path != NULL) {
        sLog = fopen(path, "a");
    }
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) {
        return JNI_ERR;
    }
    jclass utility = (*env)->FindClass(env, "com/drarovex/pcoip/vchan/plugins/PcoipVchanPluginsUtility");
    if (utility == NULL) {
        (*env)->ExceptionClear(env);
        return JNI_VERSION_1_6;
    }
    sUtilityClass = (*env)->NewGlobalRef(env, utility);
    sOnDesktopClipboard = (*env)->GetStaticMethodID(env, utility, "onDesktopClipboard", "(Ljava/lang/String;)V");
    return JNI_VERSION_1_6;
}

static void *deliver_copy(void *text) {
    JNIEnv *env;
    if ((*sVm)->AttachCurrentThread(sVm, (void **) &env, NULL) == JNI_OK) {
        jstring value = (*env)->NewStringUTF(env, (const char *) text);
        (*env)->CallStaticVoidMethod(env, sUtilityClass, sOnDesktopClipboard, value);
        (*env)->ExceptionClear(env);
        (*sVm)->DetachCurrentThread(sVm);
    }
    free(text);
    return NULL;
}

/* The desktop copied text: it reaches the client's listener on a new thread. */
void engine_desktop_copy(const char *text) {
    pthread_t thread;
    if (sUtilityClass == NULL || sOnDesktopClipboard == NULL) {
        return;
    }
    engine_record("desktop copy %s", text);
    if (pthread_create(&thread, NULL, deliver_copy, strdup(text)) == 0) {
        pthread_detach(thread);
    }
}

JNIEXPORT void JNICALL Java_com_drarovex_pcoip_vchan_plugins_PcoipVchanPluginsUtility_setDesktopClipboard(
        JNIEnv *env, jclass cls, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    engine_record("clipboard %s", chars);
    pthread_mutex_lock(&sLock);
    free(sDesktopClipboard);
    sDesktopClipboard = strdup(chars);
    pthread_mutex_unlock(&sLock);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}
