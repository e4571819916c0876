/* Stand-in for the native game library Gibbets behind com.game.libs.GL1Lib: keeps the game's state in statics, moves it on touches, draws nothing. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* DemoGLActivity's state codes and Sound's ids. */
enum { LOADING = 0, SOUND_SET = 1, MAIN_MENU = 2, EXIT = 5, PLAYING = 6, FAILED = 7, LEADER_BOARD = 8 };
enum { SILENCE = 0, WALKLOOP = 1, LAND_LEAF = 2, LAND_WATER = 3, START_JUMP = 4, TRIANGLE = 5, CLEAR = 6 };
#define BEETLES 18
#define TEXTURES 8

static int state, sound, sound_on, width, height, mode, score, jumping, curr_beetle;
static int top[2], opened[BEETLES];
static jbyte *tex[TEXTURES], *beetle[BEETLES];
static int ntex, nbeetle;

static jbyte *copy(JNIEnv *env, jbyteArray buf, jint len) {
	jbyte *p = malloc(len > 0 ? len : 1);
	(*env)->GetByteArrayRegion(env, buf, 0, len, p);
	return p;
}

static void drop_textures(void) {
	for (int i = 0; i < TEXTURES; i++) { free(tex[i]); tex[i] = NULL; }
	ntex = 0;
}

/* Effects sound only once the player turned sound on. */
static void effect(int id) {
	if (sound_on) sound = id;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_InitGLEnviornment(JNIEnv *env, jclass c, jint w, jint h, jobject disp) {
	width = w;
	height = h;
	state = SOUND_SET;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_Destroy(JNIEnv *env, jclass c) {
	drop_textures();
	for (int i = 0; i < BEETLES; i++) free(beetle[i]);
	memset(beetle, 0, sizeof beetle);
	memset(opened, 0, sizeof opened);
	memset(top, 0, sizeof top);
	state = sound = sound_on = width = height = mode = score = jumping = curr_beetle = nbeetle = 0;
}

/* A running game scores one point a frame. */
JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_Render(JNIEnv *env, jclass c, jobject disp) {
	if (state == PLAYING) score++;
}

/* The first argument is the data's length (DemoRenderer passes RawInfo.length). */
JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_LoadTexByteData(JNIEnv *env, jclass c, jint len, jbyteArray buf) {
	free(tex[ntex]);
	tex[ntex] = copy(env, buf, len);
	ntex = (ntex + 1) % TEXTURES;
}

/* Beetles come in index order, 18 at a time. */
JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_LoadBeetleData(JNIEnv *env, jclass c, jint len, jbyteArray buf) {
	free(beetle[nbeetle]);
	beetle[nbeetle] = copy(env, buf, len);
	nbeetle = (nbeetle + 1) % BEETLES;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_rendLoading(JNIEnv *env, jclass c, jint w, jint h) {
}

JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_GetSoundId(JNIEnv *env, jclass c) {
	return sound;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_ClearSound(JNIEnv *env, jclass c) {
	sound = CLEAR;
}

/*
 * Sound set: the upper half turns sound on, the lower half off. Main menu, in four bands from the
 * top: classic game, slide game, leaderboard, exit. Playing: a touch jumps. Failed: back to menu.
 */
JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_TouchDown(JNIEnv *env, jclass c, jfloat x, jfloat y, jobject disp) {
	switch (state) {
	case SOUND_SET:
		sound_on = y < height / 2;
		sound = sound_on ? WALKLOOP : SILENCE;
		state = MAIN_MENU;
		break;
	case MAIN_MENU: {
		int band = (int) (y * 4 / height);
		effect(TRIANGLE);
		if (band < 2) {
			mode = band;
			score = jumping = 0;
			state = PLAYING;
		} else {
			state = band == 2 ? LEADER_BOARD : EXIT;
		}
		break;
	}
	case PLAYING:
		jumping = 1;
		effect(START_JUMP);
		break;
	case FAILED:
		effect(TRIANGLE);
		state = MAIN_MENU;
		break;
	}
	return state;
}

JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_TouchScroll(JNIEnv *env, jclass c, jfloat x0, jfloat y0, jfloat x1, jfloat y1) {
	return state;
}

/* The end of a jump lands on a leaf in the left half and in the water, which ends the game, in the right. */
JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_TouchUp(JNIEnv *env, jclass c, jfloat x, jfloat y) {
	if (state == PLAYING && jumping) {
		jumping = 0;
		if (x < width / 2) {
			effect(LAND_LEAF);
		} else {
			effect(LAND_WATER);
			if (score > top[mode]) top[mode] = score;
			state = FAILED;
		}
	}
	return state;
}

JNIEXPORT jintArray JNICALL Java_com_game_libs_GL1Lib_nativeGetOpenedBeetle(JNIEnv *env, jclass c) {
	jintArray a = (*env)->NewIntArray(env, BEETLES);
	(*env)->SetIntArrayRegion(env, a, 0, BEETLES, (jint *) opened);
	return a;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_nativeSetOpenedBeetle(JNIEnv *env, jclass c, jintArray buf) {
	jsize n = (*env)->GetArrayLength(env, buf);
	(*env)->GetIntArrayRegion(env, buf, 0, n < BEETLES ? n : BEETLES, (jint *) opened);
}

JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_nativeGetCurrBeet(JNIEnv *env, jclass c) {
	return curr_beetle;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_nativeSetCurrBeet(JNIEnv *env, jclass c, jint curr) {
	curr_beetle = curr;
}

/* Index 0 is the classic score, index 1 the slide score. */
JNIEXPORT jintArray JNICALL Java_com_game_libs_GL1Lib_nativeGetTopScore(JNIEnv *env, jclass c) {
	jintArray a = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, a, 0, 2, (jint *) top);
	return a;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_nativeSetTopScore(JNIEnv *env, jclass c, jint classic, jint slide) {
	top[0] = classic;
	top[1] = slide;
}

JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_setGameState(JNIEnv *env, jclass c, jint s) {
	state = s;
}

JNIEXPORT jint JNICALL Java_com_game_libs_GL1Lib_getGameState(JNIEnv *env, jclass c) {
	return state;
}

/* The GL context was lost and its textures with it; DemoRenderer hands them over again. */
JNIEXPORT void JNICALL Java_com_game_libs_GL1Lib_reInitOGLDervice(JNIEnv *env, jclass c) {
	drop_textures();
}
