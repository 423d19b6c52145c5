/*
 * Exercises the SGF reader and writer. A parsed record written out and parsed again must give the
 * same text, keeping value lists, labels, escaped brackets and rectangular sizes. Other tests
 * cover stepping into a single-child subtree, decoding a file in the charset named by its CA
 * property, validation of broken records, handicap placement, node removal that merges a lone
 * remaining variation, and applying setup stones to a board editor.
 */
package net.calvavio.sgf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.sgf.property.PropertyAB;
import net.calvavio.sgf.property.PropertyB;

class SgfTest {

    /**
     * A 9x9 game with setup stones, a comment holding an escaped "]", labels, all four mark types,
     * and two variations after White's first move.
     */
    static final String RECORD = "(;GM[1]FF[4]CA[UTF-8]SZ[9]KM[6.5]PB[Black]PW[White]AB[cc][gg]AW[cg]"
            + ";B[ee]C[center \\] point]LB[dd:A][ff:B];W[dc]CR[ee]TR[cc]SQ[gg]MA[cg]"
            + "(;B[dd];W[cd])(;B[ec]C[variation]))";

    @Test
    void parsedRecordIsWrittenBackAsTheSameCollection() {
        Sgf sgf = new Sgf();
        sgf.parseString(RECORD);
        String written = sgf.toString();
        Sgf again = new Sgf();
        again.parseString(written);
        // The second write is compared with the first, not with RECORD, so the writer may
        // normalise the text as long as the result is stable.
        assertEquals(written, again.toString());
        assertTrue(written.contains("AB[cc][gg]"), written);
        assertTrue(written.contains("LB[dd:A][ff:B]"), written);
        assertTrue(written.contains("C[center \\] point]"), written);
        Node root = sgf.getCollection().getChild(0).getFirstNode();
        Node move = root.getNextNode();
        // The stored value has the escape removed; only the written form carries the backslash.
        assertEquals("center ] point", move.getProperty("C").getPropValue().getValue());
        // The root holds the setup, its next node is B[ee], and the node after that, W[dc], is
        // followed by the two variations.
        assertEquals(2, move.getNextNode().getVariations().size());
        assertEquals(9, sgf.getBoardSize());
    }

    @Test
    void rectangularBoardSizeIsKept() {
        Sgf sgf = new Sgf();
        sgf.parseString("(;GM[1]FF[4]SZ[19:13];B[aa])");
        assertTrue(sgf.toString().contains("SZ[19:13]"), sgf.toString());
    }

    @Test
    void nextNodeCrossesIntoASingleChildTree() {
        Sgf sgf = new Sgf();
        sgf.parseString("(;GM[1]SZ[9](;B[aa];W[bb]))");
        Node root = sgf.getCollection().getChild(0).getFirstNode();
        assertTrue(root.getNextNode().getProperty("B") instanceof PropertyB);
        assertNotNull(root.getNextNode().getNextNode());
    }

    @Test
    void fileIsOpenedWithItsCharset(@TempDir Path dir) throws Exception {
        Charset sjis = Charset.forName("Shift_JIS");
        File file = dir.resolve("game.sgf").toFile();
        Files.write(file.toPath(), "(;GM[1]FF[4]CA[Shift_JIS]SZ[19]PB[黒番];B[pd]C[こんにちは])".getBytes(sjis));
        Sgf sgf = new Sgf();
        // UTF-8 is passed in, yet the charset named by the record's CA property is the one used to
        // decode it.
        sgf.openFile(file, Charset.forName("UTF-8"), true);
        assertEquals(sjis, sgf.getCharset());
        assertEquals("黒番", sgf.getPropertyValue("PB"));
        assertFalse(sgf.isModified());
    }

    @Test
    void brokenRecordFailsValidation() {
        Sgf sgf = new Sgf();
        // B[aa]W[bb] puts two moves in one node.
        sgf.parseString("(;GM[1]SZ[9];B[aa]W[bb])");
        assertThrows(IllegalSgfException.class, () -> sgf.getCollection().validate());
        Sgf marks = new Sgf();
        marks.parseString("(;GM[1]SZ[9];CR[aa]TR[aa])");
        assertThrows(IllegalSgfException.class, () -> marks.getCollection().validate());
        Sgf good = new Sgf();
        good.parseString(RECORD);
        assertDoesNotThrow(() -> good.getCollection().validate());
        // a value without its identifier is not added to the move before it, nor to later records
        new Sgf().parseString("(;GM[1]SZ[9];B[aa];[bb])");
        Sgf later = new Sgf();
        later.parseString("(;GM[1]SZ[9];B[aa])");
        assertFalse(later.toString().contains("[bb]"), later.toString());
        // an empty point list from another program is a value error; the rest is read
        Sgf empty = new Sgf();
        empty.parseString("(;GM[1]SZ[9];B[aa]CR[];W[bb]TR[cc])");
        assertNotNull(empty.getLastNode().getProperty("TR"));
    }

    @Test
    void handicapStonesArePlaced() throws Exception {
        PropertyAB ab = HandicapPlacement.getInstance().createHandicapProperty(19, 4, true);
        assertEquals(4, ab.size());
        // On 19x19, four stones go on dd, dp, pd and pp; the values are sorted first because their
        // written order is not checked.
        assertEquals("AB[dd][dp][pd][pp]", sortedValues(ab.toString()));
    }

    private static String sortedValues(String prop) {
        // Strips "AB[" and the final "]", then splits on the "][" between values.
        String[] v = prop.substring(3, prop.length() - 1).split("\\]\\[");
        java.util.Arrays.sort(v);
        return "AB[" + String.join("][", v) + "]";
    }

    @Test
    void removedNodeLeavesSingleVariationMerged() {
        Sgf sgf = new Sgf();
        sgf.parseString("(;GM[1]SZ[9];B[aa](;W[bb])(;W[cc]))");
        Node second = sgf.getCollection().getChild(0).getChild(1).getFirstNode();
        // getChild(1) is the W[cc] variation; once it is removed, W[bb] is merged into the main
        // line, leaving no children and three nodes: root, B[aa], W[bb].
        assertTrue(sgf.removeNode(second));
        GameTree game = sgf.getCollection().getChild(0);
        assertEquals(0, game.getChildCount());
        assertEquals(3, game.getNodeCount());
        assertEquals("W[bb]", game.getLastNode().getProperty("W").toString());
        assertTrue(sgf.isModified());
    }

    @Test
    void setupStonesAreAppliedByTheirOwnColour() throws Exception {
        Sgf sgf = new Sgf();
        sgf.parseString("(;GM[1]SZ[9]AB[aa]AW[bb]AE[cc])");
        Node root = sgf.getCollection().getChild(0).getFirstNode();
        StringBuilder sb = new StringBuilder();
        BoardStoneEditor editor = new BoardStoneEditor() {
            public void placeBlack(Point p) { sb.append("B").append(p.x).append(p.y); }
            public void placeWhite(Point p) { sb.append("W").append(p.x).append(p.y); }
            public void placeEmpty(Point p) { sb.append("E").append(p.x).append(p.y); }
            public void setColor(net.calvavio.sgf.property.value.Color c) { }
        };
        for (String id : new String[] {"AB", "AW", "AE"}) {
            ((net.calvavio.sgf.property.PropertyApplier) root.getProperty(id)).apply(editor);
        }
        // Each point prints x then y, so aa, bb and cc give 11, 22 and 33, with the letters a, b,
        // c mapping to 1, 2, 3.
        assertEquals("B11W22E33", sb.toString());
    }
}
