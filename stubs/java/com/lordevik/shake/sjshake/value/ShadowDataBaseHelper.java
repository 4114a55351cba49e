// Stand-in for the native library dShakeEngine (not in the repository), as a Robolectric shadow:
// cryptoCode hides nothing here and hands back the bytes it is given.
package com.lordevik.shake.sjshake.value;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lordevik.shake.sjshake.value.DataBaseHelper", isInAndroidSdk = false)
public class ShadowDataBaseHelper {
	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected static byte[] cryptoCode(byte[] bytedata) {
		return bytedata;
	}
}
