/*
 * Loads the image-output view from FXML and gives it its own board controller that holds a copy of
 * the current game, so the view works on that copy rather than on the main board. Two static
 * factories pick a log parser for an engine, one by the engine's class and one by its name text.
 * Each factory falls back to a generic parser and names the parser after the engine.
 */
package net.calvavio.fujigoban2.components;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.calvavio.fujigoban2.AbstractGobanController;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.editor.LocalGobanController;
import net.calvavio.fujigoban2.fxml_controller.OutputImageController;
import net.calvavio.gtp.engine.AqEngine;
import net.calvavio.gtp.engine.GlobisAqzEngine;
import net.calvavio.gtp.engine.GtpEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;
import net.calvavio.gtp.engine.PhoenixGoEngine;
import net.calvavio.gtp.engine.SaiEngine;
import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.Log;
import net.calvavio.gtp.log.LogFactory;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserAQ;
import net.calvavio.gtp.log.LogParserGeneric;
import net.calvavio.gtp.log.LogParserKataAnalyze2;
import net.calvavio.gtp.log.LogParserLeela;
import net.calvavio.gtp.log.LogParserLeelaZero;
import net.calvavio.gtp.log.LogParserLzAnalyze2;
import net.calvavio.gtp.log.LogParserPhoenixGo;
import net.calvavio.gtp.log.LogParserSai;
import net.calvavio.sgf.Sgf;

public class OutputImageDialog {

    private Parent root;

    private OutputImageController controller;

    public OutputImageDialog(
            Stage stage,
            AbstractGobanController controller) {
        super();
        try {
            URL url;
            FXMLLoader loader;
            LocalGobanController localController;

            url = Resources.getFxmlUrl("OutputImageDialog.fxml");
            loader = new FXMLLoader(url, Resources.getBundle());
            this.root = loader.load();
            this.controller = loader.getController();

            // A separate controller runs on the dialog's stage. The main SGF is turned into text
            // and parsed into this controller's SGF, and the cursor path is applied after parsing
            // so that the copy opens at the same node as the main board.
            localController = new LocalGobanController(stage);
            Sgf main = controller.getSgf();
            localController.setUp();
            Sgf newSgf = localController.getSgf();
            newSgf.parseString(main.toString());
            newSgf.setCursorPath(main.getCursorPath());
            this.controller.setGobanController(localController);
            // The board state comes from the main controller, while the game info is read from the
            // copy.
            this.controller.setGobanState(controller.getState());
            this.controller.updateGameInfo(localController);

            // Closing the stage tells the view controller to stop.
            stage.setOnCloseRequest(event -> this.controller.onStop());

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final Parent getRoot() {
        return root;
    }

    private OutputImageDialog() {
    }

    public static <L extends Log<C>, C extends Candidate> LogParser<L, C> createParserForEngine(
            GtpEngine engine,
            LogFactory<L, C> factory) {
        final LogParser<L, C> parser;
        // The checks run from top to bottom and the first match wins, so a more specific engine
        // class must be tested before any class it extends. Both AQ engine classes share one
        // parser, and unmatched engines get the generic parser.
        if (engine instanceof KataGoEngine) {
            parser = new LogParserKataAnalyze2<>(factory);
        } else if (engine instanceof SaiEngine) {
            parser = new LogParserSai<>(factory);
        } else if (engine instanceof LeelaZeroEngine) {
            parser = new LogParserLeelaZero<>(factory);
        } else if (engine instanceof LeelaEngine) {
            parser = new LogParserLeela<>(factory);
        } else if (engine instanceof GlobisAqzEngine) {
            parser = new LogParserAQ<>(factory);
        } else if (engine instanceof AqEngine) {
            parser = new LogParserAQ<>(factory);
        } else if (engine instanceof PhoenixGoEngine) {
            parser = new LogParserPhoenixGo<>(factory);
        } else {
            parser = new LogParserGeneric<>(factory);
        }
        parser.setName(engine.getName());
        return parser;
    }

    /**
     * エンジン名から適切なparserをインスタンス化して返す。
     *
     * @param name
     * @param factory
     * @return
     */
    public static <L extends Log<C>, C extends Candidate> LogParser<L, C> createParserForName(
            String name,
            LogFactory<L, C> factory) {
        final LogParser<L, C> parser;
        final String engine;
        // compare names case-insensitively
        engine = name.toLowerCase();
        // choose the parser type from the engine name
        if (engine.contains("lz-analyze")) {
            // lz-analyze is tested first, so a name such as "leela-zero lz-analyze" gets the
            // lz-analyze parser rather than the Leela Zero one.
            parser = new LogParserLzAnalyze2<>(factory);
        } else if (engine.contains("leela") && engine.contains("zero") ||
                name.contains("ELF")) {
            // && binds tighter than ||, so "ELF" alone is enough. That test runs on the original
            // name and is case-sensitive, unlike the lowercased checks.
            parser = new LogParserLeelaZero<>(factory);
        } else if (engine.contains("leela")) {
            // Reached only when "zero" is absent: "Leela 0.11" lowercases to "leela 0.11" and
            // lands here.
            parser = new LogParserLeela<>(factory);
        } else if (engine.contains("katago") ||
                engine.contains("kata-analyze")) {
            parser = new LogParserKataAnalyze2<>(factory);
        } else if (engine.contains("sai")) {
            // These are plain substring tests, so any name containing "sai" is caught here before
            // the "aq" test.
            parser = new LogParserSai<>(factory);
        } else if (engine.contains("aq")) {
            parser = new LogParserAQ<>(factory);
        } else if (engine.contains("phoenixgo")) {
            parser = new LogParserPhoenixGo<>(factory);
        } else {
            parser = new LogParserGeneric<>(factory);
        }
        // set the engine name on the parser
        parser.setName(name);
        return parser;
    }

}
