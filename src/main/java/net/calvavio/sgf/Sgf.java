/*
 * Holds an SGF document as a Collection of GameTrees and carries out edits to it, telling
 * registered SgfListeners about most changes. A private SgfCursor stores an SgfTreePath into the
 * collection. From that path it resolves the current node, the root property node (the first node
 * of the cursor's game tree) and the game-info node, and it fires node and game events when the
 * path moves. Loading by newGame, by loadCollection or by the Collection constructor follows one
 * order: fire beforeOpenNewData, swap in the data, let ensureRootProperties rebuild the cursor and
 * fill any missing FF, GM, SZ and ST, then fire parseFinished. Parsing hands the work, with
 * callbacks, to an SgfParser. A concurrent map caches the game-info properties, plus TM, found on
 * the path from the root to the current node; refreshGameInfo rebuilds it, and the getters for
 * handicap and komi read from it.
 */
package net.calvavio.sgf;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.exception.IllegalOperationException;
import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.sgf.exception.UnsupportedHandicapException;
import net.calvavio.sgf.property.DefaultPropertyFactory;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAB;
import net.calvavio.sgf.property.PropertyCA;
import net.calvavio.sgf.property.PropertyDT;
import net.calvavio.sgf.property.PropertyEvent;
import net.calvavio.sgf.property.PropertyFF;
import net.calvavio.sgf.property.PropertyGM;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyMarker;
import net.calvavio.sgf.property.PropertyST;
import net.calvavio.sgf.property.PropertySZ;
import net.calvavio.sgf.property.PropertyTag;
import net.calvavio.sgf.property.PropertyType;
import net.calvavio.sgf.property.value.GameType;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.util.TextFileWriter;

/**
 * An editable model for Smart Game Format (SGF) data.
 *
 * This class is implemented as a composite of {@link Collection}.
 */
public class Sgf implements java.io.Serializable {

  private static final long serialVersionUID = 20170428L;
  /**
   * Shared with SgfCursor and DefaultExceptionHandler, which log through it as well.
   */
  private static final Logger logger = Logger.getLogger(Sgf.class.getName());

  /**
   * Kept as text because PropertyKM is built from text in newGame and appendNewGame.
   */
  public static final String DEFAULT_KOMI = "6.5";
  public static final int FF_VERSION = 4;
  public static final int DEFAULT_BOARD_SIZE = 19;

  /**
   * The whole document. Loading replaces this reference, while clearTree empties its children in
   * place.
   */
  private Collection collection;

  /**
   * Game-info cache keyed by property ident. It is transient, so it is null after deserialization;
   * getProperties creates it on first use.
   */
  private transient Map<String, Property<?>> properties;

  /**
   * The file that writeToFile writes to. newGame, parseString and loadCollection set it to null.
   */
  private transient File file;

  /**
   * Unsaved-edit flag. Most mutators set it to true; newGame and ensureRootProperties restore or
   * reset it after their own internal property additions.
   */
  private transient boolean modified;

  /**
   * Created lazily by getListeners, so a deserialized Sgf starts with no listeners.
   */
  private transient Set<SgfListener> listeners;

  /**
   * Receives recoverable errors, which most methods report here instead of throwing. readObject
   * recreates the default handler because the field is transient.
   */
  private transient ErrorLogger exceptionHandler;

  /**
   * When null, getParser installs a DefaultSgfParserFactory on first use.
   */
  private transient SgfParserFactory parserFactory;

  /**
   * Serialized with the collection, so the position survives serialization. ensureRootProperties
   * and clearTree replace it with a fresh cursor.
   */
  private SgfCursor cursor;

  /**
   * Constructs a new Sgf with a empty GameTree.
   */
  public Sgf() {
    this(DEFAULT_BOARD_SIZE);
  }

  /**
   * Constructs a new Sgf with a empty GameTree and specified board size.
   * @param boardSize the board size
   */
  public Sgf(int boardSize) {
    // The collection, cursor and handler must exist before newGame, because newGame fires events
    // and ensureRootProperties reads through the cursor.
    collection = new Collection();
    cursor = new SgfCursor();
    exceptionHandler = new DefaultExceptionHandler();
    try {
      newGame(boardSize);
    } catch (IllegalSgfException ex) {
      // A failure is only reported at info level, and the object is still constructed.
      exceptionHandler.info(ex);
    }
  }

  /**
   * Constructs an Sgf with a given Collection.
   *
   * @param col the Collection to manage
   * @throws IllegalSgfException the given col is not legal format
   */
  private Sgf(Collection col) throws IllegalSgfException {
    // A placeholder collection and cursor are set up first. If validate throws, the empty
    // placeholder is what remains, although beforeOpenNewData has already been fired.
    collection = new Collection();
    cursor = new SgfCursor();
    exceptionHandler = new DefaultExceptionHandler();
    fireBeforeOpenNewData();
    col.validate();
    collection = col;
    ensureRootProperties();
    // Marked modified because the data did not come from a file.
    modified = true;
    fireParseFinished();
  }

  /**
   * Constructs an Sgf with a specified SGF text.
   *
   * <p>This parses a given String and creates Collection.
   *
   * @param str SGF text
   * @throws IllegalArgumentException the given String is null or empty.
   */
  private Sgf(String str) {
    super();
    collection = new Collection();
    cursor = new SgfCursor();
    exceptionHandler = new DefaultExceptionHandler();
    if (str == null || str.isEmpty()) {
      throw new IllegalArgumentException("str is null or empty.");
    }
    // The callback sets modified to true once the parser runs it, so text parsed at construction
    // counts as unsaved.
    parseString(str, () -> modified = true);
  }

  /**
   * Constructs an Sgf with data from a file.
   *
   * @param file source file
   * @throws IOException the file cannot be read.
   */
  private Sgf(File file) throws IOException {
    collection = new Collection();
    cursor = new SgfCursor();
    exceptionHandler = new DefaultExceptionHandler();
    // Passes null as the charset, which openFileWithCallback replaces with the platform default;
    // the file's own magic word is honoured.
    openFile(file, null, true);
  }

