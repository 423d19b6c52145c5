/*
 * Keeps the engine program list in Settings under numbered keys, e.g. Program2, Program2Path and
 * Program2Args, and turns a program into an engine. Loading reads slots from 1 until the first
 * missing name and drops entries whose path is neither executable nor usable as a host and port.
 * It renumbers the rest without gaps. Saving clears the old slots and rewrites the given programs
 * from 1. The singleton keeps the loaded map.
 */
package net.calvavio.fujigoban2.computer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.calvavio.fujigoban2.SgfSaver;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.engine.GtpLocalProcessEngine;
import net.calvavio.gtp.engine.RemoteEngine;

public class Programs {
	private static final Programs INSTANCE = new Programs();
	private static final String PREFIX = "Program";
	private Map<String, Program> programsByName;

	public static Programs getInstance() {
		return INSTANCE;
	}

	/**
	 * Create engine from program
	 *
	 * @param program
	 * @return engine from program
	 */
	public static GtpComputerEngine createEngine(final Program program) {
		GtpComputerEngine engine;
		// Remote paths get a network engine named after the program. Other paths get the engine
		// from SgfSaver.createEngine, which the cast requires to be a local process engine; its
		// command line is the path plus arguments.
		if (program.isRemote()) {
			Program.Remote remote = Program.parseRemote(program.getPath());
			engine = new RemoteEngine(remote.getHost(), remote.getPort(), remote.getKey());
			engine.setName(program.getName());
		} else {
			engine = SgfSaver.createEngine(program.getPath());
			((GtpLocalProcessEngine) engine).setCommand(program.toCommandArray());
		}
		return engine;
	}

	private Programs() {
	}

	public final Map<String, Program> loadPrograms() {
		// Each call starts a fresh map; i is the slot being read and j the next slot to write. For
		// example, with slot 2 dropped, slot 3 is rewritten as slot 2.
		programsByName = new LinkedHashMap<>();
		int i = 1;
		int j = 1;
		String name;
		while ((name = Settings.getString(nameKey(i), null)) != null) {
			String path = Settings.getString(pathKey(i), "");
			if (!new File(path).canExecute()) {
				try {
					@SuppressWarnings("unused")
					URL url = new URL("http://"
							+ Program.parseRemote(path).getHost()
							+ ":"
							+ Program.parseRemote(path).getPort());
				} catch (MalformedURLException e) {
					Logger.getGlobal().warning(path + " is not an executable file.");
					Settings.removeSetting(nameKey(i));
					Settings.removeSetting(pathKey(i));
					Settings.removeSetting(argsKey(i));
					i++;
					continue;
				}
			}
			Program p = new Program();
			p.setName(name);
			p.setPath(path);

			String argsLine = Settings.getString(argsKey(i), "");
			// Later entries move down into the slots of deleted ones so the numbering stays
			// without gaps.
			if (j != i) {
				Settings.putString(nameKey(j), name);
				Settings.putString(pathKey(j), path);
				Settings.putString(argsKey(j), argsLine);
				Settings.removeSetting(nameKey(i));
				Settings.removeSetting(pathKey(i));
				Settings.removeSetting(argsKey(i));
			}
			j++;
			// Splits on single whitespace characters; an empty line gives no argument, and
			// double spaces give empty ones between.
			String[] args = argsLine.isEmpty() ? new String[0] : argsLine.split("\\s");
			p.setArgs(args);

			// A repeated name replaces the earlier program but keeps its first position in the
			// map.
			programsByName.put(name, p);
			i++;
		}

		return programsByName;
	}

	public final void savePrograms(Collection<Program> programList) {
		int i = 1;
		// Old slots are cleared from 1 up to the first missing name before the rewrite.
		while (Settings.getString(PREFIX + i, null) != null) {
			Settings.removeSetting(nameKey(i));
			Settings.removeSetting(pathKey(i));
			Settings.removeSetting(argsKey(i));
			i++;
		}

		i = 1;
		for (Program p : programList) {
			String path = p.getPath();
			if (!new File(path).canExecute()) {
				try {
					Program.Remote remote = Program.parseRemote(p.getPath());
					@SuppressWarnings("unused")
					URL url = new URL("http://"
							+ remote.getHost() + ":" + remote.getPort());
				} catch (MalformedURLException e) {
					Logger.getGlobal().warning(path + " is not an executable file.");
					// Rejected programs are skipped without advancing i, so saved slots stay
					// contiguous.
					continue;
				}
			}
			// Arguments are joined with single spaces, the form loadPrograms splits again.
			String argsLine = p.getArgs() != null ? String.join(" ", p.getArgs()) : "";

			Settings.putString(nameKey(i), p.getName());
			Settings.putString(pathKey(i), p.getPath());
			Settings.putString(argsKey(i), argsLine);
			i++;
		}
		Settings.flush();
	}

	private List<String> getProgramNames() {
		if (programsByName != null) {
			return new ArrayList<>(programsByName.keySet());
		}
		return Collections.emptyList();
	}

	private static String nameKey(int i) {
		return PREFIX + i;
	}

	private static String pathKey(int i) {
		return PREFIX + i + "Path";
	}

	private static String argsKey(int i) {
		return PREFIX + i + "Args";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Programs [mPrograms="
				+ (programsByName == null ? "null" : programsByName.toString())
				+ "]";
	}
}
