package net.calvavio.fujigoban2.computer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.calvavio.fujigoban2.Settings;

import org.junit.jupiter.api.Test;

/** The program list as Settings keeps it. */
class ProgramsTest {

    private static Program program(String name, String path, String... args) {
        Program p = new Program();
        p.setName(name);
        p.setPath(path);
        p.setArgs(args);
        return p;
    }

    @Test
    void skippedProgramLeavesNoGapAndNoArgumentsStayNone() {
        // "[::1]" is no host:port the URL check takes, so this program is not saved
        Programs.getInstance().savePrograms(List.of(program("sh", "/bin/sh"),
                program("v6", "[::1]:15871:k"), program("sh2", "/bin/sh", "-c", "true")));

        Map<String, Program> loaded = Programs.getInstance().loadPrograms();
        assertEquals(List.of("sh", "sh2"), List.copyOf(loaded.keySet()));
        assertArrayEquals(new String[] {"/bin/sh"}, loaded.get("sh").toCommandArray());
        assertArrayEquals(new String[] {"/bin/sh", "-c", "true"}, loaded.get("sh2").toCommandArray());

        // a stored program that is no longer valid is dropped on load, and the ones after it stay
        Programs.getInstance().savePrograms(List.of(program("sh", "/bin/sh"), program("sh2", "/bin/sh")));
        Settings.putString("Program1", "v6");
        Settings.putString("Program1Path", "[::1]:15871:k");
        Programs.getInstance().loadPrograms();
        assertEquals(List.of("sh2"), List.copyOf(Programs.getInstance().loadPrograms().keySet()));
        Programs.getInstance().savePrograms(List.of());
    }
}