  /**
   * Constructs an Sgf with data from a file.
   *
   * @param file source file
   * @param charset charset of the file
   * @throws IOException the file cannot be read.
   */
  private Sgf(File file, Charset charset) throws IOException {
    collection = new Collection();
    cursor = new SgfCursor();
    exceptionHandler = new DefaultExceptionHandler();
    openFile(file, charset, true);
  }

  /**
   * Opens and parses a file.
   *
   * @param file source file
   * @param charset charset of the file
   * @param useMagicWord true to use a magic word specified in the file
   * @throws IOException the file cannot be read
   */
  public final void openFile(File file, Charset charset, boolean useMagicWord)
      throws IOException {
    // Delegates with a null callback, so only the focusRootNode step that openFileWithCallback
    // adds does any work after parsing.
    final Runnable callback = null;
    openFileWithCallback(file, charset, useMagicWord, callback);
  }

  private void openFileWithCallback(File file, Charset charset, boolean useMagicWord,
      Runnable callback) throws IOException {
    if (file == null) {
      throw new IOException("file is null.");
    }
    if (charset == null) {
      // A null charset falls back to the platform default, for example when the caller has no
      // charset in mind.
      charset = Charset.defaultCharset();
    }
    fireBeforeOpenNewData();
    // The file is recorded before parsing starts, so later writes go back to the same file.
    this.file = file;

    List<Runnable> callbacks;
    callbacks = new ArrayList<>();
    callbacks.add(callback);
    // Appended after the caller's callback, so the cursor lands on the root node of the first game
    // once parsing ends.
    callbacks.add(this::focusRootNode);
    getParser().parseFile(file, charset, useMagicWord, callbacks);
  }

  /**
   * Clear the current tree and start new game.
   *
   * <p>This method replaces the current Collection with a new one holding an empty GameTree.
   *
   * @param boardSize size of new game
   * @throws IllegalPropertyException failed to create root property
   */
  public final void newGame(int boardSize) throws IllegalPropertyException {
    // Listeners are told before the swap. The file is cleared so that a new game is not written
    // over the old file.
    fireBeforeOpenNewData();

    GameTree gt = createGameTree(boardSize);
    collection = new Collection();
    collection.addChild(gt);
    file = null;
    ensureRootProperties();
    modified = false;
    fireParseFinished();

    // default properties
    setGameInfo(new PropertyKM(DEFAULT_KOMI), true);
    setGameInfo(new PropertyDT(formatToday()), true);
    // setGameInfo marks the Sgf modified when it adds KM and DT, so the flag is reset here; a
    // fresh game therefore starts unmodified.
    modified = false;
  }

  /**
   * Builds a single-node tree whose node carries the root properties. The width taken from
   * PropertySZ is passed on as the size for the root SZ.
   */
  private GameTree createGameTree(int boardSize) throws IllegalPropertyException {
    PropertySZ sz = new PropertySZ(boardSize);
    Node node = new Node();
    for (Property<?> p : createRootProperties(sz.getWidth())) {
      node.addProperty(p);
    }
    GameTree gt = new GameTree();
    gt.addNode(node);
    return gt;
  }

  /**
   * A constructor failure is logged as a warning and stops the list at that point, while earlier
   * entries are kept. For example, if PropertyST(0) failed, CA, FF and GM remain and SZ is
   * missing, and ensureRootProperties later supplies SZ as 19.
   */
  private List<Property<? extends PropValue>> createRootProperties(int boardSize) {
    List<Property<? extends PropValue>> properties = new ArrayList<>();
    try {
      properties.add(new PropertyCA(Charset.defaultCharset().name()));
      properties.add(new PropertyFF(FF_VERSION));
      properties.add(new PropertyGM(GameType.Go.getValue()));
      properties.add(new PropertyST(0));
      properties.add(new PropertySZ(boardSize));
    } catch (IllegalPropertyException e) {
      exceptionHandler.warning(e);
    }
    return properties;
  }

  private static String formatToday() {
    // Locale.US keeps the digits ASCII whatever the default locale is. A new formatter is made on
    // each call because SimpleDateFormat is not thread-safe.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    Date date = new Date();
    return format.format(date);
  }

  private static String getDefaultKomi() {
    return DEFAULT_KOMI;
  }

  /**
   * Resets the cursor to a fresh SgfTreePath(0, 0) and empties the game-info cache before checking
   * the root node that the new cursor resolves. Missing FF, GM, SZ and ST are added as "4",
   * GameType.Go, "19" and the current ST value (0 when absent). Each addition goes through
   * setRootProperty and addProperty, which set modified. The saved flag is therefore restored
   * afterwards, so filling in defaults never marks the data dirty.
   */
  final void ensureRootProperties() {
    boolean wasModified = modified;
    cursor = new SgfCursor();
    getProperties().clear();
    if (getRootProperty("FF") == null) {
      setRootProperty("FF", Integer.toString(getFfVersion()));
    }
    if (getRootProperty("GM") == null) {
      setRootProperty("GM", GameType.Go.toString());
    }
    if (getRootProperty("SZ") == null) {
      setRootProperty("SZ", Integer.toString(DEFAULT_BOARD_SIZE));
    }
    if (getRootProperty("ST") == null) {
      setRootProperty("ST", Integer.toString(getVariationStyle()));
    }
    modified = wasModified;
    fireSgfInitialized();
    fireGameChanged();
    GameTree gt = collection.getChild(0);
    // getChild(0) can yield null for an empty collection; in that case no structure event is fired
    // and the focus is not moved.
    if (gt != null) {
      fireTreeStructureChanged(gt.getFirstNode());
      focusRootNode();
    }
  }

