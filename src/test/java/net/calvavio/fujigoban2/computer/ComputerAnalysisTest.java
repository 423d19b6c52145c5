/*
 * Opens the computer board on a fresh Stage with one registered program and drives its ponder and
 * review dialogs from the test thread through FxRunner. It then checks the candidates table, the
 * variations and comments written into the record, and the win-rate chart. openBoard saves the
 * program and builds the board. It then hooks a listener onto every engine, so that each GTP line
 * sent is gathered in written, where the tests look for the expected command. Programs at absolute
 * paths are skipped unless the file is executable; the others run scripts under stubs/engine.
 * closeBoard turns pondering off, waits for thinking and reviewing to stop, closes every Stage and
 * clears the engines, the programs and the chooser setting.
 */
package net.calvavio.fujigoban2.computer;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.FxRunner;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.gtp.engine.EmptyEngineListener;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyC;
import net.calvavio.sgf.property.PropertyW;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The computer board's analysis jobs run from its buttons against the engines: ponder, review and
 * the win-rate chart. Leela Zero and GNU Go tests skip when not installed.
 */
class ComputerAnalysisTest {

    /**
     * A 19x19 record with komi 6.5 and five moves; after parsing, the current node is its root.
     */
    private static final String RECORD = "(;GM[1]FF[4]SZ[19]KM[6.5];B[pd];W[dp];B[pp];W[dd];B[fq])";
    /**
     * Absolute paths are checked for an executable file, and the test is skipped when there is
     * none.
     */
    private static final String LEELAZ = "/usr/games/leelaz";
    private static final String GNUGO = "/usr/games/gnugo";

    private Stage stage;
    private ComputerGobanController ctrl;
    private ComputerGobanSceneFactory fac;
    /**
     * Listeners add lines while the test thread reads them, hence a copy-on-write list.
     */
    private final List<String> written = new CopyOnWriteArrayList<>();

    @AfterEach
    void closeBoard() throws Exception {
        if (ctrl != null) {
            // Pondering is switched off first, and the wait lets any thinking or review finish
            // before the windows close.
            FxRunner.run(() -> ctrl.getPondering().set(false));
            FxRunner.waitFor(() -> !ctrl.getThinking().get() && !ctrl.getReviewing().get(), 20);
            FxRunner.run(() -> FxRunner.windows().stream().filter(w -> w instanceof Stage)
                    .forEach(w -> ((Stage) w).close()));
        }
        // Clears the engines and the saved programs, so that the next test registers only its own.
        EngineManager.getInstance().replaceEngines();
        Programs.getInstance().savePrograms(List.of());
        Settings.removeSetting("ProgramChooser");
    }

    /**
     * Columns: program name, path, arguments, and the ending expected on one written command line.
     * WEIGHTS is replaced by a generated weights file.
     */
    @ParameterizedTest
    @CsvSource({
            "Leela Zero, " + LEELAZ + ", --gtp --noponder --cpu-only -t 1 -v 1000 -w WEIGHTS, lz-analyze interval 100",
            "KataGo, stubs/engine/katago, gtp, kata-analyze interval 100",
            "GLOBIS-AQZ, stubs/engine/aqz, --gtp, lz-analyze 100",
            "GNU Go, " + GNUGO + ", --mode gtp, genmove w",
            "PhoenixGo, stubs/engine/phoenixgo, --gtp, genmove w",
            "Leela, stubs/engine/leela, --gtp, genmove w"})
    void ponderShowsCandidatesAndLineFollowingTheNode(String name, String path, String args, String command)
            throws Exception {
        openBoard(name, path, args);
        // The node after the root is B[pd], so White is to move there.
        Node first = FxRunner.call(() -> ctrl.getSgf().getCurrentNode().getNextNode());
        FxRunner.run(() -> ctrl.getSgf().setCurrentNode(first));
        AtomicReference<List<AbstractPropertyMove>> shown = new AtomicReference<>();
        CandidatesTable table = fac.getCandidatesTable();
        // The table's listener is wrapped so the test keeps the last line drawn while the drawer
        // still receives it.
        FxRunner.run(() -> table.setListener(moves -> {
            shown.set(moves);
            fac.getDrawer().onCandidatesChanged(moves);
        }));

        Button settings = FxRunner.call(() -> (Button) stage.getScene().lookup("#ponderSettingButton"));
        FxRunner.later(settings::fire);
        DialogPane pane = dialog(Resources.getString("comp.ponder"));
        FxRunner.run(() -> {
            ((ChoiceBox<String>) pane.lookup("#mProgram")).setValue(name);
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
        });

        // white to move after B[pd]: white candidates, the first one's line drawn from a white stone
        FxRunner.waitFor(() -> hasCandidates(table, name, false), 60);
        // Some line sent to the engine must end with the expected command, for example
        // "kata-analyze interval 100" or "genmove w".
        assertTrue(written.stream().anyMatch(l -> l.endsWith(command)), written.toString());
        FxRunner.run(() -> {
            CandidateFX top = table.getSelectionModel().getSelectedItem();
            List<AbstractPropertyMove> line = shown.get();
            assertTrue(line.get(0) instanceof PropertyW);
            // The drawn line holds the top candidate's whole sequence, or just its move when the
            // sequence is empty.
            assertEquals(top.getSequence().isEmpty() ? 1 : top.getSequence().size(), line.size());
            // White's series has a point at move 1.
            assertTrue(points(name + " (" + Resources.getString("w") + ")").contains(1));
        });

        // the analysis follows the board to the next node, black to move
        FxRunner.run(() -> ctrl.getSgf().setCurrentNode(first.getNextNode()));
        FxRunner.waitFor(() -> hasCandidates(table, name, true), 60);
        FxRunner.run(() -> assertTrue(shown.get().get(0) instanceof PropertyB));

        FxRunner.run(() -> ctrl.getPondering().set(false));
        // Only analyze commands are ended this way; genmove programs are not checked here.
        if (command.contains("analyze")) {
            // switching off ends the analysis (the engine is asked its name)
            FxRunner.waitFor(() -> written.get(written.size() - 1).endsWith(" name"), 20);
        }
    }

