/*
 * Loads the provider's native code through the static init method; the private constructor keeps
 * the class from being instantiated.
 */
package by.peltelin.crypto.conscrypt;

class NativeCryptoJni {

	public static void init() {
		// On Android, load the native dependencies before the JNI library
		if ("Dalvik Core Library".equals(System.getProperty("java.specification.name"))) {
			System.loadLibrary("avc");
			System.loadLibrary("avcext");
			System.loadLibrary("iconv");
			System.loadLibrary("c++_shared");
			System.loadLibrary("avcryptokibignmt");
			System.loadLibrary("crypto.so.1.0.0");
			System.loadLibrary("ssl.so.1.0.0");
			System.loadLibrary("pkcs11");
			System.loadLibrary("stbake");
			System.loadLibrary("avconscrypt_jni");
		} else {
			// Off Android only this one library is loaded; a missing library surfaces as
			// UnsatisfiedLinkError from System.loadLibrary.
			System.loadLibrary("conscrypt");
		}
	}
    private NativeCryptoJni() {}
}
