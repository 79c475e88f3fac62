/*
 * Stand-in for libecho-suppressor.so, the JNI library behind com.mirilin.smarthome.EchoSuppressorJni.
 * Plain echo suppression: while the speaker frame (far end) is loud and the microphone frame
 * (near end) is not clearly louder than it, the microphone frame is attenuated, with a short
 * hangover for the echo tail and a gain ramp within the frame to avoid clicks. One suppressor
 * state for the process; frame length is taken from the arrays passed to run.
 */
#include <jni.h>
#include <stdlib.h>

#define FAR_ACTIVE_LEVEL 300	/* mean absolute sample value, about -40 dBFS */
#define SUPPRESS_GAIN 0.1f	/* -20 dB */
#define HANGOVER_FRAMES 5
#define MAX_FRAME 4096

static float gain = 1.0f;
static int hangover;

JNIEXPORT jstring JNICALL Java_com_mirilin_smarthome_EchoSuppressorJni_stringFromJNI(JNIEnv *env,
		jobject obj)
{
	return (*env)->NewStringUTF(env, "echo-suppressor");
}

/* Resets the state; the frame length comes from the arrays given to run. */
JNIEXPORT void JNICALL Java_com_mirilin_smarthome_EchoSuppressorJni_init(JNIEnv *env, jobject obj,
		jint sampleRate, jint frameSize)
{
	gain = 1.0f;
	hangover = 0;
}

JNIEXPORT void JNICALL Java_com_mirilin_smarthome_EchoSuppressorJni_destroy(JNIEnv *env, jobject obj)
{
	gain = 1.0f;
	hangover = 0;
}

static long mean_abs(const jshort *s, jsize n)
{
	long sum = 0;
	jsize i;

	for (i = 0; i < n; i++)
		sum += abs(s[i]);
	return n > 0 ? sum / n : 0;
}

/* Suppresses the echo of farin in nearin, in place. */
JNIEXPORT void JNICALL Java_com_mirilin_smarthome_EchoSuppressorJni_run(JNIEnv *env, jobject obj,
		jshortArray farin, jshortArray nearin)
{
	jshort far[MAX_FRAME], near[MAX_FRAME];
	jsize nfar, nnear, i;
	long far_level, near_level;
	float target;

	if (farin == NULL || nearin == NULL)
		return;
	nfar = (*env)->GetArrayLength(env, farin);
	nnear = (*env)->GetArrayLength(env, nearin);
	if (nfar > MAX_FRAME)
		nfar = MAX_FRAME;
	if (nnear > MAX_FRAME)
		nnear = MAX_FRAME;
	(*env)->GetShortArrayRegion(env, farin, 0, nfar, far);
	(*env)->GetShortArrayRegion(env, nearin, 0, nnear, near);

	far_level = mean_abs(far, nfar);
	near_level = mean_abs(near, nnear);
	/* Near speech well above the far level is double talk and passes. */
	if (far_level > FAR_ACTIVE_LEVEL)
		hangover = near_level < 2 * far_level ? HANGOVER_FRAMES : 0;
	else if (hangover > 0)
		hangover--;
	target = hangover > 0 ? SUPPRESS_GAIN : 1.0f;

	for (i = 0; i < nnear; i++) {
		float g = gain + (target - gain) * (i + 1) / nnear;
		near[i] = (jshort) (near[i] * g);
	}
	gain = target;
	(*env)->SetShortArrayRegion(env, nearin, 0, nnear, near);
}