    @ParameterizedTest
    @CsvSource({
            "Leela Zero, " + LEELAZ + ", --gtp --noponder --cpu-only -t 1 -v 1000 -w WEIGHTS",
            "KataGo, stubs/engine/katago, gtp",
            "AQ, stubs/engine/aq, --gtp",
            "SAI, stubs/engine/sai, --gtp",
            "GNU Go, " + GNUGO + ", --mode gtp"})
    void reviewAddsCandidateVariationsAndMarks(String name, String path, String args) throws Exception {
        openBoard(name, path, args);
        review(name, "1");

        FxRunner.run(() -> {
            // The first three nodes of the path from the root: the root, B[pd] and W[dp].
            List<Node> reviewed = ctrl.getSgf().getCurrentNode().getPathFromRoot().subList(0, 3);
            for (Node node : reviewed) {
                // Each reviewed node's comment holds a log block marked with the program's name.
                assertTrue(((PropertyC) node.getProperty("C")).getValueString().contains("<!-- LOG_" + name));
                // the game's move and at most two candidates
                int children = Math.max(1, node.getVariations().size());
                assertTrue(children <= 3, "variations " + children);
                if (!name.equals("GNU Go")) {
                    // Every program except one row may return no extra candidate, so the lower
                    // bound is skipped only for the "GNU Go" row.
                    assertTrue(children >= 2, "variations " + children);
                }
            }
            // the board is left on the last reviewed node, and the chart shows moves 0 to 2 only
            assertSame(reviewed.get(2), ctrl.getSgf().getCurrentNode());
            assertFalse(points(name + " (" + Resources.getString("b") + ")").isEmpty());
            fac.getChart().getData().forEach(s -> s.getData()
                    .forEach(d -> assertTrue(d.getXValue().intValue() <= 2, s.getName() + " " + d)));
        });
    }

