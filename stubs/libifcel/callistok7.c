/*
 * Stand-in for the board maker's USB library: the CallistoK7 configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7InitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT void JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7AssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert1)
{
    (void) env; (void) self;
    ifcel_progb(handle, assert1);
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7BulkErase(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self; (void) handle;
    return 1;
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7SectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7ProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7VerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_callistok7_configuration_CallistoK7Configurator_CallistoK7DeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return ifcel_close(handle);
}
