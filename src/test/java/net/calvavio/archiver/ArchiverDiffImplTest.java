/*
 * Checks that the diff-based archiver steps a two-change history backwards and forwards. A
 * game-info change and an added move become separate snapshots, two undos bring back the text
 * captured at attach, and two redos rebuild the final text exactly, after which only undo is
 * available.
 */
package net.calvavio.archiver;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.PropValuePoint;

class ArchiverDiffImplTest {

    @Test
    void twoEditsAreUndoneAndRedone() throws Exception {
        Sgf sgf = new Sgf();
        sgf.parseString("(;GM[1]FF[4]SZ[9]PB[Kuro];B[cc])");
        Archiver archiver = new ArchiverDiffImpl(sgf);
        // attach records the already parsed text as the baseline, so the earlier parse is not an
        // undoable step.
        archiver.attach();
        String start = sgf.toString();

        sgf.setGameInfoProperty(new PropertyPW("Shiro"));
        String named = sgf.toString();
        sgf.setCurrentNode(sgf.getLastNode());
        // The node is still empty when added, so its tree event records nothing; the W property
        // added next makes the second snapshot.
        Node node = sgf.addNewNode(false);
        sgf.addProperty(node, new PropertyW(PropValuePoint.of("dd")));
        String moved = sgf.toString();
        assertTrue(moved.endsWith("PW[Shiro];B[cc];W[dd])"), moved);

        archiver.undo();
        assertEquals(named, sgf.toString());
        archiver.undo();
        assertEquals(start, sgf.toString());
        assertEquals("", sgf.getPropertyValue("PW"));
        assertFalse(archiver.canUndo());

        archiver.redo();
        assertEquals(named, sgf.toString());
        assertEquals("Shiro", sgf.getPropertyValue("PW"));
        archiver.redo();
        assertEquals(moved, sgf.toString());
        assertFalse(archiver.canRedo());
        assertTrue(archiver.canUndo());
    }
}
