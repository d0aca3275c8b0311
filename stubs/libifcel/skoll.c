/*
 * Stand-in for the board maker's USB library: the Skoll configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_skoll_configuration_SkollConfigurator_SkollInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT jint JNICALL Java_devices_skoll_configuration_SkollConfigurator_SkollSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env;
    (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_skoll_configuration_SkollConfigurator_SkollProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_skoll_configuration_SkollConfigurator_SkollVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_skoll_configuration_SkollConfigurator_SkollDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env;
    (void) self;
    return ifcel_close(handle);
}
