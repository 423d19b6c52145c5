package net.calvavio.sgf;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * Subclasses supply only log. Every overload here is final, so the level each name passes cannot
 * be changed per subclass.
 */
public abstract class AbstractExceptionHandler implements Serializable, ErrorLogger {

	/**
	 * 重大レベルのログを書き出す。
	 * 
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void severe(final Throwable thrown) {
		// Passes null as the message, so log must accept a null message.
		log(Level.SEVERE, null, thrown);
	}

	/**
	 * 重大レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 */
	@Override
	public final void severe(final String msg) {
		// Passes null as the throwable, so log must accept a null throwable.
		log(Level.SEVERE, msg, null);
	}

	/**
	 * 重大レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void severe(final String msg, final Throwable thrown) {
		log(Level.SEVERE, msg, thrown);
	}

	/**
	 * 警告レベルのログを書き出す。
	 * 
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void warning(final Throwable thrown) {
		log(Level.WARNING, null, thrown);
	}

	/**
	 * 警告レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 */
	@Override
	public final void warning(final String msg) {
		log(Level.WARNING, msg, null);
	}

	/**
	 * 警告レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void warning(final String msg, final Throwable thrown) {
		log(Level.WARNING, msg, thrown);
	}

	/**
	 * 重大レベルのログを書き出す。
	 * 
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void info(final Throwable thrown) {
		log(Level.INFO, null, thrown);
	}

	/**
	 * 情報レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 */
	@Override
	public final void info(final String msg) {
		log(Level.INFO, msg, null);
	}

	/**
	 * 情報レベルのログを書き出す。
	 * 
	 * @param msg
	 *            メッセージ
	 * @param thrown
	 *            例外
	 */
	@Override
	public final void info(final String msg, final Throwable thrown) {
		log(Level.INFO, msg, thrown);
	}
}
