/*
 * Stand-in for the board maker's USB library (libifcel). No USB board can be reached here: the
 * attached boards are the lines of the file named by IFCEL_BOARDS ("name;serial;vid;pid", vid and
 * pid in hex), and each board's flash, FPGA and memory contents are files in the folder named by
 * IFCEL_STATE (default /tmp), in a folder per board keyed by its serial without its channel suffix.
 * This header holds the helpers that the boards' native methods share.
 */
#ifndef IFCEL_H
#define IFCEL_H

#include <jni.h>

/* A DeviceInfo[] of the boards-file lines whose name is usbName; empty, never null. */
jobjectArray ifcel_attached(JNIEnv *env, const char *usbName);

/* Opens the board whose serial is info.getSerialNumber(): a non-zero handle, or 0 after throwing
 * exception.IFCEException when no such board is attached. */
jlong ifcel_open(JNIEnv *env, jobject info);
/* Releases a handle; 0 and handles already released are ignored. Returns 1. */
jint ifcel_close(jlong handle);

/* Flash: 1 on success. Erase fills 0..length with 0xFF; program writes from address 0; verify
 * returns 1 when the flash holds data from address 0, else 0. */
jint ifcel_flash_erase(jlong handle, jint length);
jint ifcel_flash_program(JNIEnv *env, jlong handle, jbyteArray data, jint length);
jint ifcel_flash_verify(JNIEnv *env, jlong handle, jbyteArray data, jint length);
/* A JEDEC id for the flash, or 0 for handle 0. */
jint ifcel_flash_jedec(jlong handle);

/* FPGA (SRAM): loading stores the image, 1 on success; asserting PROG_B clears it. */
jint ifcel_fpga_load(JNIEnv *env, jlong handle, jbyteArray data, jint length);
void ifcel_progb(jlong handle, jboolean assert);

#endif
