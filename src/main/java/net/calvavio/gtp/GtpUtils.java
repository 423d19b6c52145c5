package net.calvavio.gtp;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Arrays;
import java.util.TreeSet;

public final class GtpUtils {

	private static final char TAB = '\t';
	private static final char NEWLINE = '\n';
	private static final char SPACE = ' ';

	/**
	 * Removes control characters and comments from the input line.
	 *
	 * @param line
	 *            The input line.
	 * @return The input line with tabs replaced by spaces, control characters
	 *         removed and everything from the first '#' on cut off
	 */
	public static String normalizeLine(final String line) {
		final StringBuilder sb = new StringBuilder();
		final CharacterIterator it = new StringCharacterIterator(line);
		for (char ch = it.first(); ch != CharacterIterator.DONE; ch = it.next()) {
			// Tab and newline survive this filter. Every other ISO control character, such as
			// '\r', is dropped.
			if (!Character.isISOControl(ch) || ch == TAB || ch == NEWLINE) {
				sb.append(ch);
			}
		}
		// Example: "play b D4\t# note\r" becomes "play b D4 ".
		String normalized = sb.toString();
		if (normalized.contains("#")) {
			normalized = normalized.substring(0, normalized.indexOf("#"));
		}
		return normalized.replace(TAB, SPACE);
	}

	private static boolean haveSameWords(final String a, final String b) {
		// The words are compared as sets, so order and repeats do not matter: "a b b" matches "b
		// a". Runs of spaces yield empty words.
		final TreeSet<String> setA = new TreeSet<>(Arrays.asList(a.split(" ")));
		final TreeSet<String> setB = new TreeSet<>(Arrays.asList(b.split(" ")));
		return setA.equals(setB);
	}

	private static boolean isBlackColor(final String color) {
		return !(color.equalsIgnoreCase("b") || color.equalsIgnoreCase("black")) ? false : true;
	}

	private static boolean isWhiteColor(final String color) {
		return !(color.equalsIgnoreCase("w") || color.equalsIgnoreCase("white")) ? false : true;
	}

	public static boolean isBlackMove(final GtpCommand cmd) {
		if (cmd != null && "play".equals(cmd.getName())) {
			// The colour is the first space-separated word of cmd.getArgs(). Any command other than play
			// gives false.
			final String moveColor = cmd.getArgs().split(" ")[0];
			return isBlackColor(moveColor);
		}
		return false;
	}

	private static boolean isWhiteMove(final GtpCommand cmd) {
		if (cmd != null && "play".equals(cmd.getName())) {
			final String moveColor = cmd.getArgs().split(" ")[0];
			return isWhiteColor(moveColor);
		}
		return false;
	}

	private static String oppositeColorName(final String color) {
		// A string that is neither colour gives "".
		return isBlackColor(color) ? "WHITE" : isWhiteColor(color) ? "BLACK" : "";
	}
}
