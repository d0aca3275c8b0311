/*
 * Stand-in for the board maker's USB library (libifcel): the shared helpers and each board class's
 * GetAttachedDevices. See ifcel.h.
 */
#include "ifcel.h"

#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    char dir[4096];
} board_t;

/* Handles given out by open and not yet closed. A page may pass on a handle that an earlier close
 * released (its DeviceInfo still holds it): such a handle, like 0, does nothing. */
static board_t *live[64];
static pthread_mutex_t live_lock = PTHREAD_MUTEX_INITIALIZER;

/* The board of a live handle, NULL for any other; release takes it out of the table. */
static board_t *board_of(jlong handle, int release)
{
    board_t *found = NULL;
    pthread_mutex_lock(&live_lock);
    for (int i = 0; handle != 0 && i < 64 && found == NULL; i++) {
        if (live[i] == (board_t *) (intptr_t) handle) {
            found = live[i];
            if (release) {
                live[i] = NULL;
            }
        }
    }
    pthread_mutex_unlock(&live_lock);
    return found;
}

static const char *state_root(void)
{
    const char *s = getenv("IFCEL_STATE");
    return (s != NULL && *s != '\0') ? s : "/tmp";
}

/* Calls fn for each well-formed line of the boards file; stops when fn returns non-zero. */
static int each_board(int (*fn)(void *ctx, const char *name, const char *serial, int vid, int pid), void *ctx)
{
    const char *path = getenv("IFCEL_BOARDS");
    if (path == NULL || *path == '\0') {
        return 0;
    }
    FILE *f = fopen(path, "r");
    if (f == NULL) {
        return 0;
    }
    char line[1024];
    int stop = 0;
    while (!stop && fgets(line, sizeof line, f) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        char *fields[4];
        int n = 0;
        char *save = NULL;
        for (char *tok = strtok_r(line, ";", &save); tok != NULL && n < 4; tok = strtok_r(NULL, ";", &save)) {
            fields[n++] = tok;
        }
        if (n == 4) {
            stop = fn(ctx, fields[0], fields[1], (int) strtol(fields[2], NULL, 16), (int) strtol(fields[3], NULL, 16));
        }
    }
    fclose(f);
    return stop;
}

typedef struct {
    JNIEnv *env;
    const char *usbName;
    jclass cls;
    jmethodID ctor;
    jobject list[256];
    int count;
} attached_t;

static int collect(void *ctx, const char *name, const char *serial, int vid, int pid)
{
    attached_t *a = ctx;
    if (strcmp(name, a->usbName) == 0 && a->count < 256) {
        JNIEnv *env = a->env;
        jstring jname = (*env)->NewStringUTF(env, name);
        jstring jserial = (*env)->NewStringUTF(env, serial);
        a->list[a->count++] = (*env)->NewObject(env, a->cls, a->ctor, jname, jserial, vid, pid);
    }
    return 0;
}

jobjectArray ifcel_attached(JNIEnv *env, const char *usbName)
{
    attached_t a = { env, usbName, NULL, NULL, { 0 }, 0 };
    a.cls = (*env)->FindClass(env, "devices/devicedb/DeviceInfo");
    if (a.cls == NULL) {
        return NULL;
    }
    a.ctor = (*env)->GetMethodID(env, a.cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;II)V");
    if (a.ctor == NULL) {
        return NULL;
    }
    each_board(collect, &a);
    jobjectArray arr = (*env)->NewObjectArray(env, a.count, a.cls, NULL);
    for (int i = 0; i < a.count; i++) {
        (*env)->SetObjectArrayElement(env, arr, i, a.list[i]);
    }
    return arr;
}

static int same_serial(void *ctx, const char *name, const char *serial, int vid, int pid)
{
    (void) name; (void) vid; (void) pid;
    return strcmp(serial, (const char *) ctx) == 0;
}

static void throw_ifce(JNIEnv *env, const char *message)
{
    jclass ex = (*env)->FindClass(env, "exception/IFCEException");
    if (ex != NULL) {
        (*env)->ThrowNew(env, ex, message);
    }
}

/* The board's key: the serial less a trailing "U3", then less a trailing 'A' or 'B'. */
static void board_key(const char *serial, char *key, size_t size)
{
    snprintf(key, size, "%s", serial);
    size_t n = strlen(key);
    if (n >= 2 && strcmp(key + n - 2, "U3") == 0) {
        key[n -= 2] = '\0';
    }
    if (n >= 1 && (key[n - 1] == 'A' || key[n - 1] == 'B')) {
        key[n - 1] = '\0';
    }
}

jlong ifcel_open(JNIEnv *env, jobject info)
{
    if (info == NULL) {
        throw_ifce(env, "No device given");
        return 0;
    }
    jclass cls = (*env)->GetObjectClass(env, info);
    jmethodID getSerial = (*env)->GetMethodID(env, cls, "getSerialNumber", "()Ljava/lang/String;");
    jstring jserial = (jstring) (*env)->CallObjectMethod(env, info, getSerial);
    if (jserial == NULL) {
        throw_ifce(env, "Device has no serial number");
        return 0;
    }
    const char *serial = (*env)->GetStringUTFChars(env, jserial, NULL);
    int attached = each_board(same_serial, (void *) serial);
    board_t *b = NULL;
    if (attached) {
        char key[1024];
        board_key(serial, key, sizeof key);
        b = calloc(1, sizeof *b);
        snprintf(b->dir, sizeof b->dir, "%s/%s", state_root(), key);
        mkdir(state_root(), 0755);
        mkdir(b->dir, 0755);
        pthread_mutex_lock(&live_lock);
        for (int i = 0; i < 64; i++) {
            if (live[i] == NULL) {
                live[i] = b;
                break;
            }
        }
        pthread_mutex_unlock(&live_lock);
    }
    (*env)->ReleaseStringUTFChars(env, jserial, serial);
    if (b == NULL) {
        throw_ifce(env, "Device not found");
        return 0;
    }
    return (jlong) (intptr_t) b;
}

