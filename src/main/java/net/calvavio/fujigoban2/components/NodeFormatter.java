/*
 * Turns SGF game trees and nodes into short display strings. formatLabel builds a game's label
 * from a letter, a run-length-compressed parent label, and the root node's player and game-name
 * properties. indexToLabel supplies such letters from an index. describeNode lists a node's
 * properties, showing move points in the chosen coordinate style. formatLabel is reached through
 * one shared instance, while the two static methods keep no state.
 */
package net.calvavio.fujigoban2.components;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyGN;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.value.PropValuePoint;

/**
 * <code>Node</code>の内容を文字列化する.
 *
 */
public final class NodeFormatter {

    /**
     * Created eagerly; the constructor is private, so getInstance is the way to reach it.
     */
    private static final NodeFormatter INSTANCE = new NodeFormatter();

    public static NodeFormatter getInstance() {
        return INSTANCE;
    }

    private NodeFormatter() {
        // empty
    }

    /**
     * ゲームツリーのラベルに表示する文字列を作る.
     *
     * @param gameTree
     *            対象のゲームツリー
     * @param letter
     *            ゲームを表す文字
     * @param parentName
     *            親のラベル (連続する同じ文字は圧縮される)
     * @return フォーマットした文字列
     */
    public String formatLabel(final GameTree gameTree, final char letter,
                              final String parentName) {
        // Compressed first so both branches can use it: "AAB" becomes "A2B", and null stays null.
        final String compressed = compressRuns(parentName);
        String escaped;
        final Node root = gameTree.getFirstNode();
        // A tree without a first node gets only the parent label and the letter, trimmed: parent
        // "AAB" with letter 'C' yields "A2BC".
        if (root == null) {
            escaped = (compressed == null ? "" : compressed) + letter;
            return escaped.trim();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(letter);
        // With a root, letter 'C' and parent "AAB", the text so far is "C (A2BC)"; a null or empty
        // parent adds no brackets.
        if (compressed != null && !compressed.isEmpty()) {
            sb.append(" (").append(compressed).append(letter).append(")");
        }
        // Players are shown only when both PB and PW exist, as " black - white" after the letter
        // part.
        if (root.hasPropertyOfClass(PropertyPB.class)
                && root.hasPropertyOfClass(PropertyPW.class)) {
            PropertyPB black = root.getPropertyByClass(PropertyPB.class);
            PropertyPW white = root.getPropertyByClass(PropertyPW.class);
            sb.append(" ").append(black.getText()).append(" - ").append(white.getText());
        }
        // The game name follows after a colon, whether or not the players were added.
        if (root.hasPropertyOfClass(PropertyGN.class)) {
            PropertyGN gn = root.getPropertyByClass(PropertyGN.class);
            sb.append(": ").append(gn.getText());
        }
        return sb.toString();
    }

    /**
     * 連続する同じ文字を, その文字と連続数に置き換える.
     *
     * @param str
     *            表示用文字列
     * @return 圧縮した文字列
     */
    private static String compressRuns(final String str) {
        // Null and one-character strings are returned unchanged, since they hold no run to
        // shorten.
        if (str == null || str.length() < 2) {
            return str;
        }
        int count = 1;
        // Starts as a space, so the first character counts as a repeat only if it is itself a
        // space.
        char prev = 0x20;
        final StringBuilder sb = new StringBuilder();
        final CharacterIterator ci = new StringCharacterIterator(str);
        for (char current = ci.first(); current != CharacterIterator.DONE; current = ci
                .next()) {
            // A repeat only raises the count; the character itself is written once, when its run
            // starts.
            if (current == prev) {
                count++;
                continue;
            }
            // When a run ends, its length is written after its character, and runs of one get no
            // number. Tracing "AAAB": A is written, the count reaches 3, then at B "3" and "B" are
            // written, giving "A3B".
            if (count > 1) {
                sb.append(count);
                count = 1;
            }
            sb.append(current);
            prev = current;
        }
        // Flushes the count of the final run, so "ABB" ends as "AB2".
        if (count > 1) {
            sb.append(count);
        }
        return sb.toString();
    }

    /**
     * 番号を表示用の1文字に変換する.
     *
     * @param index
     *            番号
     * @return A-Z -> a-z -> ①②③.. -> αβγ... -> ?
     */
    public static char indexToLabel(final int index) {
        // A negative index throws. Worked values: 0 gives 'A', 26 gives 'a', 52 gives '①', 71
        // gives '⑳', 72 gives 'α', 96 gives 'ω'.
        if (index < 0) {
            throw new IllegalArgumentException("index must be >= 0");
        } else if (index < 26) {
            // A-Z
            return (char) (index + 65);
        } else if (index < 52) {
            // a-z
            return (char) (index + 97 - 26);
        } else if (index < 72) {
            // ①②③④⑤⑥⑦⑧⑨⑩⑪⑫⑬⑭⑮⑯⑰⑱⑲⑳
            return (char) (index + 9312 - 52);
        } else if (index < 97) {
            // α - ω
            return (char) (index + '\u03B1' - 72);
        }
        // Index 97 and above all share this fallback, so labels are distinct only below 97.
        return '?';
    }

    /**
     * ノードの内容を表す文字列を作る. e.g. (12) B19 ...
     *
     * @param node
     *            対象ノード
     * @param cs
     *            座標の表記
     * @param moveNumber
     *            手数 (0 以下なら表示しない)
     * @return 内容を表す文字列
     */
    public static String describeNode(final Node node,
                                      final CoordinatesStyle cs, final int moveNumber) {
        final StringBuilder sb = new StringBuilder();
        // A positive move number comes first as "(12) "; zero or a negative number adds nothing.
        if (moveNumber > 0) {
            // 手数があるもののみ
            sb.append("(").append(moveNumber).append(") ");
        }
        // Properties are visited in the node's own iteration order, and each non-empty text is
        // separated by a space from what precedes it.
        for (final Property p : node) {
            final String v;
            if (p instanceof AbstractPropertyMove) {
                final AbstractPropertyMove move = (AbstractPropertyMove) p;
                // Move properties show their point through the given coordinate style rather than
                // their raw text; the cast expects the move's value to be a point.
                v = cs.toLabel((PropValuePoint) move.getPropValue());
            } else {
                v = p.getText();
            }
            // Empty texts are skipped, so they add no extra spaces.
            if (v.length() > 0) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(v);
            }
        }
        // A node with a C property also gets the comment mark from the resources at the end.
        if (node.hasProperty("C")) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            // コメントがあればマークを付ける
            sb.append(Resources.getString("tree.comment.mark"));
        }

        return sb.toString();
    }
}
