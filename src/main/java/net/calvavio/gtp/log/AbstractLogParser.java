/*
 * Turns captured engine output into Log objects in two ways. While no end marker is set, parseLog
 * tries each line against the header pattern. A match records the section's start, name, footer
 * text and a command-specific parser. The first later line starting with that footer hands the
 * lines in between to that parser and resets the session. Separately, logError buffers lines one
 * by one, and takeLog builds a single log from them with this parser and empties the buffer; these
 * methods and createLog synchronize on the parser.
 */
package net.calvavio.gtp.log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public abstract class AbstractLogParser<L extends Log<C>, C extends Candidate> implements LogParser<L, C> {

	private final LogFactory<L, C> logFactory;
	private final List<String> pendingLines = new ArrayList<>();
	/**
	 * Applied only to logs built by createLog; logs from parseLog take the name read from their
	 * header.
	 */
	private String logName;

	/**
	 * Constructor.
	 * @param factory
	 * LogFactory
	 */
	public AbstractLogParser(LogFactory<L, C> factory) {
		super();
		this.logFactory = factory;
	}

	public final List<L> parseLog(List<String> strings, boolean black) {
		List<L> logs = new ArrayList<>();
		LogSession<L, C> logData = new LogSession<>(black);

		for (int i = 0; i < strings.size(); i++) {
			String line = strings.get(i);

			if (null == logData.getEndMarker()) {
				readHeader(i, line, logData);
				continue;
			}

			if (!line.startsWith(logData.getEndMarker())) {
				continue;
			}

			// A section whose command got no parser produces no log.
			if (null == logData.getParser()) {
				continue;
			}

			List<String> subList = strings.subList(logData.getStartIndex(), i);
			L log = finishLog(logData, subList);
			logs.add(log);
		}
		return logs;
	}


	@Override
	public final synchronized void logError(String log) {
		this.pendingLines.add(log);
	}

	@Override
	public final synchronized L takeLog(boolean black) {
		L log = createLog(black, this.pendingLines);
		clearPending();
		return log;
	}

	private void clearPending() {
		this.pendingLines.clear();
	}

	@Override
	public final synchronized L createLog(boolean black, List<String> strings) {
		L log = this.logFactory.createLog();
		log.setBlack(black);
		log.setName(logName);
		parse(log, strings);
		return log;
	}

	@Override
	public void parse(L log, List<String> strings) {
		log.setLines(strings);
	}

	private void readHeader(int i, String line, LogSession<L, C> logData) {

		Matcher matcher;
		if ((matcher = LOG_HEADER_PATTERN.matcher(line)).find()) {
			String cmd = matcher.group(1);
			// The name is the command up to any '#', so "cmd#2" gives "cmd", while the end marker
			// is built from the full command.
			String name = cmd.contains("#") ? cmd.substring(0, cmd.indexOf("#")) : cmd;

			logData.setStartIndex(i + 1);
			logData.setName(name);
			logData.buildEndMarker(cmd);
			LogParser<L, C> parser = LogParserFactory.createParser(cmd, logFactory);
			logData.setParser(parser);
		}
	}

	private L finishLog(LogSession<L, C> logData, List<String> subList) {
		L log = this.logFactory.createLog();
		log.setName(logData.getName());
		log.setBlack(logData.isBlack());
		logData.getParser().parse(log, subList);
		// Clearing the end marker sends the loop back to header search; startIndex is left as it
		// is and is overwritten by the next header.
		logData.reset();
		return log;
	}

	static final class LogSession<L extends Log<C>, C extends Candidate> {
		private final boolean black;
		private LogParser<L, C> parser;
		private String name;
		private int startIndex;
		private String endMarker;

		LogSession(boolean black) {
			this.black = black;
		}

		/**
		 * @return the isBlack
		 */
		public final boolean isBlack() {
			return black;
		}

		void reset() {
			this.parser = null;
			this.name = null;
			this.endMarker = null;
		}

		/**
		 * @param parser the parser to set
		 */
		public final void setParser(LogParser<L, C> parser) {
			this.parser = parser;
		}

		/**
		 * @return the parser
		 */
		public final LogParser<L, C> getParser() {
			return this.parser;
		}

		/**
		 * @return the name
		 */
		public final String getName() {
			return this.name;
		}

		/**
		 * @param name the name to set
		 */
		public final void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the startIndex
		 */
		public final int getStartIndex() {
			return this.startIndex;
		}

		/**
		 * @param fromIndex the startIndex to set
		 */
		public final void setStartIndex(int fromIndex) {
			this.startIndex = fromIndex;
		}

		/**
		 * @return the endMarker
		 */
		public final String getEndMarker() {
			return this.endMarker;
		}

		private void buildEndMarker(String cmd) {
			this.endMarker = LOG_FOOTER_PREFIX + cmd + LOG_FOOTER_SUFFIX;
		}
	}

	@Override
	public final void setName(String name) {
		this.logName = name;
	}

	@Override
	public final LogFactory<L, C> getFactory() {
		return this.logFactory;
	}

	@Override
	public String toString() {
		return getClass().getName() + " [" + logName + "]";
	}

}
