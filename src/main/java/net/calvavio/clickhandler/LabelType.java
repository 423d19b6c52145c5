/*
 * Maps a zero-based index to a one-character board label from one of several sequences, falling
 * back to "#" plus the index when the index lies outside that sequence. UPPERCASE and LOWERCASE
 * compute a letter from the index. HIRAGANA and IROHA read their characters from resource strings,
 * which are loaded on first use and cached in static fields. FREE_TEXT always yields an empty
 * string.
 */
package net.calvavio.clickhandler;

import net.calvavio.resources.Res;

/**
 * The sequences of characters that labels can be taken from. See
 * {@link LabelType#getLabel(int)}.
 * 
 */
public enum LabelType {

	UPPERCASE {
		@Override
		public final String getLabel(final int index) {
			if (index >= 0 && index < ALPHABET_SIZE) {
				// Example: index 2 gives "C", while index 26 gives "#26" and index -1 gives "#-1".
				char ch = (char) (index + 'A');
				return String.valueOf(ch);
			}
			return "#" + index;
		}
	},
	LOWERCASE {
		@Override
		public final String getLabel(final int index) {
			if (index >= 0 && index < ALPHABET_SIZE) {
				char ch = (char) (index + 'a');
				return String.valueOf(ch);
			}
			return "#" + index;
		}
	},
	HIRAGANA {
		@Override
		public final String getLabel(final int index) {
			// Loaded once on first call; the length of the resource string sets the range of valid
			// indexes.
			if (LabelType.hiraganaChars == null) {
				LabelType.hiraganaChars = Res.getString("label_type_characters_hiragana");
			}
			if (index >= 0 && index < LabelType.hiraganaChars.length()) {
				return String.valueOf(LabelType.hiraganaChars.charAt(index));
			}
			return "#" + index;
		}
	},
	IROHA {
		@Override
		public final String getLabel(final int index) {
			if (LabelType.irohaChars == null) {
				LabelType.irohaChars = Res.getString("label_type_characters_iroha");
			}
			if (index >= 0 && index < LabelType.irohaChars.length()) {
				return String.valueOf(LabelType.irohaChars.charAt(index));
			}
			return "#" + index;
		}
	},
	FREE_TEXT {
		@Override
		public final String getLabel(final int index) {
			return "";
		}
	};

	private static final int ALPHABET_SIZE = 26;

	public abstract String getLabel(final int index);

	private static String hiraganaChars = null;
	private static String irohaChars = null;
}
