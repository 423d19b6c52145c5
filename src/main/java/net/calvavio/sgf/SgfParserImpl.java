/*
 * Turns SGF text into the game trees of an Sgf's collection in a single character-by-character
 * pass, keeping its place in mutable fields. For non-empty input, initParse clears the tree, then
 * parseInput hands each character to startNode, endGameTree, endPropValue and createProperty,
 * which attach GameTree, Node and Property objects below cursor. Syntax problems are recorded as
 * ParseLogEntry items in a ParseContext instead of being thrown. At the end the context goes to a
 * ParseResultApplier and then the post actions run. An instance parses once; a second parse throws
 * IllegalStateException.
 */
package net.calvavio.sgf;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.resources.Res;
import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.sgf.exception.UnsupportedPropIdentException;
import net.calvavio.sgf.property.DefaultPropertyFactory;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyFactory;
import net.calvavio.sgf.property.PropertyGeneric;
import net.calvavio.util.TextFileReader;

public class SgfParserImpl implements SgfParser {
	private static final Logger LOGGER = Logger.getLogger(SgfParserImpl.class.getName());

	/**
	 * Covers all 26 uppercase ASCII letters; outside a value, lowercase letters, digits and
	 * whitespace are skipped without a log entry.
	 */
	private static final String PROP_IDENT_CHARS = "BWCADEFGHIJKLMNOPQRSTUVXYZ";

	/**
	 * Number of characters before the error position that logError shows in a message.
	 */
	private static final int CONTEXT_LENGTH = 10;

	private final PropertyFactory factory;
	/**
	 * Letters of the property identifier being read; cleared after every value, node and tree end.
	 */
	private final StringBuilder identBuffer;
	/**
	 * Raw text between brackets, escape backslashes included.
	 */
	private final StringBuilder valueBuffer;

	private final Sgf sgf;

	private Node currentNode;
	private GameTree currentGameTree;
	/**
	 * Property that received the last value. While it is set, a bare '[' adds another value to it,
	 * as in AB[aa][bb]; any identifier letter clears it.
	 */
	private Property<?> currentProperty;
	/**
	 * Set by a backslash inside a value so the next character, even ']', is taken literally.
	 */
	private boolean escaped = false;

	private boolean		inPropValue = false;
	/**
	 * Where the next '(' attaches its tree: the collection at top level, otherwise the open
	 * GameTree. It stays null until initParse runs, which parse uses to tell whether parseFile
	 * already prepared the state.
	 */
	private GameTreeList cursor;
	/**
	 * Index of the character being read, reported in log messages.
	 */
	private int		position;
	/**
	 * Non-null once parsing has begun, marking the instance as used.
	 */
	private String input;

	private ParseContext context;
	private ParseResultApplier listener;

	/**
	 * Cleared after the first node triggers ParseResultApplier.refresh, so the root properties are
	 * ensured once per parse.
	 */
	private boolean firstNode = true;

	public SgfParserImpl(Sgf sgf) {
		this(sgf, DefaultPropertyFactory.getInstance());
	}

	private SgfParserImpl(Sgf sgf, PropertyFactory factory) {
		this.sgf = sgf;
		this.factory = factory;
		identBuffer = new StringBuilder();
		valueBuffer = new StringBuilder();
	}

	@Override
	public final synchronized void parse(String input) {
		parse(input, new ArrayList<>());
	}

	/**
	 * A null action is allowed, because parseInput skips null entries.
	 */
	@Override
	public final synchronized void parse(String input, Runnable action) {
		List<Runnable> actions = new ArrayList<>();
		actions.add(action);
		parse(input, actions);
	}

	/**
	 * Runs the whole parse, hands the result to the listener and then runs postActions in order.
	 * Empty input skips initParse, leaving the existing tree untouched; it only logs a SEVERE
	 * entry and applies the context. The cursor check avoids a second initParse after parseFile,
	 * which would replace the context and drop the charset stored on it.
	 */
	@Override
	public final synchronized void parse(String input, List<Runnable> postActions) {
		if (this.input != null) {
			throw new IllegalStateException("Parser must be newly created.");
		}

		if (input.isEmpty()) {
			context = new ParseContext(sgf.getCollection());
			String msg = Res.getString("exception.msg.GameTreeIsEmpty");
			addLog(Level.SEVERE, new IllegalSgfException(msg));
			notifyFinished();
			return;
		}

		if (cursor == null) {
			initParse();
		}
		this.input = input;
		parseInput(input, postActions);
	}

