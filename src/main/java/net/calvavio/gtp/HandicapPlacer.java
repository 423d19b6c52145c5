package net.calvavio.gtp;

public final class HandicapPlacer {

	private static final HandicapPlacer INSTANCE = new HandicapPlacer();

	private HandicapPlacer() {}

	public static HandicapPlacer getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the space-separated vertices of the handicap stones.
	 *
	 * @return The alignment as string.
	 */
	public final String buildPlacement(final int boardSize, final int stones,
			final boolean black) {
		if (stones > 9)
			throw new IllegalArgumentException(
					"boardSize=" + boardSize + ", handicap stones=" + stones);

		if (boardSize < 7)
			return "";

		// when 13 or bigger use 4 else 3
		final int margin = boardSize >= 13 ? 4 : 3;
		final int max = maxCoordinate(boardSize);

		final StringBuilder sb = new StringBuilder(32);
		sb.append(marginLetter(margin)).append(marginNumber(margin)).append(" ");
		if (stones >= 2)
			sb.append(farLetter(boardSize, margin)).append(farNumber(boardSize, margin))
					.append(" ");
		if (stones >= 3) {
			if (black)
				sb.append(farLetter(boardSize, margin)).append(marginNumber(margin)).append(" ");
			else
				sb.append(marginLetter(margin)).append(farNumber(boardSize, margin)).append(" ");
		}
		if (stones >= 4) {
			if (black)
				sb.append(marginLetter(margin)).append(farNumber(boardSize, margin)).append(" ");
			else
				sb.append(farLetter(boardSize, margin)).append(marginNumber(margin)).append(" ");
		}
		// maxCoordinate is 9 only for odd boards other than 7, so even boards and the 7 board get
		// corner stones only.
		if (max > 4) {
			if (stones >= 6) {
				sb.append(marginLetter(margin)).append(centerNumber(boardSize)).append(" ");
				sb.append(farLetter(boardSize, margin)).append(centerNumber(boardSize))
						.append(" ");
			}
			if (stones >= 8) {
				sb.append(centerLetter(boardSize)).append(marginNumber(margin)).append(" ");
				sb.append(centerLetter(boardSize)).append(farNumber(boardSize, margin))
						.append(" ");
			}
			if ((stones == 5 || stones == 7 || stones == 9) && boardSize % 2 != 0) {
				sb.append(centerLetter(boardSize)).append(centerNumber(boardSize));
			}
		}
		return sb.toString().trim();
	}

	private static int maxCoordinate(final int boardSize) {
		return boardSize < 7 ? 0 : boardSize != 7 && boardSize % 2 != 0 ? 9 : 4;
	}

	private static String farNumber(final int boardSize, final int margin) {
		return "" + (boardSize + 1 - margin);
	}

	private static String centerNumber(final int boardSize) {
		return "" + ((boardSize + 1) / 2);
	}

	private static String marginNumber(final int margin) {
		return "" + margin;
	}

	private static String marginLetter(final int margin) {
		return "" + (char) (64 + margin);
	}

	// GTP column letters skip 'I'
	private static String centerLetter(final int boardSize) {
		char ch = (char) (64 + (boardSize + 1) / 2);
		return ch > 'H' ? "" + ++ch : "" + ch;
	}

	private static String farLetter(final int boardSize, final int margin) {
		// For a 19 board and margin 4 the raw letter is P, which lies past H, so it becomes Q.
		char ch = (char) (64 + boardSize - margin + 1);
		return ch > 'H' ? "" + ++ch : "" + ch;
	}
}
