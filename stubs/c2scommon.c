/*
 * Stand-in for the hub's native library (libc2scommon), not rebuilt here: it holds the one native
 * method that the Java side declares, which does nothing.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_daldavel_hub_activity_HubConstant_HubInitializeJNI(JNIEnv *env, jclass cls,
		jobject activity)
{
}
