/*
 * Reads three foreign record formats from temporary files and checks the SGF each yields: board
 * size, player names and ranks, komi, date, result and moves. The fixed-line and tagged converters
 * return SGF text that is then parsed, while the third converter writes straight into the Sgf
 * handed to its constructor. Ranks written beside a name come out as separate rank properties, and
 * dates come out with hyphens between their parts.
 */
package net.calvavio.converter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.calvavio.sgf.Sgf;

/** Each format read from a file as FileLoader does it, the SGF text parsed into an Sgf. */
class ConverterTest {

    @TempDir
    Path dir;

    private File write(String name, String... lines) throws Exception {
        // Lines are joined with a newline and end with one, and the file is written as UTF-8, the
        // same charset each converter is set to read.
        return Files.writeString(dir.resolve(name), String.join("\n", lines) + "\n", StandardCharsets.UTF_8).toFile();
    }

    private static Sgf parse(String sgfText) {
        Sgf sgf = new Sgf();
        sgf.parseString(sgfText);
        return sgf;
    }

    @Test
    void ngfIsConverted() throws Exception {
        // Header values sit one to a line, ahead of the move lines.
        File ngf = write("game.ngf", "Test game", "9", "Shiro 2d", "Kuro 1k", "www.example.org", "0", "0", "6",
                "20240105", "0", "White wins", "3", "PMABBDDAB", "PMACWFFAC", "PMADBDFAD");
        Converter converter = new FixedLineConverter();
        converter.setCharset(StandardCharsets.UTF_8);
        Sgf sgf = parse(converter.convert(ngf));
        assertEquals(9, sgf.getBoardSize());
        assertEquals("Kuro", sgf.getPropertyValue("PB"));
        assertEquals("1k", sgf.getPropertyValue("BR"));
        assertEquals("Shiro", sgf.getPropertyValue("PW"));
        assertEquals(6.5, sgf.getKomi());
        assertEquals("2024-01-05", sgf.getPropertyValue("DT"));
        assertEquals("White wins", sgf.getPropertyValue("RE"));
        assertTrue(sgf.toString().contains(";B[cc];W[ee];B[ce])"), sgf.toString());
    }

    @Test
    void gibIsConverted() throws Exception {
        // Ranks come from the parentheses after each name, and the komi from the GAMECONDITION
        // entry.
        File gib = write("game.gib", "\\HS", "\\[GAMEBLACKNAME=Kuro(3d)\\]", "\\[GAMEWHITENAME=Shiro(5d)\\]",
                "\\[GAMERESULT=B+R\\]", "\\[GAMECONDITION=6.5\\]", "\\HE", "\\GS", "2 1 0",
                "STO 0 1 1 3 15", "STO 0 2 2 15 3", "\\GE");
        Converter converter = new LegacyKifuConverter();
        converter.setCharset(StandardCharsets.UTF_8);
        Sgf sgf = parse(converter.convert(gib));
        assertEquals("Kuro", sgf.getPropertyValue("PB"));
        assertEquals("3d", sgf.getPropertyValue("BR"));
        assertEquals("Shiro", sgf.getPropertyValue("PW"));
        assertEquals("5d", sgf.getPropertyValue("WR"));
        assertEquals("B+R", sgf.getPropertyValue("RE"));
        assertEquals(6.5, sgf.getKomi());
        assertTrue(sgf.toString().contains(";B[dp];W[pd])"), sgf.toString());
    }

    @Test
    void ugfIsConvertedWithItsFigureAsAVariation() throws Exception {
        // The figure section replays the first two moves but plays DD third, so it becomes a
        // second variation after W[ee], with its move numbers turned into labels and its text into
        // a comment.
        File ugf = write("game.ugf", "[Header]", "Title=Test", "Lang=JP", "Date=2010/01/22", "Rule=JPN", "Size=9",
                "Hdcp=0,6.5", "Winner=B,2.5", "PlayerB=Kuro,3d", "PlayerW=Shiro,5d",
                "[Data]", "CC,B1,1,0", "EE,W1,2,0", "CE,B1,3,0",
                "[Figure]", ".Fig,1,1,1,128,81,Var,0,4,0,0", "CC,B1,1,0", "EE,W1,2,0", "DD,B1,3,0",
                ".Text", "try here", ".EndText", ".#,3,4,", ".EndFig");
        Sgf sgf = new Sgf();
        // This converter fills the Sgf given to its constructor, so the return value of convert
        // goes unused and the checks read that Sgf.
        Converter converter = new Ugf2Sgf(sgf);
        converter.setCharset(StandardCharsets.UTF_8);
        converter.convert(ugf);
        assertEquals(9, sgf.getBoardSize());
        assertEquals("Kuro", sgf.getPropertyValue("PB"));
        assertEquals("5d", sgf.getPropertyValue("WR"));
        // The winner entry B with 2.5 becomes the result B+2.5.
        assertEquals("B+2.5", sgf.getPropertyValue("RE"));
        // The komi is the second field of the Hdcp entry.
        assertEquals(6.5, sgf.getKomi());
        assertEquals("2010-01-22", sgf.getPropertyValue("DT"));
        // rows are counted from the bottom
        assertTrue(sgf.toString().contains(";B[cg];W[ee](;B[ce])(;B[df]LB[cg:1][ee:2][df:3]C[Var0: try here]))"),
                sgf.toString());
    }
}
