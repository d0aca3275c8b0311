/*
 * Stand-in for the board maker's USB library: the CallistoK7 configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

#include <pthread.h>

/* Handles given out by Init and not yet released. Identify passes on whatever handle DeviceInfo
 * holds when its Init fails (0, or one an earlier DeInit released): such a handle does nothing. */
static jlong live[64];
static pthread_mutex_t live_lock = PTHREAD_MUTEX_INITIALIZER;

/* Finds handle in the table and, when release is set, takes it out. 1 if it was there. */
static int find_live(jlong handle, int release)
{
    int found = 0;
    pthread_mutex_lock(&live_lock);
    for (int i = 0; handle != 0 && i < 64 && !found; i++) {
        if (live[i] == handle) {
            found = 1;
            if (release) {
                live[i] = 0;
            }
        }
    }
    pthread_mutex_unlock(&live_lock);
    return found;
}

JNIEXPORT jlong JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7InitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    jlong handle = ifcel_open(env, info);
    pthread_mutex_lock(&live_lock);
    for (int i = 0; handle != 0 && i < 64; i++) {
        if (live[i] == 0) {
            live[i] = handle;
            break;
        }
    }
    pthread_mutex_unlock(&live_lock);
    return handle;
}

JNIEXPORT void JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7AssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert1)
{
    (void) env; (void) self;
    if (find_live(handle, 0)) {
        ifcel_progb(handle, assert1);
    }
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7BulkErase(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self; (void) handle;
    return 1;
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7SectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env; (void) self;
    return find_live(handle, 0) ? ifcel_flash_erase(handle, length) : 0;
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7ProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return find_live(handle, 0) ? ifcel_flash_program(env, handle, data, length) : 0;
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7VerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return find_live(handle, 0) ? ifcel_flash_verify(env, handle, data, length) : 0;
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7DeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return find_live(handle, 1) ? ifcel_close(handle) : 1;
}