jint ifcel_close(jlong handle)
{
    free(board_of(handle, 1));
    return 1;
}

static FILE *open_state(jlong handle, const char *name, const char *mode)
{
    board_t *b = board_of(handle, 0);
    if (b == NULL) {
        return NULL;
    }
    char path[4200];
    snprintf(path, sizeof path, "%s/%s", b->dir, name);
    FILE *f = fopen(path, mode);
    if (f == NULL && mode[0] == 'r' && mode[1] == '+') {
        f = fopen(path, "w+b");
    }
    return f;
}

jint ifcel_flash_erase(jlong handle, jint length)
{
    FILE *f = open_state(handle, "flash.bin", "r+b");
    if (f == NULL || length < 0) {
        if (f != NULL) fclose(f);
        return 0;
    }
    char block[65536];
    memset(block, 0xFF, sizeof block);
    for (jint done = 0; done < length; ) {
        jint n = (length - done) < (jint) sizeof block ? (length - done) : (jint) sizeof block;
        fwrite(block, 1, (size_t) n, f);
        done += n;
    }
    fclose(f);
    return 1;
}

static jint write_state(JNIEnv *env, jlong handle, const char *name, jbyteArray data, jint length)
{
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data)) {
        return 0;
    }
    FILE *f = open_state(handle, name, "r+b");
    if (f == NULL) {
        return 0;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    size_t written = fwrite(bytes, 1, (size_t) length, f);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    fclose(f);
    return written == (size_t) length ? 1 : 0;
}

jint ifcel_flash_program(JNIEnv *env, jlong handle, jbyteArray data, jint length)
{
    return write_state(env, handle, "flash.bin", data, length);
}

jint ifcel_flash_verify(JNIEnv *env, jlong handle, jbyteArray data, jint length)
{
    if (data == NULL || length < 0 || length > (*env)->GetArrayLength(env, data)) {
        return 0;
    }
    FILE *f = open_state(handle, "flash.bin", "rb");
    if (f == NULL) {
        return 0;
    }
    unsigned char *stored = malloc((size_t) length + 1);
    size_t got = fread(stored, 1, (size_t) length, f);
    fclose(f);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int same = got == (size_t) length && memcmp(stored, bytes, (size_t) length) == 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    free(stored);
    return same ? 1 : 0;
}

jint ifcel_flash_jedec(jlong handle)
{
    return board_of(handle, 0) == NULL ? 0 : 0x00EF4018;
}

jint ifcel_fpga_load(JNIEnv *env, jlong handle, jbyteArray data, jint length)
{
    FILE *f = open_state(handle, "fpga.bin", "wb");
    if (f != NULL) {
        fclose(f);
    }
    return write_state(env, handle, "fpga.bin", data, length);
}

void ifcel_progb(jlong handle, jboolean assert)
{
    board_t *b = board_of(handle, 0);
    if (b != NULL && assert) {
        char path[4200];
        snprintf(path, sizeof path, "%s/fpga.bin", b->dir);
        remove(path);
    }
}

/* Each board class's enumeration, with the name the board reports over USB. */
#define ATTACHED(SYMBOL, USB_NAME) \
    JNIEXPORT jobjectArray JNICALL SYMBOL(JNIEnv *env, jclass cls) { (void) cls; return ifcel_attached(env, USB_NAME); }

ATTACHED(Java_devices_callistok7_CallistoK7_CallistoK7GetAttachedDevices, "Callisto Kintex 7 FPGA Module")
ATTACHED(Java_devices_mimasa7_MimasA7_MimasA7GetAttachedDevices, "Mimas Artix 7 FPGA Module B")
ATTACHED(Java_devices_mimasa7mini_MimasA7Mini_MimasA7MiniGetAttachedDevices, "Mimas A7 Mini FPGA Module B")
ATTACHED(Java_devices_narvi_Narvi_NarviGetAttachedDevices, "Narvi Spartan 7 FPGA Module B")
ATTACHED(Java_devices_neso_Neso_NesoGetAttachedDevices, "Neso Artix 7 FPGA Module B")
ATTACHED(Java_devices_proteus_Proteus_ProteusGetAttachedDevices, "Proteus Kintex 7 FPGA Module")
ATTACHED(Java_devices_proteus_ProteusDevice_ProteusGetAttachedDevices, "Proteus Artix 7 FPGA Module B")
ATTACHED(Java_devices_saturn_Saturn_SaturnGetAttachedDevices, "Saturn Spartan 6 FPGA Module A")
ATTACHED(Java_devices_skoll_Skoll_SkollGetAttachedDevices, "Skoll Kintex 7 FPGA Module B")
ATTACHED(Java_devices_styx_Styx_StyxGetAttachedDevices, "Styx Zynq FPGA Module B")
