/*
 * Detects the host operating system from the os.name system property and caches the result for
 * later queries.
 */
package net.calvavio.fujigoban2;

public final class OsDetector {
	
	public static enum OS {
		WINDOWS, LINUX, MAC, SOLARIS;
	}
	
	private static OS detectedOs = null;
	
	private static OS detect() {
		//only support windows, mac, linux, solaris operating systems
		
		if (detectedOs == null) {
			// Checks run in order and the first match wins; for example "Linux" lowercases to
			// "linux", fails "win" and matches "nux". When nothing matches, detectedOs stays null,
			// detection repeats on each call, and every isX method returns false.
			String os = System.getProperty("os.name").toLowerCase();
			if (os.contains("win")) {
				detectedOs = OS.WINDOWS;
			} else if (os.contains("nix") || os.contains("nux") || os.contains("aix")) {
				detectedOs = OS.LINUX;
			} else if (os.contains("mac")) {
				detectedOs = OS.MAC;
			} else if (os.contains("sunos")) {
				detectedOs = OS.SOLARIS;
			}
		}
		return detectedOs;
	}
	
	private static boolean isWindows() {
		if (detect() == OS.WINDOWS) {
			return true;
		}
		return false;
	}
	
	public static boolean isMac() {
		if (detect() == OS.MAC) {
			return true;
		}
		return false;
	}
	
	public static boolean isLinux() {
		if (detect() == OS.LINUX) {
			return true;
		}
		return false;
	}
	
	public static boolean isSolaris() {
		if (detect() == OS.SOLARIS) {
			return true;
		}
		return false;
	}
	
	private OsDetector() {}
}
