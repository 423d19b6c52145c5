/*
 * Base controller for a Go board window, built on JavaFX. It holds the SGF game model, the node
 * navigator, the undo archiver, the click-handler mediator and the observable properties that the
 * window binds to. A board click goes through handleMove to the inner MoveHandler, whose current
 * ClickHandler edits the SGF. The model then fires a GobanModelEvent, and ModelObserver records it
 * as lastEvent, passes it on to the registered listeners and plays move and capture sounds.
 * Subclasses build the panel through createPanel, and setUp must be called after construction to
 * load settings, install the close handler and open the first empty board.
 */
package net.calvavio.fujigoban2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import net.calvavio.archiver.Archiver;
import net.calvavio.archiver.ArchiverDiffImpl;
import net.calvavio.board.BoardComponentFactory;
import net.calvavio.board.BoardListenerAdapter;
import net.calvavio.board.FloodFillTerritory;
import net.calvavio.board.GobanEditor;
import net.calvavio.board.GobanModel;
import net.calvavio.board.GobanModelEvent;
import net.calvavio.board.GobanModelEventListener;
import net.calvavio.board.GobanState;
import net.calvavio.board.NodeList;
import net.calvavio.board.NodeNavigator;
import net.calvavio.board.SgfFileNamer;
import net.calvavio.board.TerritoryCounter;
import net.calvavio.clickhandler.ClickHandler;
import net.calvavio.clickhandler.ClickHandlerController;
import net.calvavio.clickhandler.StateToggleHandler;
import net.calvavio.coordinates.AbstractCoordinatesStyle;
import net.calvavio.coordinates.AlphaNumCoordinates;
import net.calvavio.coordinates.AlphaNumIncludesICoordinates;
import net.calvavio.coordinates.AlphabetCoordinates;
import net.calvavio.coordinates.CoordinatesStyle;
import net.calvavio.coordinates.CoordinatesStyleListener;
import net.calvavio.coordinates.IrohaCoordinates;
import net.calvavio.coordinates.KanjiCoordinates;
import net.calvavio.coordinates.NoneCoordinates;
import net.calvavio.fujigoban2.computer.ComputerGobanSceneFactory;
import net.calvavio.fujigoban2.components.OutputImageDialog;
import net.calvavio.fujigoban2.components.OutputTextDialog;
import net.calvavio.fujigoban2.editor.NewBoardDialog;
import net.calvavio.fujigoban2.fxml_controller.NewBoardController;
import net.calvavio.fujigoban2.print.PrintDialog;
import net.calvavio.fujigoban2.print.PrintView;
import net.calvavio.gtp.HandicapPlacer;
import net.calvavio.gtp.Vertex;
import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.sgf.exception.SgfException;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAB;
import net.calvavio.sgf.property.PropertyAP;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertySZ;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePoint;

public abstract class AbstractGobanController extends AbstractStageHolder {

  private static int logTrimLimit = 3000;
  /**
   * setUp caps the stored ponder period at maxPonderPeriod; minPonderPeriod is the value used when
   * nothing is stored and the property's initial value.
   */
  private static int minPonderPeriod = 1;
  private static int maxPonderPeriod = 5;

  /**
   * The drawing context is sized from the initial boardSize, and applyBoardSize keeps it in step
   * whenever the size changes later.
   */
  private final Goban boardContext;
  private final GobanModel model;
  private final NodeNavigator boardView;

  /**
   * This is an in-memory log shown by showLog; resetGame empties it and log trims it once it grows
   * past its limit.
   */
  private List<String> logLines = new ArrayList<>();

  private final SgfSaver fileSaver;
  private final SoundPlayer soundPlayer;
  /**
   * These listeners receive only the events that ModelObserver passes on; addModelListener skips
   * entries that are already present.
   */
  private final ArrayList<GobanModelEventListener> modelListeners;
  private final ArrayList<CoordinatesStyleListener> coordinatesListeners;

  /**
   * This is the most recent model event that had a board state; counting builds its territory
   * board from it, so setCounting(true) does nothing while it is null.
   */
  private GobanModelEvent lastEvent;

  private final MoveHandler moveHandler;
  /**
   * The archiver is created lazily by getArchiver, on the first undo, redo or attach.
   */
  private Archiver archiver;
  /**
   * It stays null until setUp or another caller sets a style, which is why applyBoardSize checks
   * it.
   */
  private CoordinatesStyle coordinatesStyle;

  private final GobanDrawerSet boardPanel;

  private final BooleanProperty countMode = new SimpleBooleanProperty(this, "countMode", false);
  private final BooleanProperty playing = new SimpleBooleanProperty(this, "playing", false);
  private final BooleanProperty myTurn = new SimpleBooleanProperty(this, "myTurn", false);
  private final BooleanProperty thinking = new SimpleBooleanProperty(this, "thinking", false);
  private final ObjectProperty<Cursor> cursor = new SimpleObjectProperty<>(this, "cursor", Cursor.DEFAULT);

  private final BooleanProperty pondering = new SimpleBooleanProperty(this, "pondering", false);
  private final IntegerProperty ponderPeriod = new SimpleIntegerProperty(this, "ponderPeriod", minPonderPeriod);
  private final BooleanProperty ponderWriteLog = new SimpleBooleanProperty(this, "ponderWriteLog", true);

  private final BooleanProperty reviewing = new SimpleBooleanProperty(this, "reviewing", false);

  /**
   * The starting size is read from Settings with 19 as the fallback; the listener added in the
   * constructor applies every later change to the board context and the coordinates.
   */
  private final IntegerProperty boardSize = new SimpleIntegerProperty(this, "boardSize", Settings.getBoardSize(19));

