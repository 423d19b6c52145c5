/*
 * Holds a duration split into hours, minutes, whole seconds and a sub-second fraction, filled from
 * a total in seconds or from separate parts. It is rendered as text built from patterns looked up
 * by key. The hour part is left out when zero, and seconds and tenths are added only when needed.
 */
package net.calvavio.sgf.property.value;

import net.calvavio.resources.Res;

/**
 * 時間・分・秒・秒未満で表す時間の長さ。
 */
public final class TimeSpan {

	private int hours;
	private int minutes;
	private int seconds;
	private double fraction;

	/**
	 * コンストラクタ TimeSpanインスタンスを作成する。
	 */
	public TimeSpan() {
	}

	/**
	 * コンストラクタ 秒を引数に持つTimeSpanインスタンスを作成する。
	 * 入力された秒数を時間、分、秒、秒未満に分けてセットする。
	 * 秒未満から上の単位(秒・分・時)への繰り上がりは行わない。
	 * 
	 * @param seconds 整数部=秒、小数部=秒未満
	 */
	public TimeSpan(final double seconds) {
		// All four fields come from the same total. For 3725.5, 3725.5 / 3600 gives 1 hour and
		// 125.5 / 60 gives 2 minutes. 3725.5 % 60 = 5.5 gives 5 seconds, and the fraction is 0.5.
		// Casts truncate toward zero.
		hours = (int) (seconds / 3600);
		minutes = (int) (seconds % 3600 / 60);
		this.seconds = (int) (seconds % 60);
		fraction = seconds - (int) seconds;
	}

	/**
	 * コンストラクタ
	 * TimeSpanインスタンスを作成する。
	 * 
	 * @param hours    時間
	 * @param minutes  分
	 * @param seconds  秒
	 * @param fraction 秒未満
	 */
	@SuppressWarnings("unused")
	private TimeSpan(final int hours, final int minutes, final int seconds, final double fraction) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.fraction = fraction;
	}

	/**
	 * 秒を受け取り、対応する時間・分・秒・秒未満の各変数にセットする。
	 * 秒未満から上の単位(秒・分・時)への繰り上がりは行わない。
	 * 
	 * @param seconds 整数部=秒、小数部=秒未満
	 */
	@SuppressWarnings("unused")
	private void setFromSeconds(final double seconds) {
		this.hours = (int) (seconds / 3600);
		this.minutes = (int) (seconds % 3600 / 60);
		this.seconds = (int) (seconds % 60);
		this.fraction = seconds - (int) seconds;
	}

	/**
	 * TimeSpanインスタンスの各変数に値をセットします。
	 * 
	 * @param hours    時間
	 * @param minutes  分
	 * @param seconds  秒
	 * @param fraction 秒未満
	 */
	@SuppressWarnings("unused")
	private void set(final int hours, final int minutes, final int seconds, final double fraction) {
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.fraction = fraction;
	}

	@SuppressWarnings("unused")
	private int getHours() {
		return hours;
	}

	@SuppressWarnings("unused")
	private double getFraction() {
		return fraction;
	}

	@SuppressWarnings("unused")
	private int getMinutes() {
		return minutes;
	}

	@SuppressWarnings("unused")
	private int getSeconds() {
		return seconds;
	}

	@SuppressWarnings("unused")
	private double getTotalSeconds() {
		// Reverses the split: 1 * 3600 + 2 * 60 + 5 + 0.5 = 3725.5.
		return hours * 3600 + minutes * 60 + seconds + fraction;
	}

	/**
	 * keyによって選択された書式で引数を整形します。
	 * 
	 * @return 整形された文字列
	 */
	private static String formatPart(final String key, final Object... args) {
		String message = Res.getString("time.format." + key);
		return String.format(message, args);
	}

	private String format(final boolean forceHours) {
		final StringBuilder sb = new StringBuilder(16);
		if (hours > 0) {
			sb.append(formatPart("hour", hours));
		}
		sb.append(formatPart("min", minutes));
		// Seconds are written when there are no hours or minutes, so a zero span still prints "0
		// minutes 0 seconds" style text. They are also written when seconds or a fraction exist,
		// while exactly 2 minutes prints only the minute part.
		if ((hours == 0 && minutes == 0) || seconds > 0 || fraction > 0) {
			sb.append(formatPart("sec", seconds));
		}
		if (fraction > 0) {
			// The fraction is shown as rounded tenths: 0.5 gives "5", 0.96 gives "10", and 0.04
			// gives "0", which still prints because the fraction is above zero.
			final String ms = String.valueOf(Math.round(fraction * 10));
			sb.append(formatPart("ms", ms));
		}
		return sb.toString();
	}

	@Override
	public final String toString() {
		return format(false);
	}

}
