/* Stand-in for the JNI glue library "Lame" that MP3Encoder loads: it hands each call on to LAME (libmp3lame). */
#include <jni.h>
#include <stdint.h>
#include <lame/lame.h>

#define F(name) Java_com_meltavex_mobile_android_music_ugc_codec_MP3Encoder_##name
#define GF ((lame_global_flags *) (intptr_t) gf)

/* LAME needs lame_init_params once the rate and channels are set, before the first encode. */
static void ready(lame_global_flags *g) {
	if (lame_get_frameNum(g) == 0 && lame_get_framesize(g) == 0)
		lame_init_params(g);
}

JNIEXPORT jlong JNICALL F(createLameGlobalFlags)(JNIEnv *env, jobject o) {
	lame_global_flags *g = lame_init();
	id3tag_init(g);
	return (jlong) (intptr_t) g;
}

JNIEXPORT jint JNICALL F(setInSampleRate)(JNIEnv *env, jobject o, jlong gf, jint rate) {
	return lame_set_in_samplerate(GF, rate);
}

JNIEXPORT jint JNICALL F(setNumChannels)(JNIEnv *env, jobject o, jlong gf, jint channels) {
	return lame_set_num_channels(GF, channels);
}

JNIEXPORT jint JNICALL F(getInSampleRate)(JNIEnv *env, jobject o, jlong gf) {
	return lame_get_in_samplerate(GF);
}

JNIEXPORT jint JNICALL F(getFrameSize)(JNIEnv *env, jobject o, jlong gf) {
	return lame_get_framesize(GF);
}

JNIEXPORT jint JNICALL F(getFrameNum)(JNIEnv *env, jobject o, jlong gf) {
	return lame_get_frameNum(GF);
}

JNIEXPORT jint JNICALL F(encode)(JNIEnv *env, jobject o, jlong gf, jbyteArray l, jbyteArray r, jint samples,
		jbyteArray mp3, jint size) {
	ready(GF);
	jbyte *left = (*env)->GetByteArrayElements(env, l, NULL);
	jbyte *right = (*env)->GetByteArrayElements(env, r, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
	int n = lame_encode_buffer(GF, (short *) left, (short *) right, samples, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, l, left, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, r, right, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3, out, 0);
	return n;
}

JNIEXPORT jint JNICALL F(flush)(JNIEnv *env, jobject o, jlong gf, jbyteArray mp3, jint size) {
	ready(GF);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
	int n = lame_encode_flush(GF, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, mp3, out, 0);
	return n;
}

static void tag(JNIEnv *env, jlong gf, jstring s, void (*set)(lame_global_flags *, const char *)) {
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	set(GF, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL F(id3tagSetTitle)(JNIEnv *env, jobject o, jlong gf, jstring s) {
	tag(env, gf, s, id3tag_set_title);
}

JNIEXPORT void JNICALL F(id3tagSetArtist)(JNIEnv *env, jobject o, jlong gf, jstring s) {
	tag(env, gf, s, id3tag_set_artist);
}

JNIEXPORT jint JNICALL F(id3tagSetAlbum)(JNIEnv *env, jobject o, jlong gf, jstring s) {
	tag(env, gf, s, id3tag_set_album);
	return 0;
}

JNIEXPORT jint JNICALL F(getId3V2Tag)(JNIEnv *env, jobject o, jlong gf, jbyteArray buf, jint size) {
	jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
	int n = (int) lame_get_id3v2_tag(GF, (unsigned char *) b, size);
	(*env)->ReleaseByteArrayElements(env, buf, b, 0);
	return n;
}

JNIEXPORT void JNICALL F(close)(JNIEnv *env, jobject o, jlong gf) {
	lame_close(GF);
}
