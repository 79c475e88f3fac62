/*
 * Stand-in for libopencore-amr.so, the JNI library behind com.mirilin.smarthome.OpencoreAmr.
 * It implements the declared native methods on Debian's libopencore-amrnb (AMR-NB, 8 kHz,
 * 160 samples = 20 ms per frame). Encoder and decoder states are kept in a table and handed to
 * Java as int handles (slot + 1; 0 means init failed).
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include <opencore-amrnb/interf_dec.h>
#include <opencore-amrnb/interf_enc.h>

#define FRAME_SAMPLES 160
#define MAX_FRAME_BYTES 32

static void **states;
static int nstates;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jint put_state(void *state)
{
	jint handle = 0;
	int i;

	if (state == NULL)
		return 0;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nstates && states[i] != NULL; i++)
		;
	if (i == nstates) {
		void **grown = realloc(states, (nstates + 8) * sizeof(void *));
		if (grown != NULL) {
			memset(grown + nstates, 0, 8 * sizeof(void *));
			states = grown;
			nstates += 8;
		}
	}
	if (i < nstates) {
		states[i] = state;
		handle = i + 1;
	}
	pthread_mutex_unlock(&lock);
	return handle;
}

static void *get_state(jint handle)
{
	void *state = NULL;

	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= nstates)
		state = states[handle - 1];
	pthread_mutex_unlock(&lock);
	return state;
}

static void *take_state(jint handle)
{
	void *state = NULL;

	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= nstates) {
		state = states[handle - 1];
		states[handle - 1] = NULL;
	}
	pthread_mutex_unlock(&lock);
	return state;
}

/* dtxMode != 0 lets the encoder send SID frames during silence. */
JNIEXPORT jint JNICALL Java_com_mirilin_smarthome_OpencoreAmr_encoderInit(JNIEnv *env, jclass cls,
		jint dtxMode)
{
	return put_state(Encoder_Interface_init(dtxMode));
}

/*
 * Encodes one 160-sample frame of linear into amr (header byte + speech bits) in the given
 * mode (0 = 4.75 kbit/s ... 7 = 12.2 kbit/s). A non-zero forceSpeech codes the frame as speech
 * even when DTX is on. The arguments are read in the order the app's caller (AudioSpeek) passes
 * them. Returns the frame length in bytes, or -1.
 */
JNIEXPORT jint JNICALL Java_com_mirilin_smarthome_OpencoreAmr_encoderEncode(JNIEnv *env, jclass cls,
		jint encHandle, jint mode, jshortArray linear, jbyteArray amr, jint forceSpeech)
{
	void *state = get_state(encHandle);
	short speech[FRAME_SAMPLES];
	unsigned char out[MAX_FRAME_BYTES];
	jsize n;
	int len;

	if (state == NULL || linear == NULL || amr == NULL || mode < MR475 || mode > MR122)
		return -1;
	memset(speech, 0, sizeof(speech));
	n = (*env)->GetArrayLength(env, linear);
	(*env)->GetShortArrayRegion(env, linear, 0, n < FRAME_SAMPLES ? n : FRAME_SAMPLES, speech);
	len = Encoder_Interface_Encode(state, (enum Mode) mode, speech, out, forceSpeech != 0);
	if (len < 0)
		return -1;
	n = (*env)->GetArrayLength(env, amr);
	(*env)->SetByteArrayRegion(env, amr, 0, len < n ? len : n, (const jbyte *) out);
	return len;
}

JNIEXPORT void JNICALL Java_com_mirilin_smarthome_OpencoreAmr_encoderExit(JNIEnv *env, jclass cls,
		jint encHandle)
{
	void *state = take_state(encHandle);

	if (state != NULL)
		Encoder_Interface_exit(state);
}

JNIEXPORT jint JNICALL Java_com_mirilin_smarthome_OpencoreAmr_decoderInit(JNIEnv *env, jclass cls)
{
	return put_state(Decoder_Interface_init());
}

/*
 * Decodes one frame of amr into up to 160 samples of linear. libopencore-amrnb reads one input
 * format only, the storage format (header byte + speech bits) that encoderEncode writes, so fmt
 * does not change the decoding.
 */
JNIEXPORT void JNICALL Java_com_mirilin_smarthome_OpencoreAmr_decoderDecode(JNIEnv *env, jclass cls,
		jint decHandle, jbyteArray amr, jshortArray linear, jint fmt)
{
	void *state = get_state(decHandle);
	unsigned char in[MAX_FRAME_BYTES];
	short speech[FRAME_SAMPLES];
	jsize n;

	if (state == NULL || amr == NULL || linear == NULL)
		return;
	memset(in, 0, sizeof(in));
	n = (*env)->GetArrayLength(env, amr);
	(*env)->GetByteArrayRegion(env, amr, 0, n < MAX_FRAME_BYTES ? n : MAX_FRAME_BYTES, (jbyte *) in);
	Decoder_Interface_Decode(state, in, speech, 0);
	n = (*env)->GetArrayLength(env, linear);
	(*env)->SetShortArrayRegion(env, linear, 0, n < FRAME_SAMPLES ? n : FRAME_SAMPLES, speech);
}

JNIEXPORT void JNICALL Java_com_mirilin_smarthome_OpencoreAmr_decoderExit(JNIEnv *env, jclass cls,
		jint decHandle)
{
	void *state = take_state(decHandle);

	if (state != NULL)
		Decoder_Interface_exit(state);
}
