/*
 * Stand-in for the maker's native library MyDataProcess, which can't be had here.
 * It gives the label server's addresses (VELSARIA_SERVER, this machine by default), cuts the
 * scan window out of a frame, and judges a label's crop against the label-frame table.
 * Pixels are 3 bytes each, blue, green, red, row after row.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_SERVER "http://127.0.0.1:10002"
#define MIN_CONTRAST 64
#define GRID 8

static jstring address(JNIEnv *env, const char *path) {
	const char *base = getenv("VELSARIA_SERVER");
	char buf[512];
	snprintf(buf, sizeof buf, "%s%s", base && *base ? base : DEFAULT_SERVER, path);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_MyHttpData(JNIEnv *env, jobject self) {
	return address(env, "/zzserver/upload");
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_MyHostData(JNIEnv *env, jobject self) {
	return address(env, "");
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_MyUSBCodeData(JNIEnv *env, jobject self) {
	return address(env, "/zzserver/codedata");
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_MyAppVersion(JNIEnv *env, jobject self) {
	return address(env, "/httpupdate/updatefile/app/update.xml");
}

JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_UpdataMsgHttp(JNIEnv *env, jobject self) {
	return address(env, "/httpupdate/");
}

/* Copies the rect (x, y, w, h) of a src_w wide image into dst, w*3 bytes a row. */
static void copy_rect(const jbyte *src, int src_w, int x, int y, int w, int h, jbyte *dst) {
	for (int row = 0; row < h; row++)
		memcpy(dst + (size_t)row * w * 3, src + ((size_t)(y + row) * src_w + x) * 3, (size_t)w * 3);
}

JNIEXPORT jboolean JNICALL Java_com_RenviRia_DataPreProcess_MyBmpProcess(JNIEnv *env, jobject self,
		jbyteArray bmp, jint picW, jint picH, jint preW, jint preH, jboolean full, jbyteArray ret) {
	int w = full ? picW : preW + 40, h = full ? picH : preH + 40;
	int x = (picW - w) / 2, y = (picH - h) / 2;
	if (x < 0 || y < 0 || (*env)->GetArrayLength(env, bmp) < picW * picH * 3
			|| (*env)->GetArrayLength(env, ret) < w * h * 3)
		return JNI_FALSE;
	jbyte *src = (*env)->GetByteArrayElements(env, bmp, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, ret, NULL);
	copy_rect(src, picW, x, y, w, h, dst);
	(*env)->ReleaseByteArrayElements(env, bmp, src, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, ret, dst, 0);
	return JNI_TRUE;
}

static int luma(const jbyte *p) {
	return ((p[0] & 0xff) * 29 + (p[1] & 0xff) * 150 + (p[2] & 0xff) * 77) >> 8;
}

/*
 * Answers an error code, or the judged data: "LB1;<frame>;<code bytes in hex>;<8x8 grid of the
 * crop's mean luminance in hex>". Errors: 4 no frame table, 10 code too small for the window,
 * 9 label at the window's edge, 1 no frame fits the code, 2 too little contrast.
 */