	@Override
	public final synchronized void parseFile(File file, Charset charset, boolean detect) throws IOException {
		parseFile(file, charset, detect, new ArrayList<>());
	}

	/**
	 * Reads the whole file through TextFileReader and stores the reader's charset on the context
	 * so the applier can adopt it. It then appends to postAction a step that clears the modified
	 * flag, so the list must accept additions, and that step runs after the caller's actions. A
	 * null or empty read logs a SEVERE entry and finishes without clearing the tree.
	 */
	@Override
	public final synchronized void parseFile(File file, Charset charset, boolean detect, List<Runnable> postAction) throws IOException {
		TextFileReader reader = new TextFileReader(file, charset);
		String data;
		if ((data = reader.read(detect)) == null || data.isEmpty()) {
			String msg = Res.getString("exception.msg.GameTreeIsEmpty");
			context = new ParseContext(sgf.getCollection());
			addLog(Level.SEVERE, new IllegalSgfException(msg));
			notifyFinished();
			return;
		} else {
			initParse();
			context.setCharset(reader.getCharset());
			postAction.add(() -> sgf.setModified(false));
			parse(data, postAction);
			return;
		}
	}

	/**
	 * Created on first use when none was set, so parsing always has an applier.
	 */
	@Override
	public final ParseResultApplier getListener() {
		if (listener == null) {
			listener = new ParseResultApplier(sgf);
		}
		return listener;
	}

	@Override
	public final void setListener(ParseResultApplier listener) {
		this.listener = listener;
	}


	/**
	 * Clears the loaded tree and starts a fresh context and cursor at the collection, so a parse
	 * replaces the games instead of adding to them.
	 */
	private void initParse() {
		sgf.clearTree();
		context = new ParseContext(sgf.getCollection());
		cursor = sgf.getCollection();
		resetBuffers();
	}

	private void notifyTreeStarted() {
		getListener().refresh();
	}

	/**
	 * Hands the context to the applier, which logs its entries, adopts its charset and fires the
	 * finished event.
	 */
	private void notifyFinished() {
		getListener().applyParseResult(context);
	}