  /**
   * Removes all trees.
   */
  public final void clearTree() {
    // Fires no events and leaves modified unchanged. Listeners are not told that the games are
    // gone.
    collection.getChildren().clear();
    cursor = new SgfCursor();
    getProperties().clear();
  }

  public void focusRootNode() {
    // Does nothing when there is no game or the first game has no node.
    if (!collection.isEmpty()) {
      GameTree gt = collection.getChild(0);
      if (gt != null && gt.getFirstNode() != null) {
        setCurrentNode(gt.getFirstNode());
      }
    }
  }

  /**
   * Parses an SGF text and changes the tree.
   *
   * <p>This method executes refreshGameInfo() as the callback.
   *
   * @param str text to parse
   */
  public final void parseString(String str) {
    // Refreshing the game info after the parse fills the cache from the newly parsed game.
    parseString(str, this::refreshGameInfo);
  }

  /**
   * Parses an SGF text and passes the given callback to the parser.
   * @param str SGF data
   * @param callback the runnable to be called after finished
   */
  public final void parseString(String str, Runnable callback) {
    // Null or empty text is reported at info level, and the method returns before any event is
    // fired or the tree is touched.
    if (str == null) {
      exceptionHandler.info(new IllegalArgumentException("paste null string"));
      return;
    }
    if (str.isEmpty()) {
      exceptionHandler.info(new IllegalArgumentException("paste empty string"));
      return;
    }
    // Parsed text no longer belongs to the previously opened file.
    file = null;
    fireBeforeOpenNewData();
    getParser().parse(str, callback);
  }

  /**
   * Sets a {@code SgfParserFactory}.
   * @param parserFactory the factory to set
   */
  public final void setParserFactory(SgfParserFactory parserFactory) {
    this.parserFactory = parserFactory;
  }

  private SgfParser getParser() {
    if (parserFactory == null) {
      parserFactory = new DefaultSgfParserFactory();
    }
    // A new parser is created on every call, bound to this Sgf, so no parser state carries over
    // between parses.
    return parserFactory.createParser(this);
  }

  /**
   * The setters below change the property first and then fire a property event for the node. None
   * of them touches modified. If setValueFromText throws, no event is fired.
   */
  public final <E extends PropValue> Property<E> setPropertyFromText(Node node, 
      Property<E> property, String text) throws IllegalPropValueException {
    property.setValueFromText(text);
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    return property;
  }

  private <E extends PropValue> Property<E> setPropertyFromValueQuietly(Node node, Property<E> property,
      E value) {
    // The property is updated through its quiet setter, but listeners of this Sgf are still
    // notified.
    property.setValueQuietly(value);
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    return property;
  }

  public final <E extends PropValue> Property<E> setPropertyValue(Node node, Property<E> property,
      E value) {
    property.setValue(value);
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    return property;
  }

  public final <E extends PropValue> Property<E> resetProperty(Node node, Property<E> property) {
    property.resetValue();
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    return property;
  }

  /**
   * Removes one value of a property. A property left with no value is removed from the node.
   */
  public final <E extends PropValue> boolean removePropertyValue(Node node, Property<E> property, E value) {
    // Returns false with no event when the value is not present. The event is fired even when the
    // now-empty property has just been removed from the node.
    if (!property.removeValue(value)) {
      return false;
    }
    if (property.isEmpty()) {
      node.removeProperty(property.getIdent());
    }
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    modified = true;
    return true;
  }

  public final boolean addPropertyToCurrentNode(Property<?> property) {
    // When the cursor resolves no node, addProperty reports the null node and returns false.
    return addProperty(cursor.getCurrentNode(), property);
  }

  public final boolean addProperty(Node node, Property<?> property) {
    if (property == null) {
      exceptionHandler.info(new IllegalArgumentException("addProperty: property is null."));
      return false;
    }
    if (node == null) {
      exceptionHandler.info(new IllegalArgumentException("addProperty: node is null."));
      return false;
    }
    // Emptiness is checked before adding. A node that gains its first property, such as one made
    // by addNewNode, is therefore announced as a structure change and becomes current.
    boolean isEmpty = node.isEmpty();
    node.addProperty(property);
    if (isEmpty) {
      fireTreeStructureChanged(node);
      setCurrentNode(node);
    }
    fireSgfPropertyChanged(new PropertyEvent(node, property));
    modified = true;
    return true;
  }

  public final boolean removePropertyFromCurrentNode(String ident) {
    return removeProperty(cursor.getCurrentNode(), ident);
  }

  public final boolean removeProperty(Node node, String ident) {
    if (ident == null) {
      exceptionHandler.info(new IllegalArgumentException("removeProperty: ident is null."));
      return false;
    }
    if (node == null) {
      exceptionHandler.info(new IllegalArgumentException("removeProperty: node is null."));
      return false;
    }
    // An absent ident is reported at info level and returns false. The event carries the removed
    // property object.
    Property<?> p = node.getProperty(ident);
    if (p == null) {
      exceptionHandler.info(
          new IllegalArgumentException("removeProperty: no such property - " + ident));
      return false;
    }
    node.removeProperty(ident);
    fireSgfPropertyChanged(new PropertyEvent(node, p));
    modified = true;
    return true;
  }

  public final Node addNewNode(boolean makeVariation) {
    // Adds a blank Node relative to the current node.
    return addNodeToCurrent(new Node(), makeVariation);
  }

  public final Node addNodeToCurrent(Node node, boolean makeVariation) {
    return insertNode(cursor.getCurrentNode(), node, makeVariation);
  }

  public final Node insertNode(Node target, Node node, boolean makeVariation) {
    // makeVariation true selects MAKE_VARIATION and false selects INSERT. Afterwards listeners get
    // a structure event for the new node, and the cursor moves onto it.
    AddNodeStrategy ins = selectAddStrategy(makeVariation);
    ins.apply(target, node);
    modified = true;
    fireTreeStructureChanged(node);
    setCurrentNode(node);
    return node;
  }

