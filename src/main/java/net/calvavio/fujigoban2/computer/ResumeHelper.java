/*
 * Accumulates GTP commands in one list that restore a game on an engine: setup adds name,
 * time_settings, boardsize and komi, clearBoard adds clear_board, and replay walks an SGF node
 * path turning each move and each setup stone into a play command. The board size stored by setup,
 * replay or setBoardSize is read when passes are tested and vertices built, so it must be set
 * before moves are appended. blackToMove starts true and then follows the colour of the last move
 * appended.
 */
package net.calvavio.fujigoban2.computer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.Vertex;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.property.AbstractPropertyAddStone;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyAB;
import net.calvavio.sgf.property.PropertyAW;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyW;

public class ResumeHelper {
    /**
     * Only ever appended to; replay and getCommands hand out this same list object.
     */
    private final List<GtpCommand> commands = new ArrayList<>();
    private boolean blackToMove = true;
    private int boardSize;
    /**
     * Argument string for time_settings in GTP order: main time, byo-yomi time, byo-yomi stones.
     * setup reads it at call time, so setTimeSettings affects only later setups.
     */
    private String timeSettings = "0 15 1";

    public final boolean isBlackToMove() {
        return blackToMove;
    }

    public final void setup(int boardSize, double komi) {
        commands.add(new GtpCommand("name"));
        commands.add(new GtpCommand("time_settings", timeSettings));
        commands.add(new GtpCommand("boardsize " + boardSize));
        this.boardSize = boardSize;
        String strKomi;
        try {
            // Locale.ROOT keeps a dot as the decimal mark and %.1f keeps one decimal, so 6.5 gives
            // "komi 6.5" and 7 gives "komi 7.0".
            strKomi = String.format(Locale.ROOT, "%.1f", komi);
        } catch (NumberFormatException e) {
            return;
        }
        commands.add(new GtpCommand("komi " + strKomi));
    }

    public final void clearBoard() {
        commands.add(new GtpCommand("clear_board"));
    }

    public final void setTimeSettings(String timeSetting) {
        timeSettings = timeSetting;
    }

    public final List<GtpCommand> replay(boolean blackToMove, int boardSize,
                                         Node branchingNode) {
        // Every B or W move in the path overwrites this, so the argument only survives when the
        // path holds no move.
        this.blackToMove = blackToMove;
        this.boardSize = boardSize;
        if (branchingNode != null) {
            // Within each node the move is queued before that node's AB and AW stones.
            for (Node node : branchingNode.getPathFromRoot()) {
                appendMove(node);
                addSetupStones(node);
            }
        }
        return commands;
    }

    public final void appendMove(Node node) {
        String color = null;
        AbstractPropertyMove property = null;
        // B is tested first, so a node holding both B and W yields only the black move.
        if (node.hasPropertyOfClass(PropertyB.class)) {
            property = node.getPropertyByClass(PropertyB.class);
            color = "b";
            blackToMove = false;
        } else if (node.hasPropertyOfClass(PropertyW.class)) {
            property = node.getPropertyByClass(PropertyW.class);
            color = "w";
            blackToMove = true;
        }
        if (property == null) {
            return;
        }

        // Pass detection takes boardSize, which is why the size must be set before moves are
        // appended.
        if (property.isPass(boardSize)) {
            commands.add(new GtpCommand("play", color, "pass"));
        } else {
            Point point = property.getPoint();
            Vertex vertex = new Vertex(point.x, point.y, boardSize);
            commands.add(new GtpCommand("play", color, vertex.toString()));
        }
    }

    private void addSetupStones(Node node) {
        if (node.hasPropertyOfClass(PropertyAB.class)) {
            AbstractPropertyAddStone property = node.getPropertyByClass(PropertyAB.class);
            addStones(property, "b");
        }
        if (node.hasPropertyOfClass(PropertyAW.class)) {
            AbstractPropertyAddStone property = node.getPropertyByClass(PropertyAW.class);
            addStones(property, "w");
        }
    }

    private void addStones(AbstractPropertyAddStone property, String color) {
        // 置石はそれぞれ play コマンドとして送る
        property.forEach(value -> {
            // One property value can hold several points, and each point becomes its own play
            // command in the stone's colour.
            value.getPoints().forEach(point -> {
                Vertex vertex = new Vertex(point.getX(), point.getY(), boardSize);
                commands.add(new GtpCommand("play", color, vertex.toString()));
            });
        });
    }

    public final List<GtpCommand> getCommands() {
        return commands;
    }

    public final void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }
}