  public AbstractGobanController(Stage stage) {
    super(stage);
    // createPanel runs inside this constructor, before any subclass field initializers have run,
    // so implementations must not depend on subclass state.
    this.boardPanel = createPanel();
    this.modelListeners = new ArrayList<>();
    this.coordinatesListeners = new ArrayList<>();
    this.boardContext = new Goban(this.boardSize.get());
    this.fileSaver = new SgfSaver(this);
    this.soundPlayer = new SoundPlayer();

    // create context
    final BoardComponentFactory factory = new ReplayModelFactory(this);
    this.model = factory.getGobanModel();
    // The navigator is built from getSgf, which reads the model, so the model must be assigned on
    // the line before.
    this.boardView = factory.createNavigator(this.getSgf());
    // add model event listeners
    this.model.addListener(new ModelObserver());
    this.addGameInfoListener(new TitleRefresher());

    this.model.attachToSgf();
    // The mediator inside MoveHandler wraps the model, so this line can only run once the model
    // exists.
    this.moveHandler = new MoveHandler(this.model);

    // Every change of the property resizes the context and the coordinates style, including the
    // change that ModelObserver.onBoardSizeChanged makes; the SGF itself is left alone.
    this.boardSize.addListener((obs, oldValue, newValue) -> applyBoardSize(newValue.intValue()));

  }