JNIEXPORT jstring JNICALL Java_com_RenviRia_DataPreProcess_JudgeDCodeData(JNIEnv *env, jobject self,
		jintArray rArr, jint pkgRnd, jbyteArray factor, jbyteArray bmp, jint width, jint height,
		jint left, jint top, jint w2, jint h2, jbyteArray ret, jint counts, jintArray frameArr,
		jintArray labelHArr, jintArray labelWArr, jintArray hArr, jintArray wArr, jint er,
		jint preW, jint preH) {
	if (counts <= 0)
		return (*env)->NewStringUTF(env, "4");
	jint r[19];
	(*env)->GetIntArrayRegion(env, rArr, 0, 19, r);
	int minx = r[11], maxx = r[11], miny = r[12], maxy = r[12];
	for (int i = 13; i < 19; i += 2) {
		if (r[i] < minx) minx = r[i];
		if (r[i] > maxx) maxx = r[i];
		if (r[i + 1] < miny) miny = r[i + 1];
		if (r[i + 1] > maxy) maxy = r[i + 1];
	}
	int codeW = maxx - minx + 1, codeH = maxy - miny + 1;
	if (codeW < preW / 4 || codeH < preH / 4)
		return (*env)->NewStringUTF(env, "10");
	if (left <= 1 || top <= 1 || left + w2 >= width - 1 || top + h2 >= height - 1 || w2 <= 0 || h2 <= 0)
		return (*env)->NewStringUTF(env, "9");

	jint *frame = (*env)->GetIntArrayElements(env, frameArr, NULL);
	jint *labelH = (*env)->GetIntArrayElements(env, labelHArr, NULL);
	jint *labelW = (*env)->GetIntArrayElements(env, labelWArr, NULL);
	jint *fh = (*env)->GetIntArrayElements(env, hArr, NULL);
	jint *fw = (*env)->GetIntArrayElements(env, wArr, NULL);
	int match = -1;
	for (int i = 0; i < counts && match < 0; i++) {
		if (fh[i] <= 0 || fw[i] <= 0)
			continue;
		long diff = labs((long)codeW * fh[i] - (long)codeH * fw[i]);
		/* The code's shape within 15% of the frame's; the whole label within the window. */
		if (diff * 100 <= 15L * codeH * fw[i] && (long)codeW * labelW[i] / fw[i] <= width
				&& (long)codeH * labelH[i] / fh[i] <= height)
			match = frame[i];
	}
	(*env)->ReleaseIntArrayElements(env, frameArr, frame, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, labelHArr, labelH, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, labelWArr, labelW, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, hArr, fh, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, wArr, fw, JNI_ABORT);
	if (match < 0)
		return (*env)->NewStringUTF(env, "1");

	jbyte *src = (*env)->GetByteArrayElements(env, bmp, NULL);
	int lo = 255, hi = 0;
	long sum[GRID * GRID] = {0}, cnt[GRID * GRID] = {0};
	for (int y = 0; y < h2; y++)
		for (int x = 0; x < w2; x++) {
			int l = luma(src + ((size_t)(top + y) * width + left + x) * 3);
			if (l < lo) lo = l;
			if (l > hi) hi = l;
			int cell = (y * GRID / h2) * GRID + x * GRID / w2;
			sum[cell] += l;
			cnt[cell]++;
		}
	if (hi - lo < MIN_CONTRAST) {
		(*env)->ReleaseByteArrayElements(env, bmp, src, JNI_ABORT);
		return (*env)->NewStringUTF(env, "2");
	}
	jbyte *dst = (*env)->GetByteArrayElements(env, ret, NULL);
	copy_rect(src, width, left, top, w2, h2, dst);
	(*env)->ReleaseByteArrayElements(env, ret, dst, 0);
	(*env)->ReleaseByteArrayElements(env, bmp, src, JNI_ABORT);

	int n = r[0];
	if (n > (*env)->GetArrayLength(env, factor)) n = (*env)->GetArrayLength(env, factor);
	if (n < 0) n = 0;
	jbyte *code = (*env)->GetByteArrayElements(env, factor, NULL);
	char *out = malloc(32 + 2 * n + 2 * GRID * GRID + 1);
	int pos = sprintf(out, "LB1;%d;", match);
	for (int i = 0; i < n; i++)
		pos += sprintf(out + pos, "%02x", code[i] & 0xff);
	out[pos++] = ';';
	for (int i = 0; i < GRID * GRID; i++)
		pos += sprintf(out + pos, "%02x", (int)(cnt[i] ? sum[i] / cnt[i] : 0));
	(*env)->ReleaseByteArrayElements(env, factor, code, JNI_ABORT);
	jstring result = (*env)->NewStringUTF(env, out);
	free(out);
	return result;
}