  private static AddNodeStrategy selectAddStrategy(boolean makeVariation) {
    AddNodeStrategy strategy;
    if (makeVariation) {
      strategy = AddNodeStrategy.MAKE_VARIATION;
    } else {
      strategy = AddNodeStrategy.INSERT;
    }
    return strategy;
  }

  /**
   * Refuses three cases: a node with no tree, the first node of a top-level tree (the root
   * property node), and the only node of a tree that still has subtrees.
   */
  public final boolean removeNode(Node node) {
    GameTree parent = node.getGameTree();
    if (parent == null) {
      exceptionHandler.warning(new IllegalOperationException("This node's parent is null."));
      return false;
    }
    if (parent.isTopLevel() && node == parent.getFirstNode()) {
      exceptionHandler.warning(new IllegalOperationException("Cannot remove the root property node."));
      return false;
    }
    if (parent.getChildren().size() > 0 && parent.getNodeCount() == 1) {
      exceptionHandler.warning(new IllegalOperationException(
          "Cannot remove this node. Remove the subtrees first."));
      return false;
    }

    // Decide a node to focus after the removal.
    Node focus = null;
    // The focus is the next node in the same sequence, otherwise the previous one, otherwise the
    // last node of the enclosing GameTree. For a sequence [a, b, c], removing b focuses c and
    // removing c focuses b. If the only node of a variation is removed, the focus goes to the
    // parent's last node.
    GameTree tree = node.getGameTree();
    if (tree != null) {
      int c = tree.indexOfNode(node);
      List<Node> seq = tree.getNodes();
      int size = seq.size();
      if (c < size - 1) {
        focus = seq.get(c + 1);
      } else if (c > 0) {
        focus = seq.get(c - 1);
      } else if (tree.getContainer() instanceof GameTree) {
        GameTree container = (GameTree) tree.getContainer();
        focus = container.getLastNode();
      }
    }

    if (focus != null) {
      parent.removeNode(node);
      // An emptied variation tree is dissolved: its children move to the grandparent and it is
      // removed. If the grandparent is left with one child, that child is merged into it, turning
      // a single remaining branch into a plain sequence.
      if (parent.getNodeCount() == 0 && !parent.isTopLevel()) {
        GameTree grandParent = (GameTree) parent.getContainer();
        if (grandParent != null) {
          for (GameTree child : parent.getChildren()) {
            grandParent.addChild(child);
          }
          grandParent.removeChild(parent);
          if (grandParent.getChildren().size() == 1) {
            GameTree tree2 = grandParent.getChildren().get(0);
            tree2.mergeIntoParent();
          }
        }
      }
      // The event carries the removed node, while the cursor moves to the chosen focus.
      fireTreeStructureChanged(node);
      setCurrentNode(focus);
      modified = true;
      return true;
    } else {
      exceptionHandler.warning(new IllegalOperationException("Cannot remove the last node."));
      return false;
    }
  }

  /**
   * A variation is detached into its parent tree. A top-level game is removed from the collection,
   * except that the last remaining game is refused.
   */
  private boolean removeGameTree(GameTree gameTree) {
    GameTreeList parent = gameTree.getContainer();
    if (parent == null) {
      exceptionHandler.warning(new IllegalOperationException("This GameTree's parent is null."));
      return false;
    }
    Node focus;
    if (!gameTree.isTopLevel()) {
      focus = detachGameTree(gameTree, parent);
    } else {
      int size = parent.getChildren().size();
      if (size == 1) {
        exceptionHandler.warning(new IllegalOperationException("Cannot remove the last game."));
        return false;
      }
      focus = detachGameTreeAt(gameTree, parent, size);
    }
    fireTreeStructureChanged(focus);
    setCurrentNode(focus);
    modified = true;
    return true;
  }

  private static Node detachGameTree(GameTree gameTree, GameTreeList parent) {
    GameTree p = (GameTree) parent;
    // The focus is the parent's last node, taken before removal. A lone remaining sibling
    // variation is then merged into the parent.
    Node focus = p.getLastNode();
    p.removeChild(gameTree);
    if (p.getChildren().size() == 1) {
      GameTree tree2 = p.getChild(0);
      assert (tree2 != null);
      tree2.mergeIntoParent();
    }
    return focus;
  }

  private static Node detachGameTreeAt(GameTree gameTree, GameTreeList parent, int size) {
    int index = parent.indexOfChild(gameTree);
    parent.removeChild(gameTree);
    // After removal, size - 1 games remain, with indices 0 to size - 2. With three games, removing
    // index 0 selects 0 (the former second game), removing index 1 selects 1 (the game that
    // followed), and removing index 2 selects min(2, 1) = 1 (the new last game).
    int nextGameIndex = index > 0 ? Math.min(index, size - 2) : 0;
    return parent.getChild(nextGameIndex).getFirstNode();
  }

  /**
   * The new game is appended at the end, and the cursor is moved to its root before KM and DT are
   * added. This makes setGameInfo resolve the new game's info node, not the old one.
   */
  private GameTree appendNewGame(int boardSize) throws IllegalPropertyException {
    GameTree gt = createGameTree(boardSize);
    collection.addChild(gt);
    getProperties().clear();
    fireGameChanged();
    fireTreeStructureChanged(gt.getFirstNode());
    setCurrentNode(gt.getFirstNode());
    // default properties
    setGameInfo(new PropertyKM(DEFAULT_KOMI), true);
    setGameInfo(new PropertyDT(formatToday()), true);
    modified = true;
    return gt;
  }

  /**
   * Picks a neighbour by the same rule removeNode uses for its focus. Returns null when the node
   * has no tree and no neighbour or enclosing GameTree exists.
   */
  private static Node getNextSibling(Node node) {
    GameTree parent = node.getGameTree();
    if (parent == null) {
      return null;
    }
    final int index = parent.indexOfNode(node);
    final List<Node> seq = parent.getNodes();
    final int size = seq.size();
    if (index < size - 1) {
      return seq.get(index + 1);
    } else if (index > 0) {
      return seq.get(index - 1);
    }
    if (parent.getContainer() instanceof GameTree) {
      GameTree container = (GameTree) parent.getContainer();
      return container.getLastNode();
    } else {
      return null;
    }
  }

