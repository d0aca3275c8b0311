/*
 * Stand-in for the board maker's USB library: the Proteus configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT void JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusAssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert)
{
    (void) env;
    (void) self;
    ifcel_progb(handle, assert);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env;
    (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_proteus_configuration_ProteusConfigurator_ProteusDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env;
    (void) self;
    return ifcel_close(handle);
}
