/*
 * Stand-in for the board maker's USB library: the Proteus configurator's natives. See ifcel.h.
 * Identify releases its handle but leaves it in DeviceInfo, and uses it again when a later Init
 * throws, so only handles opened here and not yet closed reach the helpers; others count as 0.
 */
#include "ifcel.h"

#include <pthread.h>

static jlong live[256];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Swaps the slot holding from (0: a free slot) for to; returns whether there was one. */
static int swap_live(jlong from, jlong to)
{
    int found = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < 256 && !found; i++) {
        if (live[i] == from) {
            live[i] = to;
            found = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    return found;
}

static jlong checked(jlong handle)
{
    return (handle != 0 && swap_live(handle, handle)) ? handle : 0;
}

JNIEXPORT jlong JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    jlong handle = ifcel_open(env, info);
    if (handle != 0) {
        swap_live(0, handle);
    }
    return handle;
}

JNIEXPORT void JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusAssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert)
{
    (void) env;
    (void) self;
    ifcel_progb(checked(handle), assert);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env;
    (void) self;
    return ifcel_flash_erase(checked(handle), length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, checked(handle), data, length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, checked(handle), data, length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env;
    (void) self;
    return (handle != 0 && swap_live(handle, 0)) ? ifcel_close(handle) : 1;
}