  private void writeToFile() throws IOException {
    // Writes in the charset named by the root CA property, or in the platform default when there
    // is none.
    TextFileWriter writer = new TextFileWriter(file, getCharset());
    writer.write(collection.toString());
  }

  public final Collection getCollection() {
    return collection;
  }

  private void setCollection(Collection col) {
    loadCollection(col, true);
  }

  /**
   * When validation is requested and fails, the failure is logged as a warning and false is
   * returned. Validation happens before beforeOpenNewData here, so no event fires and the current
   * data stays in place.
   */
  public final boolean loadCollection(Collection col, boolean doValidation) {
    try {
      if (doValidation) {
        col.validate();
      }
      fireBeforeOpenNewData();
      collection = col;
      ensureRootProperties();
      // ensureRootProperties empties the game-info cache; fill it from the loaded game, as a parse does.
      refreshGameInfo();
      file = null;
      modified = true;
      fireParseFinished();
      return true;
    } catch (IllegalSgfException e) {
      exceptionHandler.warning(e);
    }
    return false;
  }

  private static int getFfVersion() {
    return FF_VERSION;
  }

  public final ErrorLogger getExceptionHandler() {
    return exceptionHandler;
  }

  public final void setExceptionHandler(ErrorLogger handler) {
    this.exceptionHandler = handler;
  }

  /**
   * Default deserialization leaves every transient field empty. Only the handler is rebuilt here;
   * the listeners, the cache and the parser factory are recreated lazily by their getters, file
   * stays null and modified stays false.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    exceptionHandler = new DefaultExceptionHandler();
  }

  private Set<SgfListener> getListeners() {
    if (listeners == null) {
      // The iterators of a copy-on-write set do not throw ConcurrentModificationException. A
      // listener may therefore add or remove listeners while an event is being fired. Listeners
      // are called in the order they were added, so the board model, added first, has taken the
      // new board size before the views rebuild.
      listeners = new CopyOnWriteArraySet<SgfListener>();
    }
    return listeners;
  }

  public final Charset getCharset() {
    PropertyCA ca = null;
    // Only a PropertyCA is used. Any other object under CA, or none at all, gives the platform
    // default.
    if (getRootProperty("CA") instanceof PropertyCA) {
      ca = (PropertyCA) getRootProperty("CA");
    }
    if (ca != null) {
      return ca.getCharset();
    } else {
      return Charset.defaultCharset();
    }
  }

  public final void setCharset(Charset charset) {
    // A null charset throws NullPointerException at name().
    setRootProperty("CA", charset.name());
    modified = true;
  }

  public final boolean setCharsetByName(String name) {
    try {
      // Charset.forName throws for an illegal, unsupported or null name. Each failure is caught,
      // reported as a warning, and returns false.
      Charset c = Charset.forName(name);
      setCharset(c);
      return true;
    } catch (Exception e) {
      String msg = "charset " + name + " is not available.";
      exceptionHandler.warning(new IllegalArgumentException(msg));
      return false;
    }
  }

  public final File getFile() {
    return file;
  }

  public final void setFile(File file) {
    this.file = file;
  }

  public final Node getCurrentNode() {
    return cursor.getCurrentNode();
  }

  public final boolean setCurrentNode(Node node) {
    // A null node is reported as a warning. Otherwise the cursor builds a path from the node, and
    // moving it fires the node and game events.
    if (node == null) {
      String msg = "setCurrentNode(null)";
      exceptionHandler.warning(new IllegalArgumentException(msg));
      return false;
    } else {
      cursor.setCurrentNode(node);
      return true;
    }
  }

  public final GameTree getCurrentGameTree() {
    return cursor.getCurrentGameTree();
  }

  public final GameTree getCurrentGameTreeParent() {
    GameTree gt = cursor.getCurrentGameTree();
    if (gt != null) {
      // Returns whatever getRoot of the cursor's current GameTree gives, or null when the cursor
      // has no tree.
      return gt.getRoot();
    } else {
      return null;
    }
  }

  public final Property<?> getRootProperty(String ident) {
    // Reads from the first node of the cursor's game tree. With no game it returns null, which the
    // getters that call it treat as "absent".
    Node node = cursor.getRootPropertyNode();
    if (node == null) {
      return null;
    }
    return node.getProperty(ident);
  }

  /**
   * Either adds a root level property to the tree or updates its value.
   *
   * @param ident property ident
   * @param text property value
   * @return {@code true} if the operation succeeded
   */
  private boolean setRootProperty(final String ident, final String text) {
    Node node = cursor.getRootPropertyNode();
    if (node == null) {
      String msg = "setRootProperty: no root property node";
      exceptionHandler.info(new IllegalArgumentException(msg));
      return false;
    } else {
      // The old property is removed before the new one is created. If the factory rejects the
      // text, the ident stays absent from the node and false is returned.
      node.removeProperty(ident);
    }
    try {
      Property<?> p = DefaultPropertyFactory.getInstance().create(ident, text);
      // Goes through addProperty, so listeners get a property event and modified is set.
      addProperty(node, p);
      return true;
    } catch (IllegalPropertyException e) {
      exceptionHandler.info(e);
      return false;
    }
  }

  /**
   * Sets a root property cloned from a PropertyTag.
   *
   * @param p a PropertyTag to clone
   * @return {@code true} if the operation succeeded
   */
  public final boolean addParsedProperty(PropertyTag p) {
    // Only a PropertyTag that is also a Property is accepted. It is recreated from its ident and
    // value text, so the tag object itself is not stored.
    if (p instanceof Property) {
      final Property<?> p2 = (Property<?>) p;
      return setRootProperty(p2.getIdent(), p2.getValueString());
    }
    return false;
  }

