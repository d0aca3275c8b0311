/*
 * Stand-in for the board maker's USB library: the Neso configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_neso_configuration_NesoConfigurator_NesoInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT jint JNICALL Java_devices_neso_configuration_NesoConfigurator_NesoSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env;
    (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_neso_configuration_NesoConfigurator_NesoProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_neso_configuration_NesoConfigurator_NesoVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_neso_configuration_NesoConfigurator_NesoDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env;
    (void) self;
    return ifcel_close(handle);
}