    @Test
    void reviewsInARowMarkTheSameHotSpot() throws Exception {
        openBoard("KataGo", "stubs/engine/katago", "gtp");
        // the stand-in rates Black about 57 % at the root and, after White's capture at E5, about 41 %
        String record = "(;GM[1]FF[4]SZ[9]KM[22]AB[ce][de][gg][gc][ch][cb]AW[be][cf][df][cd][dd][he][ge]"
                + ";B[ai];W[ee];B[ia])";
        // The record is 9x9 with komi 22. Parsing it leaves the board on the root.
        FxRunner.run(() -> ctrl.getSgf().parseString(record));
        Node root = FxRunner.call(() -> ctrl.getSgf().getCurrentNode());
        // the second review thinks longer, so its logs replace the first's and each node is judged again
        for (String seconds : new String[] {"1", "2"}) {
            FxRunner.run(() -> ctrl.getSgf().setCurrentNode(root));
            review("KataGo", seconds);
            FxRunner.run(() -> {
                // The second node after the root is W[ee], the capture.
                Node capture = root.getNextNode().getNextNode();
                assertTrue(capture.hasProperty("HO"), seconds + " s");
                // the first reading of each colour only stores its rate
                assertFalse(root.hasProperty("HO") || root.getNextNode().hasProperty("HO"));
                // HO is removed so the next pass shows it is set again.
                ctrl.getSgf().removeProperty(capture, "HO");
            });
        }
        // a shorter review keeps the stored logs; a fresh copy of the record is then reviewed as in a fresh program
        FxRunner.run(() -> ctrl.getSgf().setCurrentNode(root));
        review("KataGo", "1");
        FxRunner.run(() -> ctrl.getSgf().parseString(record));
        review("KataGo", "1");
        FxRunner.run(() -> {
            // The review of three nodes from the root ends on the capture.
            Node capture = ctrl.getSgf().getCurrentNode();
            assertTrue(capture.hasProperty("HO"));
            assertFalse(fac.getCandidatesTable().getItems().isEmpty());
        });
        // unreadable seconds per move: the review service's own default (5 s) reviews the capture alone
        FxRunner.run(() -> ctrl.getSgf().parseString(record));
        Node capture = FxRunner.call(() -> ctrl.getSgf().getCurrentNode().getNextNode().getNextNode());
        FxRunner.run(() -> ctrl.getSgf().setCurrentNode(capture));
        review("KataGo", "abc");
        // At least two variations on the capture show that it was reviewed.
        FxRunner.run(() -> assertTrue(capture.getVariations().size() >= 2, capture.getVariations().toString()));
    }

    @Test
    void chartPlotsStoredLogsAndOpensInItsWindow() throws Exception {
        openBoard("KataGo", "stubs/engine/katago", "gtp");
        // The comment on B[pd] logs win rate 0.45, and the comment on W[dp] logs 0.62.
        String record = "(;GM[1]SZ[19]KM[6.5];B[pd]C[" + log("D4", "0.45") + "];W[dp]C[" + log("Q4", "0.62") + "])";
        FxRunner.run(() -> ctrl.getSgf().parseString(record));
        Node last = FxRunner.call(() -> ctrl.getSgf().getCurrentNode().getNextNode().getNextNode());
        FxRunner.run(() -> ctrl.getSgf().setCurrentNode(last));
        FxRunner.run(() -> {
            // A log on move n is plotted at x = n for the side then to move, in percent: 0.45 on
            // move 1 appears as White's 45.0, and 0.62 on move 2 as Black's 62.0.
            assertEquals(List.of(45.0), rates("KataGo (" + Resources.getString("w") + ")", 1));
            assertEquals(List.of(62.0), rates("KataGo (" + Resources.getString("b") + ")", 2));
        });

        // The button moves the chart into a window of its own, titled like the chart tab.
        Button window = FxRunner.call(() -> (Button) stage.getScene().lookup("#mOpenInNewWindowButton"));
        FxRunner.run(window::fire);
        Stage chartWindow = FxRunner.stage(Resources.getString("tab.chart"));
        assertNotNull(chartWindow);
        FxRunner.run(() -> assertSame(chartWindow.getScene(), fac.getChart().getScene()));
    }

    private static String log(String move, String rate) {
        // Builds one kata-analyze info line for a single move, wrapped in the START and END
        // markers that the chart reads.
        return "<!-- LOG_KataGo#kata-analyze_START -->\ninfo move " + move + " visits 50 utility 0.1 winrate "
                + rate + " scoreMean 1.0 scoreStdev 20.0 scoreLead 1.0 prior 0.1 lcb 0.4 order 0 pv " + move
                + "\n<!-- LOG_KataGo#kata-analyze_END -->\n";
    }

