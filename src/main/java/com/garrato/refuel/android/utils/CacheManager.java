/*
 * Stores any Serializable under a string key with Java serialization, in a folder under the app's
 * files directory; fileFor makes that folder on demand and names each file after its key. Errors
 * on either side are printed and swallowed, so a write never throws and a failed read returns
 * null, just like a miss.
 */
package com.garrato.refuel.android.utils;

import com.garrato.refuel.android.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized objects in the app's own files, one file per key.
 */
public class CacheManager {

	private static final String CACHE_DIR = "object_cache";

	private static File fileFor(String key) {
		File dir = new File(BaseApplication.getInstance().getFilesDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, key);
	}

	/**
	 * Writes obj under key, replacing what was there.
	 */
	public static void writeObject(Serializable obj, String key) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(fileFor(key)));
			// The whole object graph is written, so every object it reaches must be Serializable,
			// or the write stops with NotSerializableException, which is printed.
			out.writeObject(obj);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Reads the object written under key; null when nothing was written or it cannot be read.
	 */
	public static Object readObject(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
