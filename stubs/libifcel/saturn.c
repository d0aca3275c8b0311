/*
 * Stand-in for the board maker's USB library: the Saturn configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT void JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnAssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert)
{
    (void) env; (void) self;
    ifcel_progb(handle, assert);
}

JNIEXPORT jint JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_saturn_configuration_SaturnConfigurator_SaturnDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return ifcel_close(handle);
}
