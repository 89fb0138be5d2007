/*
 * Reads and writes whole files as byte arrays. Failures are only logged, so a writer gets no
 * signal and a reader gets null.
 */
package com.dradelin.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Whole-file reads and writes of bytes.
 */
public class FileUtil {

	/** writes the bytes to the file, replacing it, and creates its missing parent directories */
	public static void writeByteToFile(String path, byte[] bytes) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// try-with-resources closes the stream even when the write fails.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		} catch (Exception e) {
			Debug.Error("writeByteToFile " + path + ": " + e);
		}
	}

	/** the file's bytes; null when it is missing or cannot be read */
	public static byte[] readByteFromFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			// The file length only sizes the buffer up front; the loop reads to the end of the
			// stream whatever the length turns out to be.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Debug.Error("readByteFromFile " + path + ": " + e);
			return null;
		}
	}

	public static void removeFile(String path) {
		File file = new File(path);
		// A missing file is not an error; only a failed delete of an existing one is logged.
		if (file.exists() && !file.delete()) {
			Debug.Warning("removeFile: cannot delete " + path);
		}
	}
}
