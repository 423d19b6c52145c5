/*
 * A mutable holder for one exchange, its side, an engine log, the engine name and a game-tree
 * node. Each setter returns this so calls chain. Each getter returns the last value set, or null
 * or false if nothing was set.
 */
package net.calvavio.gtp;

import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.sgf.Node;

public final class GameRecordBuilder<L extends Log<? extends Candidate>> {

	private GtpData data;
	private boolean black;
	private L log;
	private String engineName;
	private Node node;

	public final GameRecordBuilder<L> setData(final GtpData data) {
		this.data = data;
		return this;
	}

	public final GameRecordBuilder<L> setBlack(final boolean black) {
		this.black = black;
		return this;
	}

	public final GameRecordBuilder<L> setLog(final L log) {
		this.log = log;
		return this;
	}

	public final GameRecordBuilder<L> setEngineName(final String engineName) {
		this.engineName = engineName;
		return this;
	}

	public final GameRecordBuilder<L> setNode(final Node node) {
		this.node = node;
		return this;
	}

	public final GtpData getData() {
		return data;
	}

	public final boolean isBlack() {
		return black;
	}

	public final L getLog() {
		return log;
	}

	public final String getEngineName() {
		return engineName;
	}

	public final Node getNode() {
		return node;
	}
}
