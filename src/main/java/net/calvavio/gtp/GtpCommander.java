/*
 * An asynchronous GTP command set. Each method returns a Future holding the command sent and the
 * engine's response. The commands list names the same ten commands.
 */
package net.calvavio.gtp;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

public interface GtpCommander {

	static List<String> commands = Arrays.asList("protocol_version", "name", "version",
			"known_command", "list_commands", "boardsize", "clear_board", "komi", "play",
			"genmove");

	Future<GtpData> protocolVersion();

	Future<GtpData> engineName();

	Future<GtpData> version();

	Future<GtpData> knownCommand(String command);

	Future<GtpData> listCommands();

	Future<GtpData> boardSize(int size);

	Future<GtpData> clearBoard();

	Future<GtpData> komi(float komi);

	Future<GtpData> play(String move);

	Future<GtpData> genmove(String color);

}
