/*
 * Holds the single shared list of GTP computer engines, with the most recently used engine last.
 * getEngine reuses the last engine, or builds one from the program saved under ProgramChooser.
 * addEngine reorders, replaces or appends by engine name, and passes engines to startEngine, which
 * skips null engines and ones already running. Without force, addEngine keeps the list at two
 * engines or fewer once it is within that size. chooseEngine lets the user pick a program from a
 * dialog and then returns getEngine's result.
 */
package net.calvavio.fujigoban2.computer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;

import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;

import net.calvavio.fujigoban2.Goban;
import net.calvavio.fujigoban2.Resources;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.gtp.engine.GtpComputerEngine;
import net.calvavio.gtp.engine.GtpEngine;

/**
 * コンピュータ対局用のエンジン管理を行うクラス。
 * シングルトンパターンで作成される。
 */
public class EngineManager {

    private static final Logger logger = Logger.getLogger(EngineManager.class.getName());

    /**
     * Created eagerly when the class loads, and shared through getInstance.
     */
    private static final EngineManager instance = new EngineManager();

    // 最後に使ったエンジンが末尾に来る
    private final LinkedList<GtpComputerEngine> engines = new LinkedList<>();

    public static EngineManager getInstance() {
        return instance;
    }

    /**
     * コンピュータと対局するためのエンジンを返す。
     * 既にエンジンが作成されている場合、そのエンジンを返す。
     * そうでない場合、プログラムエディタから選択中のプログラムを使ってエンジンを作成する。
     * @return コンピュータとの対局用エンジン
     */
    public final synchronized GtpComputerEngine getEngine() {
        GtpComputerEngine engine = null;

        // 既にエンジンが作成済みの場合
        if (engines.size() > 0) {
            logger.fine("use saved engine");
            engine = engines.getLast();
            // A saved engine that is not running is started again before it is returned.
            startEngine(engine);

        } else { // まだエンジンは作成されていない

            // プログラムエディタから選択中のプログラムを取得する
            String name = Settings.getString("ProgramChooser", null);
            Map<String, Program> programs = Programs.getInstance().loadPrograms();

            // Returns null if no program was chosen, the saved name is not a known program, or the
            // program is remote.
            if (name != null && programs.containsKey(name)) {
                Program program = programs.get(name);
                if (!program.isRemote()) {
                    logger.fine("create engine from program");
                    engine = Programs.createEngine(program);
                    engine.setName(program.getName());

                    // The list is empty in this branch, so addEngine appends the engine and starts
                    // it.
                    addEngine(engine, false);
                }
            }
        }
        return engine;
    }

    /**
     * エンジンを追加する。
     * @param engine 追加するエンジン
     * @param force 存在するかに関わらず必ず追加する場合true
     */
    public final synchronized void addEngine(GtpComputerEngine engine, boolean force) {

        // force add
        if (engines.isEmpty() || force) {
            logger.fine("add new engine");
            engines.add(engine);
            startEngine(engine);

        } else if (engines.getLast().getName().equals(engine.getName())) {
            // The last engine already has this name, so the passed engine is neither added nor
            // started.
            logger.fine("use last");

        } else {
            // 最初のエンジンと一致する場合は末尾に移動する
            if (engines.getFirst().getName().equals(engine.getName())) {
                logger.fine("use first");
                // Example: with [A, B], an engine named A moves the existing A to the end, giving
                // [B, A]; the passed object is discarded.
                engines.addLast(engines.removeFirst());

            } else if (engines.size() == 2) { // 新しく来たのが一致しない場合

                // 古い方のエンジンを停止して置き換える
                logger.fine("remove first and use last");
                // Example: with [A, B], a new C resets A and appends C, giving [B, C], and C is
                // started.
                GtpComputerEngine old = engines.removeFirst();
                old.reset();

                engines.addLast(engine);
                startEngine(engine);

            } else {
                logger.fine("add new engine");
                engines.addLast(engine);
                startEngine(engine);
            }
        }
    }

    /**
     * 指定したプログラムエディタのエントリーを使用してエンジンを追加する。
     * @param entry プログラムの登録名
     */
    public final void addEngineFromProgram(String entry) {
        Program program = Programs.getInstance().loadPrograms().get(entry);
        GtpComputerEngine engine = Programs.createEngine(program);
        engine.setName(program.getName());
        addEngine(engine, false);
    }

    /**
     * 解析用エンジンのリストを返す。
     * @return 解析用エンジンのリスト
     */
    public final List<GtpComputerEngine> getEngines() {
        // Returns a copy, so changes to the returned list do not affect the managed list.
        return new ArrayList<>(engines);
    }

    /**
     * 作成済みのエンジンをすべて停止し、指定したエンジンで置き換える。
     * @param replaces 置き換えるエンジン
     */
    public final synchronized void replaceEngines(GtpEngine... replaces) {
        engines.forEach(GtpEngine::reset);
        engines.clear();
        // Only GtpComputerEngine instances are kept, and none of them are started here.
        Arrays.stream(replaces).filter(e -> e instanceof GtpComputerEngine).forEach(e -> engines.add((GtpComputerEngine) e));
    }

    /**
     * エンジン登録済みのプログラムリストを表示し、選択されたプログラムからエンジンを作成する。
     * @return ユーザが選択したエンジン
     */
    public final GtpComputerEngine chooseEngine() {
        Map<String, Program> programs = Programs.getInstance().loadPrograms();
        if (programs.isEmpty()) {
            Goban.showInfo(Resources.getString("comp.program.setupProgramFirst"));
            // After the program editor closes, null is returned even if programs were added, so
            // the caller must ask again.
            EngineManager.editPrograms();
            return null;
        } else {
            Set<String> keys = programs.keySet();

            String suggested = Settings.getString("ProgramChooser", null);
            ChoiceDialog<String> dialog = new ChoiceDialog<>(suggested, keys);
            dialog.setTitle(Resources.getString("comp.program"));
            dialog.setHeaderText(Resources.getString("comp.program.chooser.text"));
            dialog.setResizable(true);
            dialog.getDialogPane().setMinSize(200, 200);

            Optional<String> valueWrapper = dialog.showAndWait();
            if (valueWrapper.isPresent()) {
                String entry = valueWrapper.get();
                // Saving the choice makes it the program getEngine builds from when the list is
                // empty.
                Settings.putString("ProgramChooser", entry);

                addEngineFromProgram(entry);
                // After addEngine, the last engine always has the chosen name, whether it matched,
                // was moved or was appended, so getEngine returns that engine.
                return getEngine();
            }
            // The dialog was cancelled.
            return null;
        }
    }

    public static void editPrograms() {
        ProgramListDialog dialog = new ProgramListDialog();
        Optional<ButtonType> result = dialog.showAndWait();
        // Changes are saved only when the dialog closes with OK.
        if (result.isPresent() && result.get() == ButtonType.OK) {
            dialog.getListController().save();
        }
    }

    private static void startEngine(GtpComputerEngine engine) {
        if (engine == null) {
            return; // エンジン作成に失敗した場合
        }

        // 既にエンジンが起動している場合
        if (engine.isRunning()) {
            logger.fine("engine is alive.");
            return;
        }
        // Only engines that are not already running get a new StartEngineService.
        new StartEngineService(engine).start();
    }

    public final synchronized void shutdownAll() {
        logger.fine("shutdown all");
        // Engines are reset but stay in the list, so a later getEngine returns the last one and
        // passes it to startEngine again.
        engines.forEach(GtpEngine::reset);
    }
}
