/*
 * Static file helpers: a recursive copy that keeps modification times, a recursive delete, a move
 * built from the two, and a whole-file text reader. Copying walks the tree depth first through
 * copy, copyDirectory and copyFile. Each target's timestamp is set after its contents are written.
 * Move deletes the source only after the copy returned without an exception.
 */
package net.calvavio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.logging.Logger;

/**
 * ファイル操作ユーティリティ。
 * 
 */
public class FileUtils {

	private static final int bufferSize = 512;

	/*
	 * システム依存の改行文字
	 */
	private static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * 非インスタンス化
	 */
	private FileUtils() {
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private static void move(File src, File dst) throws IOException {

		copy(src, dst);
		deleteRecursively(src);
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 * @throws java.io.IOException
	 */
	private static void copy(File src, File dst) throws IOException {

		// File.equals compares path spellings, so "b" against itself is refused, but "a/../b"
		// against "b" is not.
		if (src.equals(dst)) {
			throw new IOException("same path");
		}

		if (src.isDirectory()) {
			copyDirectory(src, dst);
		} else {
			copyFile(src, dst);
		}
		// This runs after the contents are written, because writing a file or adding entries to a
		// directory changes its modification time.
		copyLastModified(src, dst);
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	private static void copyFile(File src, File dst) throws IOException {

		try (final InputStream in = new FileInputStream(src);
				final OutputStream out = new FileOutputStream(dst)) {
			final byte[] buf = new byte[bufferSize];
			int len;
			// read returns -1 at end of stream, which ends the loop; each chunk is at most 512
			// bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
		}
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 */
	private static void copyLastModified(File src, File dst) {

		if (!dst.setLastModified(src.lastModified())) {
			Logger.getLogger(FileUtils.class.getSimpleName()).warning("setLastModified failed");
		}
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	private static void copyDirectory(File src, File dst) throws IOException {

		// An existing destination directory is merged into: same-named files are overwritten and
		// extra entries stay.
		if (!dst.exists()) {
			if (!dst.mkdirs()) {
				throw new IOException("cannot create dir " + dst.getAbsolutePath());
			}
		}

		if (!dst.isDirectory()) {
			throw new IOException("dst must be directory. " + dst.getAbsolutePath());
		}

		// listFiles returns null on an I/O error, which is turned into an IOException here.
		File[] children = src.listFiles();
		if (children == null) {
			throw new IOException("cannot read directory: " + src.getAbsolutePath());
		}
		for (File child : children) {
			copy(child, new File(dst, child.getName()));
		}
	}

	/**
	 * 
	 * @param src
	 * @return すべて削除できた場合 true
	 * @throws IOException
	 */
	private static boolean deleteRecursively(File src) throws IOException {

		boolean result = true;

		if (src.isDirectory()) {
			File[] children = src.listFiles();
			if (children == null) {
				throw new IOException("cannot read directory: " + src.getAbsolutePath());
			}
			// Children go first because File.delete fails on a non-empty directory. The &=
			// operator does not short-circuit, so deletion continues after a failure and the
			// result shows whether every entry was removed.
			for (File child : children) {
				result &= deleteRecursively(child);
			}
		}
		result &= src.delete();
		return result;
	}

	/**
	 * 
	 * @param src
	 * @param dst
	 * @throws IOException
	 */
	@SuppressWarnings("unused")
	private static void copyAll(File src, File dst) throws IOException {

		ZipCompressor.getInstance().zip(src, dst, null, false);
	}

	/**
	 * フィルターと絶対パス指定は使用されない。
	 * 
	 * @param src
	 * @param dst
	 * @param filenameFilter
	 * @param useAbsolutePath
	 * @throws java.io.IOException
	 */
	@SuppressWarnings("unused")
	private static void copyFiltered(File src, File dst, FilenameFilter filenameFilter, boolean useAbsolutePath)
			throws IOException {

		ZipCompressor.getInstance().zip(src, dst, null, false);
	}

	/**
	 * 
	 * @param file
	 * @param charset
	 * @return ファイルの内容
	 * @throws IOException
	 */
	public static String readText(File file, Charset charset) throws IOException {

		// The initial capacity is 512 * 8 = 4096 characters. Lines are rejoined with the platform
		// separator, so line endings are converted and any non-empty file's text ends with one.
		StringBuilder sb = new StringBuilder(bufferSize * 8);
		FileInputStream fis = new FileInputStream(file);

		try (BufferedReader br = new BufferedReader(new InputStreamReader(fis, charset))) {
			String str = null;
			while ((str = br.readLine()) != null) {
				sb.append(str).append(lineSeparator);
			}
		}

		return sb.toString();
	}

}
