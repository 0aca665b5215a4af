/*
 * Saves a Serializable object to a file in a folder through MyActivity.saveObject and reads it
 * back with Java object serialization. ReadObject returns null when the file is missing or when
 * opening, reading or resolving the class throws, so callers must check for null before casting.
 */
package com.quarilia.sanyatourism.trace;

import com.quarilia.sanyatourism.total.MyActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 对象序列化到文件及读回
 */
public class SerializabelUtil {

	public static void SaveObject(String folder, String name, Serializable object) {
		MyActivity.saveObject(object, folder, name);
	}

	public static Object ReadObject(String folder, String name) {
		File file = new File(folder, name);
		if (!file.exists()) return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
