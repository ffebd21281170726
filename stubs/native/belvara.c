/*
 * Stand-in for libbelvara, the native library that com.belvara.utils.CBridge loads (absent here).
 * getVar1()..getVar7() return this project's own BelvaRa parameters as SecureConfig reads them:
 * hex of AES/ECB/PKCS5Padding ciphertext under the key text of the string resource dried_mango.
 * In order: key algorithm, transformation, key prefix, charset, IV, digest algorithm, salt prefix.
 */
#include <jni.h>

#define VAR(n, hex) \
  JNIEXPORT jstring JNICALL Java_com_belvara_utils_CBridge_getVar##n(JNIEnv *env, jobject self) \
  { return (*env)->NewStringUTF(env, hex); }

VAR(1, "247e18ce9937ebdf4274afb700b06efe")
VAR(2, "1e792262d2d9130aa730224f6295bff39282aabbb278e858bdec6f482de2bbe7")
VAR(3, "7e8c8435b352ce126e471dc158ca8b54")
VAR(4, "e9b9265020d42433ce4957a7fbca9eca")
VAR(5, "27a73d685197c408ca17ed2dad901cd8ced4f4f9971f7011edbbbc16d81ce7a7")
VAR(6, "a82987c103ec89aab1e1f6c081119050")
VAR(7, "b593ffe34e4a75da96ba409cbd876c48")