  public final String getPropertyValue(String ident) {
    // Reads the game-info cache, not a node. An absent ident yields "", which getHandicap and
    // getKomi turn into 0.
    Property<?> property = getProperty(ident);
    if (property == null) {
      return "";
    } else {
      return property.getValueString();
    }
  }

  public final Property<?> getProperty(String ident) {
    if (ident == null) {
      // A null ident throws here, unlike most methods, which only report.
      throw new IllegalArgumentException("ident is null.");
    }
    return getProperties().get(ident);
  }

  public final boolean setGameInfoProperty(final Property<?> p) {
    return setGameInfo(p, true);
  }

  private boolean setGameInfo(final Property<?> p, final boolean notify) {
    // Only a PropertyMarker is accepted; anything else is reported as a warning.
    if (!(p instanceof PropertyMarker)) {
      String msg = "setGameInfo failed. " + p + " is not a game info property.";
      exceptionHandler.warning(new IllegalArgumentException(msg));
      return false;
    }
    final Node node = getGameInfoNode();

    if (node == null) {
      logger.warning("GameInfoNode is null.");
      return false;
    }
    // When the node already holds the same value text, only the cache is pointed at the new
    // object. The node keeps its old property, no event fires, modified stays unchanged, and false
    // is returned.
    if (node.hasProperty(p.getIdent())) {
      final Property<?> old = node.getProperty(p.getIdent());
      final String oldText = old != null ? old.getValueString() : "";
      final String newText = p.getValueString();
      if (oldText.equals(newText)) {
        getProperties().put(p.getIdent(), p);
        return false;
      }
    }

    // notify decides whether listeners get a property event and a game-info event. The cache is
    // updated either way.
    node.addProperty(p);
    getProperties().put(p.getIdent(), p);

    if (notify) {
      fireSgfPropertyChanged(new PropertyEvent(node, p));
      fireGameInfoChanged();
    }
    modified = true;
    return true;
  }

  public final boolean removeGameInfoProperty(String ident) {
    final Node node = getGameInfoNode();
    if (node == null) {
      logger.warning("GameInfoNode is null.");
      return false;
    }
    // The node and the cache are handled separately, and the return value reflects only the cache.
    // A property present on the node but not cached is still removed, fires a property event and
    // sets modified, yet false is returned.
    boolean changed = false;
    Property<?> removedProperty = node.getProperty(ident);
    if (removedProperty != null) {
      node.removeProperty(ident);
      modified = true;
      fireSgfPropertyChanged(new PropertyEvent(node, removedProperty));
    }
    removedProperty = getProperties().remove(ident);
    if (removedProperty != null) {
      changed = true;
      fireGameInfoChanged();
    }
    return changed;
  }

  private Node getGameInfoNode() {
    return cursor.getGameInfoNode();
  }

  public final Map<String, Property<?>> getProperties() {
    if (properties == null) {
      // The caller receives this live map, not a copy. ConcurrentHashMap rejects null keys and
      // null values.
      properties = new ConcurrentHashMap<> ();
    }
    return properties;
  }

  public void refreshGameInfo() {
    if (cursor == null) {
      return;
    }
    // When the cursor resolves no node, the first node of the current game tree is used instead.
    // When there is neither, the cache is left as it was and no event fires.
    Node currentNode = cursor.getCurrentNode();
    if (currentNode == null) {
      GameTree gt = cursor.getCurrentGameTree();
      if (gt != null) {
        currentNode = cursor.getCurrentGameTree().getFirstNode();
      }
    }
    if (currentNode != null) {
      List<Node> nodes = currentNode.getPathFromRoot();
      getProperties().clear();
      // Walks from the root to the current node, so a later node overrides an earlier property
      // with the same ident.
      for (Node n : nodes) {
        for (Property<?> p : n) {
          if (p.getType() == PropertyType.GAME_INFO
              || p.getIdent().equals("TM")
              ) {
            getProperties().put(p.getIdent(), p);
          }
        }
      }
      fireGameInfoChanged();
    }
  }

  public final SgfTreePath getCursorPath() {
    return cursor.getPath();
  }

  public final void setCursorPath(SgfTreePath path) {
    if (cursor == null) {
      logger.warning("cursor is null.");
      return;
    }
    cursor.setPath(path);
  }

  public final boolean isModified() {
    return modified;
  }

  public final void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * Applies handicap stones for black to the root property of the current game.
   *
   * <p>Any existing AB property of the root property node is replaced.</p>
   * @param handi handicap index
   * @return true the handicap stones are added
   * @throws UnsupportedHandicapException the handicap stones in unsupported style
   */
  private boolean applyHandicapStones(int handi) throws UnsupportedHandicapException {
    // The existing AB is removed first. A new AB is built for the board size with fuseki set to
    // true. If no property comes back, the old AB is not put back; listeners get an event carrying
    // the old one and true is returned. Without an old AB the result is false.
    final Sgf sgf = this;
    final Node node = cursor.getRootPropertyNode();
    final Property<?> oldProperty = node.getProperty("AB");
    node.removeProperty("AB");
    final boolean fuseki = true;
    final HandicapPlacement placement = HandicapPlacement.getInstance();
    final PropertyAB prop = placement.createHandicapProperty(sgf.getBoardSize(), handi, fuseki);
    boolean applied;
    if (prop != null) {
      applied = sgf.addProperty(node, prop);
    } else if (oldProperty != null) {
      applied = true;
      sgf.fireSgfPropertyChanged(new PropertyEvent(node, oldProperty));
    } else {
      applied = false;
    }
    return applied;
  }