	/**
	 * The branch order sets precedence: an escaped character first, then a backslash inside a
	 * value, then ']', then any other character inside a value, so '(' or ';' within brackets is
	 * plain text. Tracing (;GM[1]AB[aa][bb]): '(' opens a tree and ';' a node, G and M fill
	 * identBuffer, '[' opens a value, and ']' creates GM with value 1 and clears the buffers.
	 * AB[aa] then creates AB, the next '[' opens a value because currentProperty is AB, and ']'
	 * adds bb to it.
	 */
	private void parseInput(String input, List<Runnable> actions) {
		CharacterIterator ci = new StringCharacterIterator(input);
		char c = ci.first();
		while (c != CharacterIterator.DONE) {
			if (escaped) {
			    this.escaped = false;
			    this.valueBuffer.append(c);
			} else if ((c == 92) && this.inPropValue) {
			    this.escaped = true;
			    this.valueBuffer.append(c);
			} else if ((c == ']') && this.currentNode != null) {
			    this.endPropValue();
			} else if (this.inPropValue) {
			    this.valueBuffer.append(c);
			} else if ((c == '[') && this.currentNode != null) {
				if (currentProperty != null || identBuffer.length() != 0) {
					this.inPropValue = true;
				} else {
					this.logKeyError(Level.WARNING, "exception.msg.NoPropIdent", null);
				}
			} else if (c == '(') {
			    this.currentGameTree = new GameTree();
			    this.cursor.addChild(this.currentGameTree);
			    this.cursor = this.currentGameTree;
			} else if (c == ';') {
				startNode();
			} else if (c == ')') {
			    this.endGameTree();
			} else if ((currentGameTree != null) && PROP_IDENT_CHARS.indexOf(c) >= 0) {
			    // A letter that comes before any node exists starts one implicitly and logs an
			    // INFO entry.
			    if (currentNode == null) {
			    	logKeyError(Level.INFO, "exception.msg.NoNodeBeginMark", null);
			    	startNode();
			    }

			    // Starting a new identifier stops a bare '[' from adding to the previous property.
			    currentProperty = null;
			    this.identBuffer.append(c);
			}
			position++;
			c = ci.next();
		}

		// The applier runs before the post actions, so they see the finished tree with the charset
		// already applied.
		notifyFinished();
		if (actions != null) {
			for (Runnable action: actions) {
				if (action != null) {
					action.run();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void processChar(char c) {
		if (escaped) {
			escaped = false;
			valueBuffer.append(c);
			return;
		}

		if (c == '\\' && inPropValue) {
			escaped = true;
			valueBuffer.append(c);
			return;
		}

		if (c == ']' && currentNode != null) {
			endPropValue();
			return;
		}

		if (inPropValue) {
			valueBuffer.append(c);
			return;
		}

		if (c == '[' && currentNode != null) {
			startPropValue();
			return;
		}

		if (c == '(') {
			startGameTree();
			return;
		}

		if (c == ';') {
			startNode();
			return;
		}

		if (c == ')') {
			endGameTree();
			return;
		}

		if (currentGameTree != null && isValidIdentChar(c)) {
			appendIdentChar(c);
			return;
		}

	}

	private static boolean isValidIdentChar(char c) {
		return PROP_IDENT_CHARS.indexOf(c) >= 0;
	}

	private void startGameTree() {
		currentGameTree = new GameTree();
		cursor.addChild(currentGameTree);
		cursor = currentGameTree;
	}

	/**
	 * A ')' with no open tree is logged and ignored. Otherwise empty nodes are dropped and the
	 * cursor moves back to the tree's container. A tree left with no nodes and no child trees is
	 * removed, while one that has children stays despite the warning. Any unfinished identifier or
	 * value is discarded.
	 */
	private void endGameTree() {
		if (currentGameTree == null) {
			logKeyError(Level.SEVERE, "exception.msg.NoStartGameTreeParenthesis", null);
			return;
		}
		// remove empty node
		List<Node> removeList = new ArrayList<>();
		// Nodes are collected first and removed afterwards, so the node list is not changed while
		// it is being iterated.
		for (Node node: currentGameTree.getNodes()) {
			if (node.isEmpty()) {
				removeList.add(node);
			}
		}

		for (Node node: removeList) {
			currentGameTree.removeNode(node);
		}

		cursor = currentGameTree.getContainer();

		if (currentGameTree.getNodes().isEmpty()) {
			logKeyError(Level.WARNING, "exception.msg.GameTreeIsEmpty", null);
			if (currentGameTree.getChildren().isEmpty()) {
				LOGGER.warning("remove empty GameTree");
				cursor.removeChild(currentGameTree);
			}
		}

		// Back at collection level currentGameTree is null, so ';' and letters are refused until
		// the next '('.
		if (cursor instanceof GameTree) {
			currentGameTree = (GameTree) cursor;
		} else {
			currentGameTree = null;
		}

		currentProperty = null;
		resetBuffers();
	}

	/**
	 * A ';' outside any tree is logged and ignored; otherwise a new node is appended to the open
	 * tree and receives the following properties.
	 */
	private void startNode() {
		if (currentGameTree == null) {
			logKeyError(Level.SEVERE, "exception.msg.NoStartGameTreeParenthesis", null);
			return;
		}

		currentNode = new Node();
		currentGameTree.addNode(currentNode);

		if (firstNode) {
			notifyTreeStarted();
			firstNode = false;
		}

		// An identifier typed before ';' is discarded, and the previous node's property is detached.
		currentProperty = null;
		resetBuffers();
	}

	/**
	 * Clears identifier, value and escape state but not currentProperty, so bare values after a
	 * closed bracket still attach to it.
	 */
	private void resetBuffers() {
		identBuffer.setLength(0);
		valueBuffer.setLength(0);
		inPropValue = false;
		escaped = false;
	}

	private void appendIdentChar(char c) {
	    if (currentNode == null) {
	    	logKeyError(Level.INFO, "exception.msg.NoNodeBeginMark", null);
	    	startNode();
	    }

	    currentProperty = null;
	    this.identBuffer.append(c);
	}

	private void startPropValue() {
	    if ((currentProperty != null) || (identBuffer.length() != 0)) {
	        inPropValue = true;
	    } else {
	        // PROP_IDENTは無いが、[が出現した。
	        // GM[1]FF[4][SZ18][CP[ddd[]
	    	logKeyError(Level.WARNING, "exception.msg.NoPropIdent", null);
	    }
	}

	/**
	 * A closed value is resolved in one of three ways: it is added to currentProperty, it goes to
	 * a property the node already has under the same identifier, or a new property is created. For
	 * a repeated identifier in one node, a single-valued property loses its old values so the
	 * later one wins, while a multi-valued one keeps both. Past the first check, finally resets
	 * the buffers on every path.
	 */
	private void endPropValue() {
	    if (!inPropValue) {
	    	// [ が無い。
	    	logKeyError(Level.WARNING, "exception.msg.NoStartPropValueBracket", null);
	    	return;
	    }
	    try {
		    if (currentProperty != null) {
		        // didn't read ident, that has already value
		        currentProperty.addValue(valueBuffer.toString());
		    } else if (currentNode != null && currentNode.hasProperty(identBuffer.toString())) {
		        // already has such property? may be a duplicate
		        // well, try to find the old one and use it
		        currentProperty = currentNode.getProperty(identBuffer.toString());
		        if(currentProperty != null){
		            if (!currentProperty.isMultiValued()){ currentProperty.clearValues(); }
		            currentProperty.addValue(valueBuffer.toString());
		        }
		    } else {
		    	if (identBuffer.length() > 0) {
		    		createProperty();
		    	} else { // no PROP_IDENT. But found '['. [Invalid SGF].
		    		logKeyError(Level.WARNING, "exception.msg.NoPropIdent", null);
		    	}
		    }
	    } catch (IllegalPropertyException e) {
	    	// Built before finally clears the buffers, so the message shows the rejected
	    	// identifier and value.
	    	String property = identBuffer.toString() + "[" + valueBuffer.toString() + "]";
	    	logKeyError(Level.WARNING, "exception.msg.IllegalProperty", property);
	        LOGGER.warning(e.getMessage());
	    } finally {
	    	resetBuffers();
	    }
	}


	/**
	 * Asks the factory for a property. If the value is rejected, createWithError is tried with the
	 * exception so a property can still be added. If that also throws, the error is logged as
	 * SEVERE and nothing is added to the node. Errors stored on a PropertyGeneric are reported
	 * through checkPropertyError.
	 */
	private void createProperty() {
		String ident = identBuffer.toString();
		String value= valueBuffer.toString();
		try {
			currentProperty = factory.create(ident, value);
		} catch (IllegalPropertyException e) {
			try {
				if (!ident.isEmpty()) {
					currentProperty = factory.createWithError(ident, value, e);
				}
			} catch (Exception e2) {
				addLog(Level.SEVERE, e2);
			}
		}
		if (currentProperty instanceof PropertyGeneric) {
			checkPropertyError((PropertyGeneric) currentProperty, ident, value);
		}

		if (currentProperty != null) {
			currentNode.addProperty(currentProperty);
		}

	}

	@SuppressWarnings("unused")
	private Sgf getSgf() {
		return sgf;
	}

	/**
	 * Maps the exception stored on the property to a log level: IllegalPropertyException gives
	 * WARNING, UnsupportedPropIdentException gives INFO, and anything else logs nothing.
	 */
	private void checkPropertyError(final PropertyGeneric pg, String ident, String value) {
		Exception ex = pg.getException();
		String property = ident + "[" + value + "]";
		if (ex instanceof IllegalPropertyException) {
			logKeyError(Level.WARNING, "exception.msg.IllegalProperty", property);
		} else if (ex instanceof UnsupportedPropIdentException) {
			logKeyError(Level.INFO, "exception.msg.UnsupportedProperty", property);
		}
	}

	/**
	 * Looks up the message text by resource key.
	 */
	private void logKeyError(Level level, String resKey, String errorPlace) {
		logError(level, Res.getString(resKey), errorPlace);
	}

	/**
	 * Without an explicit place, the context is the 11 characters ending at the current one, or
	 * the whole input while position is 10 or less. For message M at position 25 that is
	 * input[15..25], logged as "M at index 25: <those characters><--"; Locale.US fixes the digit
	 * format.
	 */
	private void logError(Level level, String msg, String errorPlace) {
		if (errorPlace == null) {
			errorPlace = position > CONTEXT_LENGTH ? input.substring(position - CONTEXT_LENGTH, position + 1) : input;
		}
		String s = String.format(Locale.US, "%s at index %d: %s<--", msg, position, errorPlace);
		addLog(level, new IllegalSgfException(s));
	}

	/**
	 * A null level drops the entry, and a null message is stored as an empty string.
	 */
	private void addLog(Level level, Exception e) {
		if (level != null) {
			String msg = e.getMessage() != null ? e.getMessage() : "";
			context.addLog(new ParseLogEntry(level, msg, e));
		}
	}

}
