/*
 * Stand-in for the native game (libgame): the game's engine and renderer are not rebuilt here.
 * It holds each native method that the Java side declares, and no more: the ranking getters
 * answer from the Java system properties named after them (game.score, game.uid, ...; unset
 * gives 0 or ""), gameExit sets the system property game.exit to "called", the rest do nothing.
 */
#include <jni.h>
#include <stdlib.h>

static jstring property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, system, getProperty,
			(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, ""));
}

static jint number(JNIEnv *env, const char *name)
{
	jstring value = property(env, name);
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	jint result = atoi(text);
	(*env)->ReleaseStringUTFChars(env, value, text);
	return result;
}

#define RANKING(type, method, read, name) JNIEXPORT type JNICALL \
	Java_com_daldavel_zombierunaway_up_ranking_HubRankingManager_##method(JNIEnv *env, jclass cls) \
	{ return read(env, name); }

RANKING(jstring, getSessionkey, property, "game.sessionkey")
RANKING(jstring, getDid, property, "game.did")
RANKING(jstring, getUid, property, "game.uid")
RANKING(jstring, getMode, property, "game.mode")
RANKING(jint, getGameindex, number, "game.gameindex")
RANKING(jint, getDistance, number, "game.distance")
RANKING(jint, getBlitzmaxcombo, number, "game.blitzmaxcombo")
RANKING(jint, getBlitzscore, number, "game.blitzscore")
RANKING(jint, getMaxcombo, number, "game.maxcombo")
RANKING(jint, getScore, number, "game.score")
RANKING(jstring, getAppid, property, "game.appid")

JNIEXPORT void JNICALL
Java_com_daldavel_zombierunaway_up_freefull_google_global_android_common_CUserDefined_gameExit(JNIEnv *env, jclass cls)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	(*env)->CallStaticObjectMethod(env, system, setProperty,
			(*env)->NewStringUTF(env, "game.exit"), (*env)->NewStringUTF(env, "called"));
}

JNIEXPORT void JNICALL Java_com_daldavel_wrapper_kernel_CWrapperActivity_nativeInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_daldavel_wrapper_kernel_CWrapperActivity_nativeResize(JNIEnv *env, jclass cls,
		jint width, jint height)
{
}

JNIEXPORT void JNICALL Java_com_daldavel_wrapper_kernel_CWrapperActivity_nativeRender(JNIEnv *env, jclass cls)
{
}
