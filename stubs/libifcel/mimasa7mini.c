/*
 * Stand-in for the board maker's USB library: the MimasA7Mini configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

/* GetFlashJEDEC takes no handle: it answers for the board opened last. */
static volatile jlong current;

JNIEXPORT jlong JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniInitConfigurator(JNIEnv *env, jobject self, jobject info, jboolean errorReporting)
{
    (void) self; (void) errorReporting;
    jlong handle = ifcel_open(env, info);
    if (handle != 0) {
        current = handle;
    }
    return handle;
}

JNIEXPORT void JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniAssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean rst)
{
    (void) env; (void) self;
    ifcel_progb(handle, rst);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniProgFPGA(JNIEnv *env, jobject self, jlong handle, jbyteArray bitStream, jint length)
{
    (void) self;
    return ifcel_fpga_load(env, handle, bitStream, length);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniBulkErase(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, 16777216);
}

/* 1 when the flash answers (Java also takes 0); any other value fails the flash steps. */
JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniGetFlashJEDEC(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return ifcel_flash_jedec(current) != 0 ? 1 : -1;
}

/* The argument is the number of bytes to erase from address 0. */
JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniSectorErase(JNIEnv *env, jobject self, jlong handle, jint address)
{
    (void) env; (void) self;
    return ifcel_flash_erase(handle, address);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray bitStream, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, bitStream, length);
}

JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray bitStream, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, bitStream, length);
}

/* The flag pulses PROG_B: the loaded FPGA image is cleared and the board boots from its flash. */
JNIEXPORT jint JNICALL Java_devices_mimasa7mini_configuration_MimasA7MiniConfigurator_MimasA7MiniDeInitConfigurator(JNIEnv *env, jobject self, jlong handle, jboolean pulseProgB)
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
