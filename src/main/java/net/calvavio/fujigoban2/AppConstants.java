/*
 * Holds application-wide constants: the application name, directory and file names, size limits,
 * drawing and sound defaults, coordinate display modes, MIME types and settings keys. It has no
 * state or behavior.
 */
package net.calvavio.fujigoban2;

/**
 * Constants
 *
 */
public final class AppConstants {
	
	public static final String FUJIGOBAN = "FujiGoban";
	/**
	 * Read from the JVM at class load, so paths built with it follow the host platform's
	 * separator.
	 */
	public static final String SEPARATOR = System.getProperty("file.separator");
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static final int MAX_DOWNLOAD_LENGTH = 2 * 1024 * 1024; // 2 Megabytes max for downloading file
	public static final int MAX_FILE_LENGTH = 2 * 1024 * 1024; // 2 Megabytes max for any file

	public static final String DIRECTORY_FUJIGOBAN = "fujigoban";
	public static final String DIRECTORY_KIFU = "kifu";
	
	public static final float DEFAULT_LINE_THICKNESS = 1.5f;
	
	public static final float DEFAULT_VOLUME = 0.05f;

	public static final String COORDINATES = "Coordinates";
	// Modes for coordinates:
	public static final int COORDINATES_NONE = 0;
	/**
	 * Distinct integer codes from 0 to 5; compare modes against these names rather than raw
	 * numbers.
	 */
	public static final int COORDINATES_ALPHA_NUM = 1;
	public static final int COORDINATES_ALPHA_NUM_I = 2;
	public static final int COORDINATES_KANJI = 3;
	public static final int COORDINATES_IROHA = 4;
	public static final int COORDINATES_SGF = 5;
	
	public static final String MIME_TYPE_TEXT_PLAIN = "text/plain";
	public static final String MIME_TYPE_TEXT = "text/*";
	public static final String MIME_TYPE_APPLICATION_SGF = "application/x-go-sgf";
	public static final String MIME_TYPE_APPLICATION_ZIP = "application/zip";
	public static final String ARCHIVER_FILE_NAME = "archiver";
	
	public static final String AUTO_SAVE_SUFFIX = ".tmp";
	public static final String AUTO_SAVE_SGF_FILE = "auto-save-sgf.tmp";
	public static final String RECENT_FILE_NAME = "RecentFiles";
	
	public static final String KIFU_SEARCH = "KIFU_SEARCH";
	
}