  /**
   * Applies handicap stones to the root property of the current game.
   *
   * <p>Any existing AB property of the root property node is replaced.</p>
   * @param handicap handicap index
   * @param isBlack not used
   * @return true the handicap stones are added
   * @throws UnsupportedHandicapException the handicap stones in unsupported style
   */
  private boolean applyHandicap(int handicap, boolean isBlack) throws UnsupportedHandicapException {
    // Works like applyHandicapStones; isBlack takes no part in the result.
    final Node node = cursor.getRootPropertyNode();
    final Property<?> oldProperty = node.getProperty("AB");
    node.removeProperty("AB");
    final boolean fuseki = true;
    final HandicapPlacement placement = HandicapPlacement.getInstance();
    final PropertyAB prop = placement.createHandicapProperty(getBoardSize(), handicap, fuseki);
    boolean applied;
    if (prop != null) {
      applied = addProperty(node, prop);
    } else if (oldProperty != null) {
      applied = true;
      fireSgfPropertyChanged(new PropertyEvent(node, oldProperty));
    } else {
      applied = false;
    }
    return applied;
  }

  public final int getBoardSize() {
    PropertySZ sz = null;
    // A missing SZ, or one that is not a PropertySZ, is logged as a warning and replaced with "19"
    // through setRootProperty, which also sets modified. The final 19 covers the case where no
    // root node exists to hold SZ.
    if (getRootProperty("SZ") instanceof PropertySZ) {
      sz = (PropertySZ) getRootProperty("SZ");
    }
    if (sz == null) {
      String msg = "SZ[] is null.";
      exceptionHandler.log(Level.WARNING, msg, null);
      setRootProperty("SZ", Integer.toString(DEFAULT_BOARD_SIZE));
      sz = (PropertySZ) getRootProperty("SZ");
    }
    if (sz != null) {
      return sz.getWidth();
    } else {
      return DEFAULT_BOARD_SIZE;
    }
  }

  private int getHandicap() {
    try {
      // Reads HA from the cache. "3" gives 3, and a missing HA gives 0. Unparsable text such as
      // "x" is reported as a warning and also gives 0.
      final String str = getPropertyValue("HA");
      if (!str.isEmpty()) {
        return Integer.parseInt(str);
      }
    } catch (NumberFormatException e) {
      exceptionHandler.warning(e);
    }
    return 0;
  }

  public final double getKomi() {
    try {
      // Reads KM from the cache, so the default "6.5" gives 6.5. Missing or unparsable text gives
      // 0.0.
      final String str = getPropertyValue("KM");
      if (!str.isEmpty()) {
        return Double.parseDouble(str);
      }
    } catch (NumberFormatException e) {
      exceptionHandler.warning(e);
    }
    return 0.0;
  }

  public final int getVariationStyle() {
    PropertyST st = null;
    // Gives 0 when ST is absent or not a PropertyST, and ensureRootProperties stores that same 0
    // as the default.
    if (getRootProperty("ST") instanceof PropertyST) {
      st = (PropertyST) getRootProperty("ST");
    }
    if (st == null) {
      return 0;
    } else {
      return st.getValue();
    }
  }

  /**
   * Sets the way variations are displayed on the board.
   *
   * @param style the ST value
   */
  private boolean setVariationStyle(int style) {
    boolean applied;
    applied = setRootProperty("ST", Integer.toString(style));
    if (applied) {
      // On success a nodeChanged event is fired whose old and new node are both the current node;
      // the cursor does not move.
      final Node node1 = cursor.getCurrentNode();
      final Node node2 = cursor.getCurrentNode();
      fireNodeChanged(node1, node2);
    }
    return applied;
  }

  public final Node getLastNode() {
    GameTree gt = collection.getChild(0);
    Node lastNode = null;
    // Follows the first child at each level, so the result is the end of the first line of play
    // through the first game. It returns null when the collection is empty.
    while (gt != null) {
      lastNode = gt.getLastNode();
      gt = gt.getChild(0);
    }
    return lastNode;
  }

  public final boolean canPlayWhite(Node node) {
    // A null node is logged and counts as playable.
    if (node == null) {
      logger.warning("Node is null.");
      return true;
    } else if (node.hasProperty("B")) {
      return false;
    } else if (node.getPreviousNode() == null && getHandicap() >= 2) {
      return false;
    } else {
      return true;
    }
  }

  public final void addListener(SgfListener l) {
    getListeners().add(l);
  }

  public final void removeListener(SgfListener l) {
    getListeners().remove(l);
  }

  private void clearListeners() {
    getListeners().clear();
  }

  /**
   * The fire methods below iterate in insertion order over the copy-on-write snapshot, so a
   * listener may register or unregister during delivery.
   */
  private void fireBeforeOpenNewData() {
    for (SgfListener l : getListeners()) {
      l.beforeOpenNewData();
    }
  }

  private void fireSgfInitialized() {
    for (SgfListener l : getListeners()) {
      l.sgfInitialized();
    }
  }

  private void fireParserProgress(int progress) {
    for (SgfListener l : getListeners()) {
      l.parserProgressUpdate(progress);
    }
  }

  public final void fireParseFinished() {
    for (SgfListener l : getListeners()) {
      l.parseFinished();
    }
  }

  private void fireGameChanged() {
    for (SgfListener l : getListeners()) {
      l.gameChanged();
    }
  }

  private void fireGameInfoChanged() {
    for (SgfListener l : getListeners()) {
      l.gameInfoChanged();
    }
  }

  private void fireNodeChanged(Node oldNode, Node newNode) {
    // Nothing is fired when the new node is null.
    if (newNode != null) {
      final NodeEvent ev = new NodeEvent(oldNode, newNode);
      for (SgfListener l : getListeners()) {
        l.nodeChanged(ev);
      }
    }
  }

  public final void fireTreeStructureChanged(Node node) {
    for (SgfListener l : getListeners()) {
      l.treeStructureChanged(node);
    }
  }

  private void fireSgfPropertyChanged(PropertyEvent ev) {
    for (SgfListener l : getListeners()) {
      l.sgfPropertyChanged(ev);
    }
  }

