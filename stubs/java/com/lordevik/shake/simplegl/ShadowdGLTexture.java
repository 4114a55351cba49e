// Stand-in for the native library dShakeEngine (not in the repository), as a Robolectric shadow:
// each image file that can be read gets a new texture name (0 when it can't), as the renderer's
// host would give, and unloadTexture frees the name again.
package com.lordevik.shake.simplegl;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = dGLTexture.class, isInAndroidSdk = false)
public class ShadowdGLTexture {
	private static final Set<Integer> names = new HashSet<Integer>();

	@Implementation
	protected static void __staticInitializer__() {}

	@Implementation
	protected int loadPNGTexture(String fileName) {
		return load(fileName);
	}

	@Implementation
	protected int loadJPEGTexture(String fileName) {
		return load(fileName);
	}

	@Implementation
	protected void unloadTexture(int id) {
		synchronized (names) {
			names.remove(id);
		}
	}

	// Each test starts on a new host, with no names given.
	@Resetter
	public static void reset() {
		synchronized (names) {
			names.clear();
		}
	}

	private static int load(String fileName) {
		File file = fileName == null ? null : new File(fileName);
		if (file == null || !file.isFile() || !file.canRead()) return 0;
		synchronized (names) {
			int name = 1;
			while (names.contains(name)) name++;
			names.add(name);
			return name;
		}
	}
}
