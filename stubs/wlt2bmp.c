/* 替身：阅读器厂商的照片解码库 libwlt2bmp.so。不做真正解码，只把 wlt 字节依次填满整个 bmp */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_solravan_idCardBluDevice_publicSecurityIDCardLib_wlt2Bmp(JNIEnv *env, jclass cls, jbyteArray wlt, jbyteArray bmp)
{
	jbyte w[1024], b[38556];
	(*env)->GetByteArrayRegion(env, wlt, 0, 1024, w);
	for (int i = 0; i < 38556; i++)
		b[i] = w[i % 1024];
	(*env)->SetByteArrayRegion(env, bmp, 0, 38556, b);
	return 1;
}
