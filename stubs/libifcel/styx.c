/*
 * Stand-in for the board maker's USB library: the Styx configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_styx_configuration_StyxConfigurator_StyxInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT jint JNICALL Java_devices_styx_configuration_StyxConfigurator_StyxSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_styx_configuration_StyxConfigurator_StyxProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_styx_configuration_StyxConfigurator_StyxVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_styx_configuration_StyxConfigurator_StyxDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return ifcel_close(handle);
}