    /** Reviews three moves from the current node with the program, two candidates each. */
    @SuppressWarnings("unchecked")
    private void review(String name, String seconds) throws Exception {
        Button review = FxRunner.call(() -> (Button) stage.getScene().lookup("#mReviewButton"));
        // Each dialog is awaited by its title before being filled, and fired with later, so the
        // test thread is free to wait.
        FxRunner.later(review::fire);
        DialogPane choose = dialog(Resources.getString("comp.program"));
        FxRunner.later(() -> {
            ((ComboBox<String>) choose.lookup(".combo-box")).setValue(name);
            ((Button) choose.lookupButton(ButtonType.OK)).fire();
        });
        DialogPane pane = dialog(Resources.getString("comp.review"));
        FxRunner.later(() -> {
            ((ChoiceBox<Integer>) pane.lookup("#mNumOfMoves")).setValue(3);
            ((ChoiceBox<Number>) pane.lookup("#mNumOfRecordCandidates")).setValue(2);
            ((TextField) pane.lookup("#mThinkingTime")).setText(seconds);
            ((Button) pane.lookupButton(ButtonType.OK)).fire();
        });
        // Waiting for the review to start first keeps the second wait from passing before the
        // review has begun.
        FxRunner.waitFor(() -> ctrl.getReviewing().get(), 20);
        FxRunner.waitFor(() -> !ctrl.getReviewing().get(), 120);
    }

    /** Opens the computer board as the main menu does, with the program registered and a record. */
    private void openBoard(String name, String path, String args) throws Exception {
        // A null name skips registering a program and hooking engines.
        if (name != null) {
            assumeTrue(!path.startsWith("/") || new File(path).canExecute(), path + " is not installed");
            Program program = new Program();
            program.setName(name);
            // Relative script paths are made absolute before saving.
            program.setPath(path.startsWith("/") ? path : Paths.get(path).toAbsolutePath().toString());
            // Arguments are split on single spaces after WEIGHTS is replaced.
            program.setArgs(args.replace("WEIGHTS", weights()).split(" "));
            Programs.getInstance().savePrograms(List.of(program));
        }
        FxRunner.run(() -> {
            stage = new Stage();
            ctrl = new ComputerGobanController(stage);
            fac = ctrl.getComputerSceneFactory();
            stage.setTitle(fac.getTitle());
            stage.setScene(fac.getScene());
            stage.show();
            ctrl.setUp();
            ctrl.getSgf().parseString(RECORD);
        });
        if (name != null) {
            // record every command sent to the engine once the board has made it
            FxRunner.run(() -> EngineManager.getInstance().addEngineFromProgram(name));
            EngineManager.getInstance().getEngines().forEach(e -> e.addListener(new EmptyEngineListener() {
                @Override
                public void onWrite(String line) {
                    written.add(line);
                }
            }));
        }
    }

    private static String weights() throws Exception {
        // Generated once under target by a python3 script and reused afterwards; the script must
        // exit with 0.
        Path file = Paths.get("target", "tiny.txt.gz").toAbsolutePath();
        if (!Files.exists(file)) {
            Process p = new ProcessBuilder("python3", "stubs/leelaz-weights.py", file.toString()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        return file.toString();
    }

    private static DialogPane dialog(String title) throws Exception {
        // Waits up to 60 s for a Stage with this title whose root is a DialogPane.
        FxRunner.waitFor(() -> FxRunner.windows().stream().anyMatch(w -> w instanceof Stage
                && title.equals(((Stage) w).getTitle()) && w.getScene().getRoot() instanceof DialogPane), 60);
        Stage dialog = FxRunner.stage(title);
        return FxRunner.call(() -> (DialogPane) dialog.getScene().getRoot());
    }

    private static boolean hasCandidates(CandidatesTable table, String name, boolean black) {
        // True only when every row comes from this program, is for the expected colour and has a
        // next move, and a row is selected.
        return !table.getItems().isEmpty() && table.getItems().stream()
                .allMatch(c -> name.equals(c.getName()) && c.isBlack() == black && c.getNextMove() != null)
                && table.getSelectionModel().getSelectedItem() != null;
    }

    private List<Integer> points(String series) {
        // Gathers the x values, as integers, of the series with this name.
        List<Integer> xs = new ArrayList<>();
        fac.getChart().getData().stream().filter(s -> series.equals(s.getName()))
                .forEach(s -> s.getData().forEach(d -> xs.add(d.getXValue().intValue())));
        return xs;
    }

    private List<Double> rates(String series, int x) {
        List<Double> ys = new ArrayList<>();
        for (XYChart.Series<Number, Number> s : fac.getChart().getData()) {
            if (series.equals(s.getName())) {
                s.getData().stream().filter(d -> d.getXValue().intValue() == x)
                        .forEach(d -> ys.add(Math.rint(d.getYValue().doubleValue() * 10) / 10));
            }
        }
        return ys;
    }
}
