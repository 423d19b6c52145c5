/*
 * Runs background analysis by a Go engine and shows its candidates. start picks an
 * AbstractPonderService subclass to match the engine, gives it the slider's thinking time and the
 * current SGF node, and starts it. While the service runs, model events move it to each new node.
 * shutdown stops analysis once and cancels a running service. initialize loads the available
 * programs, and the bind methods tie the slider and check box to outside properties.
 */
package net.calvavio.fujigoban2.fxml_controller;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Slider;

import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.fujigoban2.Settings;
import net.calvavio.fujigoban2.computer.AbstractPonderService;
import net.calvavio.fujigoban2.computer.PonderService;
import net.calvavio.fujigoban2.computer.PonderServiceAQZAnalyze;
import net.calvavio.fujigoban2.computer.PonderServiceKataAnalyze;
import net.calvavio.fujigoban2.computer.PonderServiceLzAnalyze;
import net.calvavio.fujigoban2.computer.Program;
import net.calvavio.fujigoban2.computer.Programs;
import net.calvavio.fujigoban2.gtp.log.CandidateFX;
import net.calvavio.fujigoban2.gtp.log.CandidateListFX;
import net.calvavio.gtp.engine.GlobisAqzEngine;
import net.calvavio.gtp.engine.KataGoEngine;
import net.calvavio.gtp.engine.LeelaZeroEngine;

public class PonderController extends AbstractHintController<CandidateListFX, CandidateFX>
                                                implements Initializable, GobanModelEventListener {

  private AbstractPonderService mPonderService;  // バックグラウンド処理

  @FXML
  private ChoiceBox<String> mProgram;          // コンピュータ碁のプログラム
  @FXML
  private Slider mTime;                          // 考える秒数
  @FXML
  private CheckBox mWriteLog;                 // ログを紐づけて保存

  private boolean mShutdown;

  public void initialize(URL location, ResourceBundle resources) {
    final Map<String, Program> programs;

    // With no programs loaded, the choice box stays empty; otherwise the selection saved under
    // "ProgramChooser" is selected again.
    if (!(programs = Programs.getInstance().loadPrograms()).isEmpty()) {
      final Set<String> choices = programs.keySet();
      final String choice = Settings.getString("ProgramChooser", null);
      mProgram.getItems().addAll(choices);
      mProgram.getSelectionModel().select(choice);
    }
  }

  @Override
  public void onGobanModelEventChanged(GobanModelEvent gme) {
    // Events are forwarded only while the service runs, so moves made before start or after cancel
    // are not passed on.
    if (mPonderService != null && mPonderService.isRunning())
      mPonderService.setCurrentNode(gme.getNode());
  }

  public void start() {
    // Checks run in order KataGo, Leela Zero, AQ, and any other engine gets the generic
    // PonderService.
    if (isKataGo()) {
      mPonderService = new PonderServiceKataAnalyze(this);
    } else if (isLeelaZero()) {
      mPonderService = new PonderServiceLzAnalyze(this);
    } else if (isAQZ()) {
      mPonderService = new PonderServiceAQZAnalyze(this);
    } else
      mPonderService = new PonderService(this);

    // The slider value is cut to whole seconds, so 12.7 becomes 12.
    mPonderService.setThinkingSeconds((int) mTime.getValue());
    mPonderService.setCurrentNode(getSgf().getCurrentNode());
    mPonderService.start();

    // Cleared so that shutdown takes effect again after a new start.
    mShutdown = false;
  }


  @Override
  public boolean isKataGo() {
    // True when the engine is a KataGoEngine or its lowercased name contains "katago", for example
    // "KataGo".
    if (!(getEngine() instanceof KataGoEngine)) {
      if (!getEngine().getName().toLowerCase().contains("katago"))
        return false;
    }
    return true;
  }

  public boolean isLeelaZero() {
    // A name-based match needs both words, so "Leela Zero" matches and "Leela" alone does not.
    if (!(getEngine() instanceof LeelaZeroEngine)) {
      if (!getEngine().getName().toLowerCase().contains("leela"))
        return false;
      if (!getEngine().getName().toLowerCase().contains("zero"))
        return false;
    }
    return true;
  }

  public boolean isAQZ() {
    // Any engine name containing "aq" in lower case also counts as AQ here.
    if (!(getEngine() instanceof GlobisAqzEngine)) {
      if (!getEngine().getName().toLowerCase().contains("aq"))
        return false;
    }
    return true;
  }

  /** 解析終了 */
  @Override
  public void shutdown() {
    // Repeated calls return at once, so the base shutdown and the cancel each run at most once per
    // start.
    if (mShutdown)
      return;

    Logger.getGlobal().info("Shutdown PonderController");
    mShutdown = true;
    super.shutdown();

    if (mPonderService != null && mPonderService.isRunning()) {
      Logger.getGlobal().info("Cancel PonderService");
      mPonderService.cancel();
    }
  }

  public String getProgram() {
    // When FXML did not inject the choice box, a bare one is created, and the call returns its
    // empty selection instead of failing.
    if (mProgram == null) {
      mProgram = new ChoiceBox<>();
    }

    return mProgram.getSelectionModel().getSelectedItem();
  }

  /**
   * 解析時間
   * @param ponderPeriodProperty
   */
  public void bindPeriod(IntegerProperty ponderPeriodProperty) {
    if (mTime == null) {
      mTime = new Slider();
    }
    // The binding goes both ways, so the slider takes the property's value and moving it updates
    // the property.
    mTime.valueProperty().bindBidirectional(ponderPeriodProperty);
  }

  /**
   * 双方向のバインド（mWriteLog、BooleanProperty）
   *
   * @param ponderWriteLogProperty
   */
  public void bindWriteLog(BooleanProperty ponderWriteLogProperty) {
    if (mWriteLog == null) {
      mWriteLog = new CheckBox();
    }
    // The check box and the property keep each other in step, in the same way as bindPeriod.
    mWriteLog.selectedProperty().bindBidirectional(ponderWriteLogProperty);
  }

  @Override
  public AbstractPonderService getService() {
    return mPonderService;
  }

  public String getSelectedEngineName() {
    return mProgram.getSelectionModel().getSelectedItem();
  }
}
// end of PonderController.java
