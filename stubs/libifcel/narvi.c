/*
 * Stand-in for the board maker's USB library: the Narvi configurator's natives. See ifcel.h.
 */
#include "ifcel.h"

/* NarviGetFlashJEDEC takes no handle: it asks the board opened last. */
static jlong narvi_last;

JNIEXPORT jlong JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviInitConfigurator(JNIEnv *env, jobject self, jobject info, jboolean errorReporting)
{
    (void) self;
    (void) errorReporting;
    jlong handle = ifcel_open(env, info);
    if (handle != 0) {
        narvi_last = handle;
    }
    return handle;
}

JNIEXPORT void JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviAssertProgB(JNIEnv *env, jobject self, jlong handle, jboolean assert)
{
    (void) env;
    (void) self;
    ifcel_progb(handle, assert);
}

JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviProgFPGA(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_fpga_load(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviGetFlashJEDEC(JNIEnv *env, jobject self)
{
    (void) env;
    (void) self;
    return ifcel_flash_jedec(narvi_last) != 0 ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviSectorErase(JNIEnv *env, jobject self, jlong handle, jint length)
{
    (void) env;
    (void) self;
    return ifcel_flash_erase(handle, length);
}

JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviProgramFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_program(env, handle, data, length);
}

JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviVerifyFlash(JNIEnv *env, jobject self, jlong handle, jbyteArray data, jint length)
{
    (void) self;
    return ifcel_flash_verify(env, handle, data, length);
}

/* Pulsing PROG_B clears the loaded FPGA image: the FPGA reloads from the flash. */
JNIEXPORT jint JNICALL Java_devices_narvi_configuration_NarviConfigurator_NarviDeInitConfigurator(JNIEnv *env, jobject self, jlong handle, jboolean pulseProgB)
{
    (void) env;
    (void) self;
    if (pulseProgB) {
        ifcel_progb(handle, JNI_TRUE);
    }
    if (handle == narvi_last) {
        narvi_last = 0;
    }
    return ifcel_close(handle);
}
