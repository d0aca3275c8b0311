/*
 * Stand-in for the board maker's USB library: the MimasA7 configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

/* The board last opened, which GetFlashJEDEC (called without a handle) answers for. */
static jlong current;

JNIEXPORT jlong JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7InitConfigurator(JNIEnv *env, jobject self, jobject info, jboolean errorReporting)
{
    (void) self; (void) errorReporting;
    jlong handle = ifcel_open(env, info);
    if (handle != 0) {
        current = handle;
    }
    return handle;
}

JNIEXPORT void JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7AssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert)
{
    (void) env; (void) self;
    ifcel_progb(handle, assert);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7ProgFPGA(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_fpga_load(env, handle, data, length);
}

/* 1 when the current board's flash answers; -1 (a failure to the callers, who take 0 and 1) when not. */
JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7GetFlashJEDEC(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return ifcel_flash_jedec(current) != 0 ? 1 : -1;
}

JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7SectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7ProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7VerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

/* Pulsing PROG_B makes the board boot from its flash: the loaded FPGA image is cleared. */
JNIEXPORT jint JNICALL Java_devices_mimasa7_configuration_MimasA7Configurator_MimasA7DeInitConfigurator(JNIEnv *env, jobject self, jlong handle, jboolean pulseProgB)
{
    (void) env; (void) self;
    if (pulseProgB) {
        ifcel_progb(handle, JNI_TRUE);
    }
    if (handle == current) {
        current = 0;
    }
    return ifcel_close(handle);
}
