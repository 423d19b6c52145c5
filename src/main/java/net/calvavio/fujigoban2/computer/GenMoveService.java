/*
 * Sends a move-generation command to a GTP engine and collects the engine's output as a log. The
 * constructor builds a parser for the engine and wraps it in an EngineLogListener; addListener
 * attaches that listener so output reaches the parser. getCommand chooses the command and color
 * from the parser type and blackToMove. generateMove waits briefly, then takes the parsed log for
 * that side and tags it with the engine name and color. removeListener detaches the listener and
 * drops the parser, so generateMove needs the parser in place when it runs.
 */
package net.calvavio.fujigoban2.computer;

import net.calvavio.fujigoban2.components.OutputImageDialog;
import net.calvavio.gtp.GtpCommand;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.log.Candidate;
import net.calvavio.gtp.log.EngineLogListener;
import net.calvavio.gtp.log.Log;
import net.calvavio.gtp.log.LogFactory;
import net.calvavio.gtp.log.LogParser;
import net.calvavio.gtp.log.LogParserKataAnalyze;

/**
 * genmoveコマンド発行サービス。
 */
public class GenMoveService<L extends Log<C>, C extends Candidate> extends AbstractCommandService {

    private final LogFactory<L, C> logFactory;

    private L lastLog;
    private boolean blackToMove;
    private LogParser<L, C> logParser;
    private EngineLogListener listener;


    public GenMoveService(GtpComputerEngine engine, LogFactory<L, C> logFactory) {
        super(engine);

        this.logFactory = logFactory;
        // createLogParser is overridable and runs inside the constructor, so a subclass override
        // executes before that subclass's own fields are initialized.
        logParser = createLogParser();

        logParser.setName(getEngineName());
        listener = new EngineLogListener(logParser);
    }

    protected final void addListener() {
        getEngine().addListener(listener);
    }

    /**
     * ログリスナーを削除する
     */
    protected final void removeListener() {
        getEngine().removeListener(listener);
        logParser = null;
        listener = null;
    }

    protected LogParser<L, C> createLogParser() {
        return OutputImageDialog.createParserForEngine(getEngine(), logFactory);
    }

    /**
     * 着手生成の結果をログとして取得する。
     */
    protected final void generateMove() {
        // 少し待ってからログを取得する
        try {
            // If the thread is interrupted, the interrupt flag is restored and lastLog keeps its
            // previous value.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        // The parser is told which side moved, and setBlack repeats that color on the log.
        lastLog = logParser.takeLog(blackToMove);

        lastLog.setName(getEngine().getName());

        // 黒番かどうか
        lastLog.setBlack(blackToMove);
    }

    /**
     * エンジンとの最後の交信ログを返す。
     * @return エンジンとの最後の交信ログ
     */
    protected final L getLastLog() {
        return lastLog;
    }

    /**
     * エンジンの結果を処理するパーサーを返す。
     * @return エンジンの結果を処理するパーサー
     */
    protected final LogParser<L, C> getLogParser() {
        return logParser;
    }

    /**
     * エンジンの結果を処理するパーサーを設定する。
     * listenerも同時に再生成する。
     * @param logParser エンジンの結果を処理するパーサー
     */
    private void setLogParser(LogParser<L, C> logParser) {
        this.logParser = logParser;

        this.logParser.setName(getEngineName());
        listener = new EngineLogListener(this.logParser);
    }

    protected final boolean isBlackTurn() {
        return blackToMove;
    }

    /**
     * getCommand and generateMove both read this value, so it must be set before either is called.
     */
    protected final void setBlack(boolean nextTurnBlack) {
        blackToMove = nextTurnBlack;
    }

    /**
     * 次の手番を切り替える。
     */
    private void toggleTurn() {
        blackToMove = !blackToMove;
    }

    @Override
    protected GtpCommand getCommand() {

        // 着手生成コマンドを返す。
        // KataGoの解析パーサーを使う場合はkata-genmove_analyzeを使う。

        boolean isKataAnalyze = logParser != null && (logParser instanceof LogParserKataAnalyze);
        // Example: black to move with a KataGo analyze parser gives "kata-genmove_analyze b";
        // white to move with any other parser gives "genmove w".
        String b = isBlackTurn() ? "b" : "w";
        String prefix = isKataAnalyze ? "kata-genmove_analyze" : "genmove";
        return GtpCommand.parse(prefix + " " + b);
    }
}