  @Deprecated
  private String collectionToString() {
    return collection.toString();
  }

  public final List<String> getGameNames() {
    ArrayList<String> list = new ArrayList<>();
    // Each top-level GameTree appends its own entries to the list.
    for (GameTree gt : collection) {
      gt.appendTo(list);
    }
    return list;
  }

  @Override
  public String toString() {
    return collection.toString();
  }

  /**
   * Tracks the position as an SgfTreePath that is resolved against the collection on every read,
   * so the resolved nodes follow any edits. It keeps an explicit reference to its owner, used for
   * events and reads. Only the path is serialized; both node fields are transient.
   */
  private class SgfCursor implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private Sgf sgf;

    private SgfTreePath path;

    /**
     * The node found by findPlayableNode, which serves as the game-info node. It is separate from
     * getCurrentNode, which resolves the path on each call.
     */
    private transient Node currentNode;

    /**
     * Keeps updateCurrentNode from refreshing the game info again for the same node.
     */
    private transient Node lastNotifiedNode;

    SgfCursor() {
      sgf = Sgf.this;
      path = new SgfTreePath(0, 0);
    }

    private GameTree getGameTree() {
      // getGameTree backs the root property node, and findGameTree backs the current tree, so the
      // two lookups can differ.
      return path.getGameTree(sgf.collection);
    }

    final GameTree getCurrentGameTree() {
      return path.findGameTree(sgf.collection);
    }

    final Node getCurrentNode() {
      return path.getNode(sgf.collection);
    }

    final Node getGameInfoNode() {
      // Computed once when first needed. After that the cached node stays until
      // fireGameTreeChangedIfNeeded runs updateCurrentNode again.
      if (currentNode == null && getGameTree() != null) {
        updateCurrentNode();
      }
      return currentNode;
    }

    private void updateCurrentNode() {
      currentNode = findPlayableNode();
      if (currentNode != null && currentNode != lastNotifiedNode) {
        lastNotifiedNode = currentNode;
        sgf.refreshGameInfo();
      }
    }

    private Node findPlayableNode() {
      // Returns the current node when it carries a flagged property. Otherwise it walks back from
      // the current node toward the root and returns the nearest flagged node, or the root when
      // none is flagged. For the path [root, n1, n2] with only the root flagged, the result is the
      // root.
      Node node = getCurrentNode();
      if (node == null) {
        return null;
      } else if (node.hasPropertyFlagged()) {
        return node;
      }
      final LinkedList<Node> nodes = new LinkedList<>(node.getPathFromRoot());
      Node last = nodes.pollLast();
      while (last != null) {
        node = last;
        if (last.hasPropertyFlagged()) {
          break;
        }
        last = nodes.pollLast();
      }
      return node;
    }

    final Node getRootPropertyNode() {
      GameTree game = getGameTree();
      if (game != null) {
        return game.getFirstNode();
      }
      return null;
    }

    final void setCurrentNode(Node node) {
      setPath(new SgfTreePath(node));
    }

    final void setPath(SgfTreePath path) {
      if (path == null) {
        logger.warning("path is null.");
        return;
      }
      // An equal path fires nothing. The old node and trees are read before the swap, because
      // afterwards they resolve against the new path.
      if (path.equals(this.path)) {
        return;
      }
      final SgfCursor cursor = this;
      final SgfTreePath oldPath = this.path;
      final Node oldNode = getCurrentNode();
      final GameTree oldGameTree = this.path != null ? getCurrentGameTree() : null;
      final GameTree oldGame = this.path != null ? getGameTree() : null;

      this.path = path;

      final SgfTreePath firstPath = new SgfTreePath();
      Node node = getCurrentNode();
      // When the new path resolves to no node, the cursor falls back to the old path. If there is
      // no old path, or it has no node either, it steps back with getPreviousPath until a node is
      // found. It gives up,
      // logging severe and firing nothing, once the path equals firstPath with still no node.
      while (node == null) {
        logger.warning("Current node is null. path=" + path);
        cursor.path = (oldPath != null && cursor.path != oldPath ? oldPath : cursor.path.getPreviousPath(sgf.getCollection()));
        node = getCurrentNode();
        if (node == null && cursor.path.equals(firstPath)) {
          logger.severe("Cannot set path=" + path);
          return;
        }
      }
      sgf.fireNodeChanged(oldNode, node);
      // A change of game tree, such as switching variations, leads to the game check. A move
      // within one sequence fires only nodeChanged.
      if (oldGameTree != getCurrentGameTree()) {
        fireGameTreeChangedIfNeeded(oldGame);
      }
      // Landing on a flagged node rebuilds the game-info cache.
      if (node.hasPropertyFlagged()) {
        sgf.refreshGameInfo();
      }
    }

    final SgfTreePath getPath() {
      return path;
    }

    private void fireGameTreeChangedIfNeeded(GameTree oldGame) {
      Node newRootNode = getRootPropertyNode();
      Node oldRootNode = oldGame != null ? oldGame.getFirstNode() : null;
      // Only a different root node, meaning a different game, fires gameChanged. The game-info
      // node is recomputed either way.
      if (newRootNode != oldRootNode) {
        sgf.fireGameChanged();
      }
      updateCurrentNode();
    }
  }

  /**
   * Forwards reports to the class logger. A throwable is logged together with its message;
   * otherwise a non-empty message is logged alone. A report with no throwable and a null or empty
   * message is dropped.
   */
  private static class DefaultExceptionHandler extends AbstractExceptionHandler {
    /**
     * Constructs the default handler of SGF.
     */
    private DefaultExceptionHandler() {
      super();
    }

    @Override
    public final void log(Level level, String msg, Throwable t) {
      if (t != null) {
        logger.log(level, msg, t);
      } else if (msg != null) {
        if (!msg.isEmpty()) {
          logger.log(level, msg);
        }
      }
    }
  }

}
