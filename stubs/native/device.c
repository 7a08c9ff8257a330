/*
 * Stand-in for the emulator's native device program: every native method of the project's
 * classes forwards to a static method of the same name in device.<Class>Natives (stubs/java),
 * the receiver first for instance natives. A Java exception thrown there stays pending and
 * reaches the caller.
 */
#include <jni.h>

static jmethodID find(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *c) {
    *c = (*env)->FindClass(env, cls);
    return *c ? (*env)->GetStaticMethodID(env, *c, name, sig) : NULL;
}

/* A failed lookup leaves NoClassDefFoundError or NoSuchMethodError pending; the zero value
   returned is then never seen by Java. */
#define FWD(type, call, cls, name, sig, ...) \
    jclass c; jmethodID m = find(env, "device/" cls, name, sig, &c); \
    return m ? (type) (*env)->call(env, c, m, ##__VA_ARGS__) : (type) 0

#define FWD_VOID(cls, name, sig, ...) \
    jclass c; jmethodID m = find(env, "device/" cls, name, sig, &c); \
    if (m) (*env)->CallStaticVoidMethod(env, c, m, ##__VA_ARGS__)

JNIEXPORT void JNICALL Java_com_sun_kvem_io_j2me_mms_Protocol_send0(JNIEnv *env, jclass cls, jbyteArray a0) {
    FWD_VOID("ProtocolNatives", "send0", "([B)V", a0);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_io_j2me_mms_Protocol_received0(JNIEnv *env, jclass cls, jbyteArray a0) {
    FWD_VOID("ProtocolNatives", "received0", "([B)V", a0);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_jsr082_impl_JSR082PushRegistry_connectionReceived(JNIEnv *env, jclass cls, jint a0) {
    FWD_VOID("JSR082PushRegistryNatives", "connectionReceived", "(I)V", a0);
}

JNIEXPORT jstring JNICALL Java_com_sun_kvem_jsr082_impl_JSR082PushRegistry_getBluetoothConnections(JNIEnv *env, jclass cls) {
    FWD(jstring, CallStaticObjectMethod, "JSR082PushRegistryNatives", "getBluetoothConnections", "()Ljava/lang/String;");
}

JNIEXPORT void JNICALL Java_com_sun_kvem_lcdui_ExternalCanvasUtil_setLCDMode(JNIEnv *env, jobject self, jboolean a0) {
    FWD_VOID("ExternalCanvasUtilNatives", "setLCDMode", "(Lcom/sun/kvem/lcdui/ExternalCanvasUtil;Z)V", self, a0);
}

JNIEXPORT jstring JNICALL Java_com_sun_kvem_location_SystemLocationImpl_getBSCLat(JNIEnv *env, jobject self) {
    FWD(jstring, CallStaticObjectMethod, "SystemLocationImplNatives", "getBSCLat", "(Lcom/sun/kvem/location/SystemLocationImpl;)Ljava/lang/String;", self);
}

JNIEXPORT jstring JNICALL Java_com_sun_kvem_location_SystemLocationImpl_getBSCLong(JNIEnv *env, jobject self) {
    FWD(jstring, CallStaticObjectMethod, "SystemLocationImplNatives", "getBSCLong", "(Lcom/sun/kvem/location/SystemLocationImpl;)Ljava/lang/String;", self);
}

JNIEXPORT jint JNICALL Java_com_sun_kvem_netmon_HttpAgent_newStream0(JNIEnv *env, jobject self, jstring a0, jint a1, jlong a2) {
    FWD(jint, CallStaticIntMethod, "HttpAgentNatives", "newStream0", "(Lcom/sun/kvem/netmon/HttpAgent;Ljava/lang/String;IJ)I", self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpAgent_write(JNIEnv *env, jobject self, jint a0, jint a1) {
    FWD_VOID("HttpAgentNatives", "write", "(Lcom/sun/kvem/netmon/HttpAgent;II)V", self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpAgent_writeBuff(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3) {
    FWD_VOID("HttpAgentNatives", "writeBuff", "(Lcom/sun/kvem/netmon/HttpAgent;I[BII)V", self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpAgent_close(JNIEnv *env, jobject self, jint a0) {
    FWD_VOID("HttpAgentNatives", "close", "(Lcom/sun/kvem/netmon/HttpAgent;I)V", self, a0);
}

JNIEXPORT jint JNICALL Java_com_sun_kvem_netmon_HttpsAgent_newStream(JNIEnv *env, jobject self, jstring a0, jint a1, jlong a2) {
    FWD(jint, CallStaticIntMethod, "HttpsAgentNatives", "newStream", "(Lcom/sun/kvem/netmon/HttpsAgent;Ljava/lang/String;IJ)I", self, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpsAgent_write(JNIEnv *env, jobject self, jint a0, jint a1) {
    FWD_VOID("HttpsAgentNatives", "write", "(Lcom/sun/kvem/netmon/HttpsAgent;II)V", self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpsAgent_writeBuff(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3) {
    FWD_VOID("HttpsAgentNatives", "writeBuff", "(Lcom/sun/kvem/netmon/HttpsAgent;I[BII)V", self, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_netmon_HttpsAgent_close(JNIEnv *env, jobject self, jint a0) {
    FWD_VOID("HttpsAgentNatives", "close", "(Lcom/sun/kvem/netmon/HttpsAgent;I)V", self, a0);
}

JNIEXPORT void JNICALL Java_com_sun_kvem_system_SystemImpl_setProperty(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    FWD_VOID("SystemImplNatives", "setProperty", "(Lcom/sun/kvem/system/SystemImpl;Ljava/lang/String;Ljava/lang/String;)V", self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_sun_kvem_system_SystemImpl_getProperty(JNIEnv *env, jobject self, jstring a0) {
    FWD(jstring, CallStaticObjectMethod, "SystemImplNatives", "getProperty", "(Lcom/sun/kvem/system/SystemImpl;Ljava/lang/String;)Ljava/lang/String;", self, a0);
}

JNIEXPORT void JNICALL Java_com_sun_midp_content_MugletRegistry_storeMuglet(JNIEnv *env, jobject self, jstring a0, jstring a1, jstring a2) {
    FWD_VOID("MugletRegistryNatives", "storeMuglet", "(Lcom/sun/midp/content/MugletRegistry;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", self, a0, a1, a2);
}

JNIEXPORT jstring JNICALL Java_com_sun_midp_content_MugletRegistry_getMuglet(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    FWD(jstring, CallStaticObjectMethod, "MugletRegistryNatives", "getMuglet", "(Lcom/sun/midp/content/MugletRegistry;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", self, a0, a1);
}

JNIEXPORT jstring JNICALL Java_com_sun_midp_content_MugletRegistry_getContentIdDescriptor(JNIEnv *env, jobject self, jstring a0) {
    FWD(jstring, CallStaticObjectMethod, "MugletRegistryNatives", "getContentIdDescriptor", "(Lcom/sun/midp/content/MugletRegistry;Ljava/lang/String;)Ljava/lang/String;", self, a0);
}

JNIEXPORT void JNICALL Java_com_sun_midp_content_MugletRegistry_setNextMugletToRun(JNIEnv *env, jobject self, jstring a0) {
    FWD_VOID("MugletRegistryNatives", "setNextMugletToRun", "(Lcom/sun/midp/content/MugletRegistry;Ljava/lang/String;)V", self, a0);
}

JNIEXPORT jstring JNICALL Java_com_sun_midp_content_MugletRegistry_getScheduledMuglet(JNIEnv *env, jobject self) {
    FWD(jstring, CallStaticObjectMethod, "MugletRegistryNatives", "getScheduledMuglet", "(Lcom/sun/midp/content/MugletRegistry;)Ljava/lang/String;", self);
}

JNIEXPORT jint JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_getSystemKeyImpl(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "EmulEventHandlerNatives", "getSystemKeyImpl", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_getGameActionImpl(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "EmulEventHandlerNatives", "getGameActionImpl", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_getExtActionImpl(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "EmulEventHandlerNatives", "getExtActionImpl", "(I)I", a0);
}

JNIEXPORT void JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_addToCommandSet(JNIEnv *env, jobject self, jobject a0, jboolean a1) {
    FWD_VOID("EmulEventHandlerNatives", "addToCommandSet", "(Lcom/sun/midp/lcdui/EmulEventHandler;Ljavax/microedition/lcdui/Command;Z)V", self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_closeCommandSet(JNIEnv *env, jobject self) {
    FWD_VOID("EmulEventHandlerNatives", "closeCommandSet", "(Lcom/sun/midp/lcdui/EmulEventHandler;)V", self);
}

JNIEXPORT void JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_setCopyText(JNIEnv *env, jobject self, jstring a0) {
    FWD_VOID("EmulEventHandlerNatives", "setCopyText", "(Lcom/sun/midp/lcdui/EmulEventHandler;Ljava/lang/String;)V", self, a0);
}

JNIEXPORT jstring JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_getPasteText(JNIEnv *env, jobject self) {
    FWD(jstring, CallStaticObjectMethod, "EmulEventHandlerNatives", "getPasteText", "(Lcom/sun/midp/lcdui/EmulEventHandler;)Ljava/lang/String;", self);
}

JNIEXPORT void JNICALL Java_com_sun_midp_lcdui_EmulEventHandler_setCurrentWidget(JNIEnv *env, jobject self, jstring a0, jstring a1) {
    FWD_VOID("EmulEventHandlerNatives", "setCurrentWidget", "(Lcom/sun/midp/lcdui/EmulEventHandler;Ljava/lang/String;Ljava/lang/String;)V", self, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetPort(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetPort", "()I");
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nClosePort(JNIEnv *env, jclass cls) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nClosePort", "()Z");
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nOpen(JNIEnv *env, jclass cls, jint a0, jstring a1, jlong a2, jint a3) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nOpen", "(ILjava/lang/String;JI)Z", a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nInit(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nInit", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nRealize(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nRealize", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nPrefetch(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nPrefetch", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nStart(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nStart", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nStop(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nStop", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nDeallocate(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nDeallocate", "(I)Z", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nClose(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nClose", "(I)Z", a0);
}

JNIEXPORT void JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetMute(JNIEnv *env, jclass cls, jint a0, jboolean a1) {
    FWD_VOID("JavaMPEG1Player2Natives", "nSetMute", "(IZ)V", a0, a1);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nIsMuted(JNIEnv *env, jclass cls, jint a0) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nIsMuted", "(I)Z", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetLevel(JNIEnv *env, jclass cls, jint a0, jint a1) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nSetLevel", "(II)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetLevel(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetLevel", "(I)I", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nInitDisplayMode(JNIEnv *env, jclass cls, jint a0, jint a1, jstring a2) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nInitDisplayMode", "(IILjava/lang/String;)Z", a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetVisible(JNIEnv *env, jclass cls, jint a0, jboolean a1) {
    FWD_VOID("JavaMPEG1Player2Natives", "nSetVisible", "(IZ)V", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetWidth(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetWidth", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetHeight(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetHeight", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetBounds(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jint a7, jint a8) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nSetBounds", "(IIIIIIIII)I", a0, a1, a2, a3, a4, a5, a6, a7, a8);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetSnapshot(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2, jint a3, jint a4, jbyteArray a5) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetSnapshot", "(IIIII[B)I", a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetScreenWidth(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetScreenWidth", "()I");
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetScreenHeight(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetScreenHeight", "()I");
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetScreenOffsetX(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetScreenOffsetX", "()I");
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetScreenOffsetY(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetScreenOffsetY", "()I");
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetDisplayWidth(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetDisplayWidth", "()I");
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetDisplayHeight(JNIEnv *env, jclass cls) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetDisplayHeight", "()I");
}

JNIEXPORT jlong JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetMediaTime(JNIEnv *env, jclass cls, jint a0, jlong a1) {
    FWD(jlong, CallStaticLongMethod, "JavaMPEG1Player2Natives", "nSetMediaTime", "(IJ)J", a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetMediaTime(JNIEnv *env, jclass cls, jint a0) {
    FWD(jlong, CallStaticLongMethod, "JavaMPEG1Player2Natives", "nGetMediaTime", "(I)J", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSeek(JNIEnv *env, jclass cls, jint a0, jint a1) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nSeek", "(II)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSkip(JNIEnv *env, jclass cls, jint a0, jint a1) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nSkip", "(II)I", a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nMapFrameToTime(JNIEnv *env, jclass cls, jint a0, jint a1) {
    FWD(jlong, CallStaticLongMethod, "JavaMPEG1Player2Natives", "nMapFrameToTime", "(II)J", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nMapTimeToFrame(JNIEnv *env, jclass cls, jint a0, jlong a1) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nMapTimeToFrame", "(IJ)I", a0, a1);
}

JNIEXPORT jlong JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetDuration(JNIEnv *env, jclass cls, jint a0) {
    FWD(jlong, CallStaticLongMethod, "JavaMPEG1Player2Natives", "nGetDuration", "(I)J", a0);
}

JNIEXPORT jboolean JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetStopTime(JNIEnv *env, jclass cls, jint a0, jlong a1) {
    FWD(jboolean, CallStaticBooleanMethod, "JavaMPEG1Player2Natives", "nSetStopTime", "(IJ)Z", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nSetRate(JNIEnv *env, jclass cls, jint a0, jint a1) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nSetRate", "(II)I", a0, a1);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetRate(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetRate", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetMaxRate(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetMaxRate", "(I)I", a0);
}

JNIEXPORT jint JNICALL Java_com_sun_mmedia_JavaMPEG1Player2_nGetMinRate(JNIEnv *env, jclass cls, jint a0) {
    FWD(jint, CallStaticIntMethod, "JavaMPEG1Player2Natives", "nGetMinRate", "(I)I", a0);
}
