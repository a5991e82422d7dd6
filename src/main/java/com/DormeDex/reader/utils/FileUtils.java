package com.DormeDex.reader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Static file helpers: streams, folders, and copying the app's assets into a book's folder.
 */
public class FileUtils {

	private FileUtils() {
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void deleteFileSystem(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileSystem(child);
			}
		}
		file.delete();
	}

	public static boolean isFolder(File file) {
		return file.exists() && file.isDirectory();
	}

	/**
	 * Makes the folders of the part before the last "/": "a/b/" makes a/b, and "a/b/c.txt" makes
	 * a/b for the file c.txt.
	 */
	public static void createDirsWithPath(String path) {
		int slash = path.lastIndexOf('/');
		if (slash > 0) {
			new File(path.substring(0, slash)).mkdirs();
		}
	}

	/**
	 * The paths of the folder's entries; empty when it can't be listed.
	 */
	public static ArrayList<String> getCurrentDirList(File dir) {
		ArrayList<String> list = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				list.add(f.getAbsolutePath());
			}
		}
		return list;
	}

	/**
	 * Writes the text as UTF-8, replacing what the file held.
	 */
	public static void writeStringToFile(File file, String text) throws IOException {
		copyInputStreamToOutputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)),
				new FileOutputStream(file, false));
	}

	public static void writeStringToFile(String path, String text) throws IOException {
		writeStringToFile(new File(path), text);
	}

	/**
	 * Copies the text asset (e.g. "xanedu_css/xanedu-coursepack-android.css") to the same relative
	 * path under dir, making its folders, so a page in dir links it as written. The UTF-8 text is
	 * copied as it is stored.
	 */
	public static void insertFileIntoFileSystem(Context context, File dir, String assetPath) throws IOException {
		insertBinaryFileIntoFileSystem(context, dir, assetPath);
	}

	/**
	 * As insertFileIntoFileSystem, for the images.
	 */
	public static void insertBinaryFileIntoFileSystem(Context context, File dir, String assetPath) throws IOException {
		File target = new File(dir, assetPath);
		target.getParentFile().mkdirs();
		copyInputStreamToOutputStream(context.getAssets().open(assetPath), new FileOutputStream(target, false));
	}

	public static InputStream getInputStreamFromFile(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}

	public static OutputStream getOutputStreamFromFile(File file) throws FileNotFoundException {
		return new FileOutputStream(file, false);
	}

	public static BufferedOutputStream getOutputStream(String path) throws FileNotFoundException {
		return new BufferedOutputStream(new FileOutputStream(path, false));
	}

	/**
	 * Copies everything, then flushes and closes both streams (the callers don't).
	 */
	public static void copyInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	/** Closes c if it is not null; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeIS(InputStream in) throws IOException {
		if (in != null) {
			in.close();
		}
	}

	/**
	 * The folder part of a path with its "/": "../images/a.png" gives "../images/", "a.png" "".
	 */
	public static String stripFilename(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	/**
	 * Copies the file at srcPath to the root of external storage under the given name.
	 */
	public static void storeBinaryFileToSDCard(Context context, String srcPath, String name) throws IOException {
		InputStream in = new FileInputStream(srcPath);
		OutputStream out;
		try {
			out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name), false);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		copyInputStreamToOutputStream(in, out);
	}
}