  /**
   * Call this once after construction; it loads the stored view and ponder settings, picks the
   * coordinates style, installs the close filter and finally opens an empty board without a
   * dialog. For example, a stored PonderPeriod of 8 becomes min(8, 5) = 5.
   */
  public void setUp() {
    final ViewSettings settings = ViewSettings.getInstance();
    settings.loadSettings();
    final int period = Math.min(Settings.getInt("PonderPeriod", minPonderPeriod), maxPonderPeriod);
    this.ponderPeriod.set(period);
    this.ponderWriteLog.set(Settings.getBoolean("PonderWriteLog", true));
    // set coordinates style
    final int styleNum = Settings.getCoordinatesStyle();
    AbstractCoordinatesStyle newStyle;
    switch(styleNum) {
    case 1:
      newStyle = new AlphaNumCoordinates(this.getBoardSizeValue());
      break;
    case 2:
      newStyle = new AlphaNumIncludesICoordinates(this.getBoardSizeValue());
      break;
    case 3:
      newStyle = new KanjiCoordinates(this.getBoardSizeValue());
      break;
    case 4:
      newStyle = new IrohaCoordinates(this.getBoardSizeValue());
      break;
    case 5:
      newStyle = new AlphabetCoordinates(this.getBoardSizeValue());
      break;
    default:
      newStyle = new NoneCoordinates(this.getBoardSizeValue());
    }
    this.setCoordinatesStyle(newStyle);
    // A filter sees the close request before the window closes, so shutdown and the executor stop
    // run first. Cancel in the save prompt consumes the request and the window stays open.
    this.getStage().addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, e -> {
      if(!this.confirmDiscardChanges()) {
        e.consume();
        return;
      }
      this.shutdown();
      TaskExecutor.shutdown();
    });
    // On first start the new SGF is unmodified, so confirmDiscardChanges lets this through without
    // a prompt.
    this.newBoard(false);
  }

  private void restorePonderSettings() {
    final ViewSettings f1 = ViewSettings.getInstance();
    f1.loadSettings();
    final int prd = Math.min(Settings.getInt("PonderPeriod", minPonderPeriod), maxPonderPeriod);
    this.ponderPeriod.set(prd);
    this.ponderWriteLog.set(Settings.getBoolean("PonderWriteLog", true));
    applyCoordinatesStyle();
  }

  private void applyCoordinatesStyle() {
    int type = Settings.getCoordinatesStyle();
    CoordinatesStyle style = createCoordinatesStyle(type);
    setCoordinatesStyle(style);
  }

  /**
   * The check compares exact classes, so a subclass of one of these styles maps to 0 and is stored
   * as no coordinates.
   */
  private static int styleToType(CoordinatesStyle cs) {
    if(cs.getClass() == AlphaNumCoordinates.class) {
      return 1;
    }
    if(cs.getClass() == AlphaNumIncludesICoordinates.class) {
      return 2;
    }
    if(cs.getClass() == KanjiCoordinates.class) {
      return 3;
    }
    if(cs.getClass() == IrohaCoordinates.class) {
      return 4;
    }
    if(cs.getClass() == AlphabetCoordinates.class) {
      return 5;
    }
    return 0;
  }

  private CoordinatesStyle createCoordinatesStyle(int type) {
    CoordinatesStyle cs = null;
    final int size = getBoardSizeValue();
    switch(type) {
      case 1:
        cs = new AlphaNumCoordinates(size);
        break;
      case 2:
        cs = new AlphaNumIncludesICoordinates(size);
        break;
      case 3:
        cs = new KanjiCoordinates(size);
        break;
      case 4:
        cs = new IrohaCoordinates(size);
        break;
      case 5:
        cs = new AlphabetCoordinates(size);
        break;
      default:
        cs = new NoneCoordinates(size);
        break;
    }
    return cs;
  }

  /**
   * Writes the view toggles, the ponder settings and the board size back to Settings; shutdown
   * calls it as its last step.
   */
  private void saveUserSettings() {
    final ViewSettings settings = ViewSettings.getInstance();
    Settings.putBoolean("Toolbar", settings.toolbarShowingProperty().get());
    Settings.putBoolean("MoveNumber", settings.moveNumberShowingProperty().get());
    Settings.putBoolean("Variation", settings.variationShowingProperty().get());
    Settings.putBoolean("Sound", settings.soundPlayingProperty().get());

    Settings.putInt("MaxShowMoves", settings.maxShowMovesProperty().get());
    // save ponder settings
    Settings.putInt("PonderPeriod", this.ponderPeriod.get());
    Settings.putBoolean("PonderWriteLog", this.ponderWriteLog.get());
    // save board size
    Settings.setBoardSize(this.boardSize.get());
  }

  /**
   * Asks about unsaved changes, detaches the undo archiver, refreshes the model, releases the
   * sound player and then stores the settings.
   */
  public void shutdown() {
    this.confirmDiscardChanges();
    this.getArchiver().detach();
    this.model.refresh();
    this.soundPlayer.dispose();
    this.saveUserSettings();
  }

  public final Sgf getSgf() {
    return this.model.getSgf();
  }

  public final NodeNavigator getBoardView() {
    return this.boardView;
  }

  // Controller methods

  public final void open() {
    if(this.confirmDiscardChanges()) {
      FileLoader l = new FileLoader(this);
      l.openFileDialog(Settings.getCharset());
    }
  }

  public final void openFile(File file) {
    this.openFile(file, Settings.getCharset());
  }

  public final void openFile(File file, Charset charset) {
    if(this.confirmDiscardChanges()) {
      FileLoader l = new FileLoader(this);
      l.openFile(file, charset);
    }
  }

  /**
   * Both logging helpers show a warning through Goban and do not add to logLines; only log writes
   * there.
   */
  public static void logError(Exception e) {
    Goban.showWarning(e);
  }

  public static void logMessage(String msg) {
    Goban.showWarning(msg);
  }

  public final void save() {
    this.fileSaver.saveToCurrentFile();
    // The title is rebuilt after saving, because it comes from the SGF's file name when one is
    // set.
    updateTitle();
  }

  public final void saveAs() {
    this.fileSaver.saveAs();
    updateTitle();
  }

  /**
   * Returns true when the caller may go on and replace or close the game. Yes saves first, No
   * clears the modified flag so later checks pass without a prompt, and Cancel returns false.
   */
  protected final boolean confirmDiscardChanges() {
    if(!this.getSgf().isModified()) {
      return true;
    }

    // Modified SGF exists, issue alert
    final Alert alert = new Alert(AlertType.CONFIRMATION, "", ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
    alert.setHeaderText(Resources.getString("dialog.confirmSave"));
    alert.setResizable(true);
    alert.getDialogPane().setMinSize(200, 200);
    final Optional<ButtonType> result = alert.showAndWait();

    if(result.isPresent()) {
      if(result.get() == ButtonType.YES) {
        this.save();
        return true;
      } else if(result.get() == ButtonType.NO) {
        this.getSgf().setModified(false);
        return true;
      } else if(result.get() == ButtonType.CANCEL) {
        return false;
      }
    }
    // With no button result the caller stops as well, as it does on Cancel.
    return false;
  }

  public final void copySgfToClipboard() {
    final Clipboard clipboard = Clipboard.getSystemClipboard();
    final ClipboardContent content = new ClipboardContent();
    // The clipboard receives the whole SGF serialized as text.
    content.putString(this.getSgf().toString());
    clipboard.setContent(content);
  }

  public final void pasteSgfFromClipboard() {
    final Clipboard clipboard = Clipboard.getSystemClipboard();
    // The clipboard text is parsed into the current SGF, together with a callback that marks the
    // SGF as modified.
    this.getSgf().parseString(clipboard.getString(), () -> this.getSgf().setModified(true));
  }

  /**
   * Records a pass as a new node, or a new variation if the mediator asks for one, holding a B or
   * W move with an empty point value, and then gives the turn to the other colour.
   */
  public void pass() {
    final ClickHandlerController mediator = moveHandler.getMediator();
    final Node node = this.getSgf().addNewNode(mediator.isAddVariation());
    try {
      PropValuePoint pvp = PropValuePoint.of("");
      if(mediator.isBlackTurn()) {
        this.getSgf().addProperty(node, new PropertyB(pvp));
        mediator.setWhiteTurn(true);
      } else {
        this.getSgf().addProperty(node, new PropertyW(pvp));
        mediator.setBlackTurn(true);
      }
    } catch(IllegalSgfException error) {
    }
  }

  /**
   * Turning counting on needs a previous board event. It builds a flood-fill territory board from
   * that position and the komi, clears its marks and installs a StateToggleHandler in place of the
   * current click handler. It then fires the handler's event and reports the territory counter to
   * the subclass hook.
   */
  public final void setCounting(boolean countMode) {
    if(countMode) {
      if(this.lastEvent == null) {
        return;
      }
      GobanModelEvent gme = this.lastEvent;
      final double km = this.getSgf().getKomi();
      GobanEditor che = new FloodFillTerritory(gme, km);
      che.clearMarks();
      StateToggleHandler sth = new StateToggleHandler();
      sth.setBoard(che);

      // The current click handler is saved before the toggle handler replaces it; the counting-off
      // branch restores it through restoreHandler. Swapping these two lines would save the toggle
      // handler and lose the original one.
      moveHandler.saveHandler();
      moveHandler.setHandler(sth);

      this.model.fireEvent(sth.getModelEvent());
      onTerritoryCounted(che.getTerritoryCounter());
    } else {
      // Turning counting off runs the end hook, clears countMode, shows the current node's
      // position again and puts back the click handler saved when counting began.
      onCountEnd();
      this.countMode.set(false);
      // The current node's position is shown again; the cursor stays where it is.
      try {
        this.model.fireEvent(this.model.getModelManager().getGobanModelEvent(new NodeList(this.getSgf().getCurrentNode())));
      } catch(SgfException error) {
        error.printStackTrace();
      }
      this.moveHandler.restoreHandler();
    }
  }

  /**
   * Undo and redo go through the lazily created archiver over the model's SGF.
   */
  public final void undo() {
    this.getArchiver().undo();
  }

  public final void redo() {
    this.getArchiver().redo();
  }

  public final Goban getBoardContext() {
    return this.boardContext;
  }

  public final int getBoardSizeValue() {
    return this.boardSize.get();
  }

  /**
   * Starts a new game at the given size unless the controller already has that size and the SZ
   * property of the current game tree's first node has the same width. For example, boardSize 19
   * with SZ 19 returns at once, while boardSize 19 with SZ 13 starts a new 19x19 game.
   */
  public final void setBoardSize(int size) {
    Logger.getGlobal().info("setBoardSize: " + size);
    Node first;
    PropertySZ sz;
    if(this.boardSize.get() == size
        && this.getSgf().getCurrentGameTreeParent() != null
        && (first = this.getSgf().getCurrentGameTreeParent().getFirstNode()) != null
        && (sz = (PropertySZ)first.getPropertyByClass(PropertySZ.class)) != null
        && sz.getWidth() == size) {
      return;
    }
    try {
      this.getSgf().newGame(size);
    } catch(IllegalPropertyException error) {
      error.printStackTrace();
    }
    this.applyBoardSize(size);
  }

  /**
   * Resizes the drawing context and, once one has been set, the coordinates style; it does not
   * start a new game.
   */
  private void applyBoardSize(int size) {
    this.boardContext.setBoardSize(size);
    // The coordinates style is null until setUp sets one.
    if(this.coordinatesStyle != null) {
      this.coordinatesStyle.setBoardSize(size);
    }
  }

  public static double getScaleFactor() {
    return 1.03;
  }

  /**
   * Called by ModelObserver before new data is opened: it drops the last event so counting waits
   * for a fresh position, empties the log and runs the count-end hook.
   */
  protected void resetGame() {
    this.lastEvent = null;
    this.logLines.clear();
    this.onCountEnd();
  }

  /**
   * These are empty hooks for subclasses; the first receives territory counts after each counting
   * step, the second runs when counting ends or a game is reset.
   */
  protected void onTerritoryCounted(TerritoryCounter tc) {
  }

  protected void onCountEnd() {
  }

  /**
   * These getters return the live properties themselves, so callers bind to them or set them to
   * change the controller's state.
   */
  public final BooleanProperty getCountMode() {
    return this.countMode;
  }

  public final BooleanProperty getPlaying() {
    return this.playing;
  }

  public final BooleanProperty getMyTurn() {
    return this.myTurn;
  }

  public final BooleanProperty getThinking() {
    return this.thinking;
  }

  public final ObjectProperty<Cursor> getCursor() {
    return this.cursor;
  }

  public final BooleanProperty getPondering() {
    return this.pondering;
  }

  public final IntegerProperty getPonderPeriod() {
    return this.ponderPeriod;
  }

  public final BooleanProperty getPonderWriteLog() {
    return this.ponderWriteLog;
  }

  /**
   * The value lives in the ViewSettings singleton, so every controller reads and writes the same
   * property.
   */
  public static IntegerProperty getMaxShowMoves() {
    return ViewSettings.getInstance().maxShowMovesProperty();
  }

  public final BooleanProperty getReviewing() {
    return this.reviewing;
  }

  public final IntegerProperty getBoardSize() {
    return this.boardSize;
  }

  /**
   * The title is the SGF file's name, or a name built from the game into the default directory
   * when there is no file. An empty name becomes "(No Title)" and a longer one keeps its first 128
   * characters; for example, a 200-character name is cut to 128.
   */
  private void updateTitle() {
    String name = "";
    if(this.getSgf().getFile() != null) {
      name = this.getSgf().getFile().getName();
    } else {
      File dir = new File(Settings.getDefaultDirectory());
      SgfFileNamer.getInstance();
      name = SgfFileNamer.buildFileName(this.getSgf(), dir);
    }
    if(name.isEmpty()) {
      name = "(No Title)";
    } else if(name.length() > 128) {
      name = name.substring(0, 128);
    }
    this.getStage().setTitle(name);
  }

  /**
   * Returns null until the model has produced its first event.
   */
  public final GobanState getState() {
    if(this.model.getModelEvent() != null) {
      return this.model.getModelEvent().getGobanState();
    }
    return null;
  }

  /**
   * Duplicates are detected with contains, so a listener equal to one already added is not added
   * again.
   */
  public final void addModelListener(GobanModelEventListener listener) {
    if(!this.modelListeners.contains(listener)) {
      this.modelListeners.add(listener);
    }
  }

  public final void removeModelListener(GobanModelEventListener listener) {
    this.modelListeners.remove(listener);
  }

  /**
   * Unlike addModelListener, this adds straight to the model, so the listener also sees events
   * that ModelObserver filters out.
   */
  public final void addModelEventListener(BoardListenerAdapter listener) {
    this.model.addListener(listener);
  }

  /**
   * Listeners hear game-info property changes; TitleRefresher uses this to follow player-name
   * edits.
   */
  public final void addGameInfoListener(PropertyChangeListener listener) {
    this.model.getGameInfo().addPropertyChangeListener(listener);
  }

  public final void addCoordinatesListener(CoordinatesStyleListener listener) {
    if(!this.coordinatesListeners.contains(listener)) {
      this.coordinatesListeners.add(listener);
    }
  }

  public final CoordinatesStyle getCoordinatesStyle() {
    return this.coordinatesStyle;
  }

  /**
   * The style is first resized to the current board, then stored, announced to every listener and
   * saved as its type number. For example, a KanjiCoordinates style is stored as 3.
   */
  public final void setCoordinatesStyle(CoordinatesStyle style) {
    style.setBoardSize(this.boardSize.get());
    this.coordinatesStyle = style;
    for(CoordinatesStyleListener l: this.coordinatesListeners) {
      l.coordinatesStyleChanged(style);
    }
    Settings.setCoordinatesStyle(styleToType(style));
  }

  public final void log(Level level, String msg) {
    // Each entry is stored as "[level] message", using the level's localized name.
    final String line = String.format("[%s] %s", level.getLocalizedName(), msg);
    this.logLines.add(line);
    // Once the list passes 4000 lines the oldest 1000 are dropped; at 4001 lines the newest 3001
    // remain. The sublist is copied into a new list so that no view of the old list is kept.
    if(this.logLines.size() > 4000) {
      this.logLines = new ArrayList<>(this.logLines.subList(1000, this.logLines.size()));
    }
  }

  /**
   * Shows a read-only snapshot of the log as it is when the dialog opens, in a modal dialog.
   */
  public final void showLog() {
    final StringBuilder sb = new StringBuilder();
    for(final String l: this.logLines) {
      sb.append(l).append("\n");
    }
    final TextArea textArea = new TextArea(sb.toString());
    textArea.setEditable(false);
    textArea.setWrapText(true);
    textArea.setPrefSize(400, 200);

    ButtonType okButtonType = new ButtonType("OK", ButtonData.OK_DONE);
    Dialog<String> dlg = new Dialog<>();
    dlg.getDialogPane().setContent(textArea);
    dlg.getDialogPane().getButtonTypes().add(okButtonType);
    dlg.setTitle("Log");
    dlg.setHeaderText(null);
    dlg.setContentText(null);
    dlg.setResizable(true);
    dlg.getDialogPane().setMinSize(200, 200);

    dlg.showAndWait();
  }

  public static void openHomepage() {
    // URI.create throws IllegalArgumentException if the resource text is not valid URI syntax, so
    // a bad value stops here before the browser is asked.
    final URI u = URI.create(Resources.getString("homepage"));
    Main.openUrl(u.toString());
  }

  /**
   * The text from the output dialog reaches the clipboard only when the user confirms with OK.
   */
  public final void showCopyDialog() {
    OutputTextDialog dialog = new OutputTextDialog(this.model);
    dialog.setResizable(true);
    dialog.getDialogPane().setMinSize(200, 200);
    final Optional<ButtonType> result = dialog.showAndWait();
    if(result.isPresent() && result.get() == ButtonType.OK) {
      final Clipboard clipboard = Clipboard.getSystemClipboard();
      final ClipboardContent content = new ClipboardContent();
      content.putString(dialog.getText());
      clipboard.setContent(content);
    }
  }

  private GobanModel getModel() {
    return this.model;
  }

  /**
   * Opens the image output view in its own stage, and returns without waiting for it to close.
   */
  public final void openOutputWindow() {
    final Stage stage = new Stage();
    stage.setTitle(Resources.getString("output"));
    final OutputImageDialog oi = new OutputImageDialog(stage, this);
    final Scene scene = new Scene(oi.getRoot());
    scene.getStylesheets().add(WindowContent.STYLES);
    scene.getStylesheets().add(ComputerGobanSceneFactory.STYLE);
    stage.setScene(scene);
    stage.show();
  }

  public final void openPrintWindow() {
    final Stage stage = new Stage();
    stage.setTitle(Resources.getString("dialog.print.title"));
    final PrintDialog print = new PrintDialog(stage, this);
    final Scene scene = new Scene(print.getRoot());
    scene.getStylesheets().add(WindowContent.STYLES);
    scene.getStylesheets().add(PrintView.STYLE);
    stage.setScene(scene);
    stage.show();
  }

  /**
   * Reads licenses.txt from the classpath as UTF-8 and shows it in a text area. A missing resource
   * only logs a warning and shows no dialog, and a read error shows whatever was read before it.
   */
  public final void showLicenses() {
    final StringBuilder sb = new StringBuilder();
    InputStream is = this.getClass().getClassLoader().getResourceAsStream("licenses.txt");
    if(is == null) {
      final Logger logger = Logger.getGlobal();
      logger.warning("Cannot get resource: licenses.txt");
      return;
    }
    try(BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));) {
      String line;
      while((line = in.readLine()) != null) {
        sb.append(line).append("\n");
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    final TextArea textArea = new TextArea(sb.toString());
    textArea.setPrefSize(640, 480);
    final Alert alert = new Alert(AlertType.INFORMATION);
    alert.setTitle("Licenses");
    alert.setHeaderText("Licenses");
    alert.getDialogPane().setContent(textArea);
    alert.setResizable(true);
    alert.getDialogPane().setMinSize(200, 200);
    alert.showAndWait();
  }

  /**
   * The alert turns into a warning with an extra message when the update checker reports that this
   * version is not the newest.
   */
  public static void showAbout() {
    final UpdateChecker vc = new UpdateChecker();

    Alert alert = new Alert(AlertType.INFORMATION);
    alert.setTitle(null);
    alert.setHeaderText(Resources.getString("fujiGoban") + " ver. " + UpdateChecker.CURRENT_VERSION);
    if(!vc.isUpToDate()) {
      alert.setAlertType(AlertType.WARNING);
      alert.setContentText(Resources.getString("dialog.notNewVersion"));
    }
    alert.setResizable(true);
    alert.getDialogPane().setMinSize(200, 200);
    alert.showAndWait();
  }

  /**
   * Replaces the game only after any unsaved changes are dealt with. Without the dialog it starts
   * a game at the current size with an AP entry of app name and version, no HA entry and Black to
   * move. It then marks the SGF unmodified and attaches the archiver.
   */
  public final void newBoard(boolean showDialog) {
    if(!this.confirmDiscardChanges()) {
      return;
    }

    if(!showDialog) {
      // use default board size
      try {
        this.getSgf().newGame(this.boardSize.get());
        this.getSgf().addParsedProperty(new PropertyAP(getAppName() + ":" + getVersion()));
        // HA is first set to 0 and then removed, so the new game's info ends up with no HA entry.
        this.getSgf().setGameInfoProperty(new PropertyHA(0));
        this.getSgf().removeGameInfoProperty("HA");
        this.getSgf().setModified(false);
        this.moveHandler.getMediator().setBlackTurn(true);
        this.getArchiver().attach();
      } catch(IllegalPropertyException error) {
        error.printStackTrace();
      }
    } else {
      // With the dialog, the chosen size, players and komi are written. Nothing changes if the
      // dialog is cancelled.
      try {
        NewBoardDialog nbd = new NewBoardDialog();
        final NewBoardController ctrl = nbd.getController();
        final Optional<ButtonType> result = nbd.showAndWait();
        if(result.isPresent() && result.get() == ButtonType.OK) {
          this.getSgf().newGame(ctrl.getBoardSize());
          this.getSgf().addParsedProperty(new PropertyAP(getAppName() + ":" + getVersion()));
          this.getSgf().setGameInfoProperty(new PropertyPB(ctrl.getBlack()));
          this.getSgf().setGameInfoProperty(new PropertyPW(ctrl.getWhite()));
          this.getSgf().setGameInfoProperty(new PropertyKM(ctrl.getKomi()));
          // For more than one handicap stone, the placement comes back as space-separated GTP
          // vertices. HA is set to the number of vertices, so four vertices give HA 4, and White
          // moves next. A three-stone handicap first asks the user about the turn, and the answer
          // sets the rotate flag.
          if(ctrl.getHandicap() > 1) {
            boolean rotate = ctrl.getHandicap() == 3? askFirstTurn() : true;
            String str = HandicapPlacer.getInstance().buildPlacement(ctrl.getBoardSize(), ctrl.getHandicap(), rotate);
            final String[] vertices = str.split(" ");
            this.placeHandicapStones(vertices);
            this.getSgf().setGameInfoProperty(new PropertyHA(vertices.length));
            this.moveHandler.getMediator().setBlackTurn(false);
          } else {
            this.getSgf().setGameInfoProperty(new PropertyHA(0));
            this.getSgf().removeGameInfoProperty("HA");
            this.moveHandler.getMediator().setBlackTurn(true);
          }
          this.getSgf().setModified(false);
          this.getArchiver().attach();
        }
      } catch(IllegalSgfException error) {
        error.printStackTrace();
      }
    }
  }

  /**
   * The AP property is written as the appName resource, a colon and the version resource.
   */
  private static String getAppName() {
    return Resources.getString("appName");
  }

  private static String getVersion() {
    return Resources.getString("version");
  }

  /**
   * Returns false only when a result is present and it is not YES; with no result it returns true.
   */
  private static boolean askFirstTurn() {
    final Alert alert = new Alert(AlertType.CONFIRMATION);
    alert.getButtonTypes().clear();
    alert.getButtonTypes().addAll(ButtonType.YES, ButtonType.NO);
    alert.setHeaderText(Resources.getString("dialog.newBoard.askTurn"));
    alert.setResizable(true);
    alert.getDialogPane().setMinSize(200, 200);

    Optional<ButtonType> result = alert.showAndWait();
    if(result.isPresent() && result.get() != ButtonType.YES) {
      return false;
    }
    return true;
  }

  /**
   * Adds one AB property to the first node of the current game tree and needs at least two
   * vertices. Each GTP vertex is converted using the current boardSize value, so that value must
   * already match the new game's size. A value that fails is reported and left out.
   */
  public final void placeHandicapStones(String[] vertices) {
    if(vertices.length > 1) {
      final PropertyAB ab = new PropertyAB();
      for(String v: vertices) {
        Vertex vx = Vertex.parse(v);
        Vertex.Point vp = vx.toPoint(boardSize.get());
        Point p = Point.of(vp.x, vp.y);
        try {
          ab.addValue(PropValuePoint.of(p).getValue());
        } catch(IllegalPropValueException error) {
          error.printStackTrace();
          Goban.showWarning(error);
        }
      }
      if(this.getSgf().getCurrentGameTreeParent() != null) {
        Node node = this.getSgf().getCurrentGameTreeParent().getFirstNode();
        this.getSgf().addProperty(node, ab);
        // Placing the stones is part of setting up the game, so the SGF is marked unmodified
        // again.
        this.getSgf().setModified(false);
      }
    }
  }

  /**
   * @return mediator
   */
  public final ClickHandlerController getClickMediator() {
    return this.moveHandler.getMediator();
  }

  /**
   * The archiver is created on first use over the model's SGF and kept from then on.
   */
  private Archiver getArchiver() {
    if(this.archiver == null) {
      this.archiver = new ArchiverDiffImpl(this.model.getSgf());
    }
    return this.archiver;
  }

  public void handleMove(Point from, Point to) {
    this.moveHandler.handleMove(from, to);
  }

  /**
   * Decides whether a click at p should create a new node after node. A null node always counts as
   * a first move, and only the plain move handler may add moves. Neither the node itself nor a
   * following node may already hold a move at p. When node is the tree's last node the following
   * nodes are its variations, otherwise just its next node.
   */
  public final boolean isValidMove(Node node, Point p) {
    // Allow first move
    if(node == null) {
      return true;
    }

    // Clickhandler is other instance
    if(!(this.moveHandler.getHandler() instanceof net.calvavio.clickhandler.MoveHandler)) {
      return false;
    }

    // Point has already stone
    if(hasStoneAt(node, p)) {
      return false;
    }

    // GameTree does not exist
    final GameTree tree = node.getGameTree();
    if(tree == null) {
      return true;
    }

    // Check next point
    List<Node> nextNodes = new ArrayList<>();
    if(node != tree.getLastNode()) {
      nextNodes.add(node.getNextNode());
    } else {
      nextNodes.addAll(node.getVariations());
    }

    for(Node next: nextNodes) {
      // A following node already has a stone at this point
      if(next != null && hasStoneAt(next, p)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Looks only at the node's own B move, or at its W move when there is no B, and not at the board
   * position. It is true when that move's point equals p.
   */
  private static boolean hasStoneAt(Node node, Point p) {
    Property<?> pb = node.getPropertyByClass(PropertyB.class);
    Property<?> pw = node.getPropertyByClass(PropertyW.class);
    Point xy = null;
    if(pb != null) {
      xy = ((PropertyB)pb).getPoint();
    } else if(pw != null) {
      xy = ((PropertyW)pw).getPoint();
    }
    if(xy != null && xy.equals(p)) {
      return true;
    }
    return false;
  }

  /**
   * Navigate in GameTree to find a stone at the specified point.
   *
   * @param node Current node
   * @param p The point to find
   * @return The new current node, or the original node if the stone was not found.
   */
  public final Node navigateToPoint(Node node, Point p) {
    // Looks one step ahead only: the next node, or each variation at the end of the tree. The
    // first node found whose move is at p becomes the SGF's current node.
    if(hasStoneAt(node, p)) {
      return node;
    }

    final GameTree tree = node.getGameTree();
    if(tree == null) {
      return node;
    }

    Node nextNode;
    if(node != tree.getLastNode()) {
      nextNode = node.getNextNode();
      if(hasStoneAt(nextNode, p)) {
        this.model.getSgf().setCurrentNode(nextNode);
        return nextNode;
      }
    } else {
      // Check variations
      if(node.hasVariations()) {
        for(Node next: node.getVariations()) {
          nextNode = next;
          if(hasStoneAt(nextNode, p)) {
            this.model.getSgf().setCurrentNode(nextNode);
            return nextNode;
          }
        }
      }
    }

    return node;
  }

  public GobanDrawerSet getPanel() {
    return this.boardPanel;
  }
  /**
   * This is called once from the constructor and its result is kept as the board panel.
   */
  protected abstract GobanDrawerSet createPanel();

  public String getCoordinatesBackgroundHex() {
    // The coordinates background colour from Settings is converted to a hex string.
    return Settings.toHex(Settings.getCoordinatesBackgroundColor());
  }

  public Color getCoordinatesColor() {
    return Settings.getCoordinatesColor();
  }

  /**
   * Rebuilds the window title when the PB or PW game-info entry changes, since a generated file
   * name comes from the game's info.
   */
  final class TitleRefresher implements PropertyChangeListener {
    private AbstractGobanController controller;

    private TitleRefresher() {
      super();
      this.controller = AbstractGobanController.this;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
      if(evt == null) {
        return;
      }
      String propName = evt.getPropertyName();
      if("PB".equals(propName) || "PW".equals(propName)) {
        this.controller.updateTitle();
      }
    }
  }

  /**
   * Receives the model's events, keeping the last move number and capture counts between events so
   * that sounds play only when play has advanced by one step.
   */
  final class ModelObserver extends BoardListenerAdapter {
    private int lastMoveNumber;
    private int lastDeadBlack;
    private int lastDeadWhite;
    private AbstractGobanController controller;

    private ModelObserver() {
      super();
      this.controller = AbstractGobanController.this;
    }

    @Override
    public final void beforeOpenNewData() {
      // The counters start again at zero for new data, so the first move of the new game counts as
      // an advance by one.
      this.lastMoveNumber = 0;
      this.lastDeadBlack = 0;
      this.lastDeadWhite = 0;
      this.controller.resetGame();
    }

    @Override
    public final void onBoardSizeChanged(int oldBoardSize, int newBoardSize) {
      // Setting the property runs the boardSize listener from the constructor, which resizes the
      // context and coordinates; JavaFX fires no change if the value is already the same.
      this.controller.boardSize.set(newBoardSize);
    }

    @Override
    public final void onParseFinished() {
      this.controller.updateTitle();
    }

    @Override
    public final void onGobanModelEventChanged(GobanModelEvent gme) {
      // Events without a board state are dropped here, so they are never stored as lastEvent or
      // passed to the registered listeners.
      if(gme == null || gme.getGobanState() == null) {
        return;
      }
      this.controller.lastEvent = gme;
      for(Iterator<GobanModelEventListener> itr = this.controller.modelListeners.iterator(); itr.hasNext();) {
        GobanModelEventListener listener = itr.next();
        if(listener != null) {
          listener.onGobanModelEventChanged(gme);
        }
      }
      this.onMoveNumberAdvanced(gme);
    }

    /**
     * When sound is off, or while reviewing or pondering, this returns before the stored counters
     * are updated, so the first event afterwards is compared with the last position handled with
     * sound on. For example, stored 41 and event 42 plays a sound, while a jump to 50 plays none
     * and stores 50.
     */
    private synchronized void onMoveNumberAdvanced(GobanModelEvent gme) {
      if(!ViewSettings.getInstance().soundPlayingProperty().get()) {
        return;
      }

      if(this.controller.getReviewing().get() || this.controller.getPondering().get()) {
        return;
      }

      final Node node = gme.getNode();
      final int num = gme.getGobanState().getMoveNumber();

      // Play sounds only when the move number advances by one
      if(num == this.lastMoveNumber + 1) {
        // the first move property of the node
        Point pt = null;
        // The node is iterated as its list of properties, and only its first move property is
        // used.
        for(Property<?> p: node) {
          if(p instanceof AbstractPropertyMove) {
            pt = ((AbstractPropertyMove)p).getPoint();
            break;
          }
        }

        // no sound for nodes without a move or with a pass
        if(pt != null && !GobanState.isPassMove(this.controller.getBoardSizeValue(), pt)) {
          try {
            this.controller.soundPlayer.playMove();

            final GobanState gs = gme.getGobanState();
            this.playCaptureSound(gs);
          } catch(IllegalStateException error) {
            error.printStackTrace();
          }
        }
      }
      // The number and capture counts are stored even when no sound played, so the next step
      // compares against the position shown now.
      this.lastMoveNumber = num;
      this.lastDeadBlack = gme.getGobanState().getDeadBlack();
      this.lastDeadWhite = gme.getGobanState().getDeadWhite();
    }

    // 石を取る音: plays the capture sound when the captured stone count rises
    private void playCaptureSound(GobanState gobanState) {
      // The capture sound is silent while the engine is thinking; otherwise it plays when either
      // colour's captured count is higher than the stored one, for example white captures rising
      // from 3 to 4.
      if(!this.controller.getThinking().get()
          && (this.lastDeadBlack < gobanState.getDeadBlack()
          || this.lastDeadWhite < gobanState.getDeadWhite())) {
        this.controller.soundPlayer.playCapture();
      }
      this.lastDeadBlack = gobanState.getDeadBlack();
      this.lastDeadWhite = gobanState.getDeadWhite();
    }

  }

  /**
   * Owns the click-handler mediator and routes each board click to the active handler. It also
   * keeps a single saved handler so that counting can take over clicks and give them back
   * afterwards.
   */
  final class MoveHandler {
    private final ClickHandlerController mediator;
    private ClickHandler handler;
    private AbstractGobanController owner;

    public MoveHandler(final GobanModel model) {
      super();
      this.owner = AbstractGobanController.this;
      this.mediator = new ClickHandlerController(model);
    }

    /**
     * There is only one slot, so a second call before restoreHandler replaces the first saved
     * handler.
     */
    public final void saveHandler() {
      // Saves the handler that is active now, for restoreHandler to restore later.
      this.handler = this.mediator.getClickHandler();
    }

    public final void restoreHandler() {
      this.setHandler(this.handler);
    }

    public final ClickHandler getHandler() {
      return this.mediator.getClickHandler();
    }

    public final void setHandler(ClickHandler ch) {
      this.mediator.setClickHandler(ch);
    }

    public final ClickHandlerController getMediator() {
      return this.mediator;
    }

    /**
     * A click takes one of three paths. In counting, the toggle changes the current node. A valid
     * move gets a new node to play on, while an occupied point under the move handler moves to the
     * node that already holds that stone. Any other handler acts on the current node without
     * creating a node.
     */
    public final void handleMove(Point from, Point to) {
      Node targetNode = this.owner.getSgf().getCurrentNode();
      final Node currentNode = targetNode;
      Node createdNode = null;

      // StateToggleHandler は既存ノードを使う
      if(this.mediator.getClickHandler() instanceof StateToggleHandler) {
        // StateToggleHandlerの場合、新しいノードは不要
        try {
          final Sgf sgf = this.owner.getSgf();
          applyStateToggle(sgf, targetNode, from, to);
        } catch(Exception error) {
          error.printStackTrace();
        }
      } else {
        // 着手可能な場合は新しいノードを生成して処理する
        if(this.owner.isValidMove(currentNode, from)) {
          // The mediator's variation flag decides whether the new node continues the line or
          // starts a variation.
          targetNode = this.owner.getSgf().addNewNode(this.mediator.isAddVariation());
          createdNode = targetNode;
        } else if(this.mediator.getClickHandler() instanceof net.calvavio.clickhandler.MoveHandler) {
          // 石があるポイントへの着手 -> 既存のノードに移動
          this.owner.navigateToPoint(currentNode, from);
          return;
        }
        playMove(from, to, targetNode, createdNode);
      }
    }

    /**
     * If the handler throws an SgfException, a node created for this click is removed again so
     * that no empty node is left behind; an existing node is left as it is.
     */
    private void playMove(Point from, Point to, Node targetNode, Node createdNode) {
      try {
        this.mediator.getClickHandler().apply(this.owner.getSgf(), targetNode, from, to);
      } catch(final SgfException error) {
        if(createdNode != null) {
          this.owner.getSgf().removeNode(createdNode);
        }
        error.printStackTrace();
      }
    }

    /**
     * Follows the same sequence as setCounting: the toggle changes the node, its resulting event
     * is fired to redraw the board, and the new territory counts go to the subclass hook.
     */
    private void applyStateToggle(final Sgf sgf, final Node targetNode, final Point from, final Point to) {
      final StateToggleHandler che = (StateToggleHandler)this.mediator.getClickHandler();
      che.apply(sgf, targetNode, from, to);
      final GobanModelEvent gme = che.getModelEvent();
      this.owner.model.fireEvent(gme);
      this.owner.onTerritoryCounted(che.getBoard().getTerritoryCounter());
    }
  }
}
