/*
 * Stand-in for the board maker's USB library: the XVC server's JTAG natives. The JTAG chain is a
 * loopback: TDO equals TDI. See ifcel.h.
 */
#include "ifcel.h"

JNIEXPORT jlong JNICALL Java_xvc_server_XVCServer_XVCInitConfigurator(JNIEnv *env, jobject self, jobject info)
{
    (void) self;
    return ifcel_open(env, info);
}

JNIEXPORT jint JNICALL Java_xvc_server_XVCServer_XVCSetTck(JNIEnv *env, jobject self, jlong handle, jint period)
{
    (void) env; (void) self; (void) handle;
    return period;
}

JNIEXPORT jbyteArray JNICALL Java_xvc_server_XVCServer_XVCShift(JNIEnv *env, jobject self, jlong handle, jint numBits, jbyteArray tms, jbyteArray tdi)
{
    (void) self; (void) handle; (void) tms;
    jsize n = (numBits + 7) / 8;
    jbyteArray tdo = (*env)->NewByteArray(env, n);
    jbyte *bits = (*env)->GetByteArrayElements(env, tdi, NULL);
    (*env)->SetByteArrayRegion(env, tdo, 0, n, bits);
    (*env)->ReleaseByteArrayElements(env, tdi, bits, JNI_ABORT);
    return tdo;
}

JNIEXPORT jint JNICALL Java_xvc_server_XVCServer_XVCDeInitConfigurator(JNIEnv *env, jobject self, jlong handle)
{
    (void) env; (void) self;
    return ifcel_close(handle);
}
