/*
 * Converts UGF text into SGF line by line. A section header line switches the current Mode, and
 * each following line goes to the header, data or figure parser for that mode. Header keys become
 * game-info properties, [Data] moves become the main line, and each [Figure] block is gathered
 * into its own small GameTree with comment text and labels. After the last line, placeFigures
 * sorts the figures and merges them into the main line, reusing matching moves and branching where
 * they differ. The result is then loaded into the Sgf given to the constructor. The section,
 * currentFigure and boardSize fields carry state from line to line, so lines must be fed in source
 * order.
 */
package net.calvavio.converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvavio.sgf.GameTree;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Point;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.property.DefaultPropertyFactory;
import net.calvavio.sgf.property.IllegalPropertyException;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyAN;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyBR;
import net.calvavio.sgf.property.PropertyC;
import net.calvavio.sgf.property.PropertyCA;
import net.calvavio.sgf.property.PropertyCP;
import net.calvavio.sgf.property.PropertyDT;
import net.calvavio.sgf.property.PropertyGC;
import net.calvavio.sgf.property.PropertyGN;
import net.calvavio.sgf.property.PropertyHA;
import net.calvavio.sgf.property.PropertyKM;
import net.calvavio.sgf.property.PropertyLB;
import net.calvavio.sgf.property.PropertyPB;
import net.calvavio.sgf.property.PropertyPC;
import net.calvavio.sgf.property.PropertyPW;
import net.calvavio.sgf.property.PropertyRE;
import net.calvavio.sgf.property.PropertyRU;
import net.calvavio.sgf.property.PropertySZ;
import net.calvavio.sgf.property.PropertyFactory;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.PropertyWR;
import net.calvavio.sgf.property.value.IllegalPropValueException;
import net.calvavio.sgf.property.value.PropValuePointSimpleText;

/** 
 * UGF形式からSGFへの変換クラス。
 */
public class Ugf2Sgf extends AbstractConverter {

	private static final int DEFAULT_BOARD_SIZE = 19;

	/**
	 * Matches a line such as "[Header]": group 1 is the name, which parseLine upper-cases to pick
	 * a Mode.
	 */
	private static final Pattern SECTION_PATTERN = Pattern.compile("^\\[([A-Z][A-Z-a-z]+)]");
    // yyyy/MM/dd
    private static final Pattern DATE_PATTERN = Pattern.compile("([0-9]{4})/([0-9]{2})/([0-9]{2})");
	private static final Pattern MOVE_PATTERN = Pattern.compile("([A-Z]{2}),([BW])[0-9],([0-9]+),([0-9]+)"); // PD,B1,1,0
	private static final Pattern FIGURE_PATTERN = Pattern.compile("^\\.Fig,([0-9]+),[0-9]+,[0-9]+,[0-9]+,[0-9]+,([^,]+),([0-9]+),[0-9]+"); // .Fig,1,1,1,128,81,番号お手合せ1,0,4,0,0
    private static final Logger LOG = Logger.getLogger(Ugf2Sgf.class.getName());


	/** 着手プロパティ(B/W)の生成 */
	private static final PropertyFactory moveFactory = DefaultPropertyFactory.getInstance();

    /** UGFセクションの種別(どのセクションをパースしているか)*/
	private static enum Mode {
		/**
		 * NULL is the state before the first section header; ETC stands for any section name that
		 * has no constant here.
		 */
		NULL, HEADER, REMOTE, FILES, DATA, FIGURE, MESSAGELINE, ETC
	}

	/** UGFセクションの対象となる一着の打ち手 */
	static final class Move {

        /** 着手位置 */
		private final String point;

        /** colour プロパティ 'W', 'B' */
		private final String player;

        /** 着手番号 */
		private final int moveNumber;

		public Move(final String point, final String player, final int moveNumber) {
			this.point = point;
			this.player = player;
			this.moveNumber = moveNumber;
		}

		@Override
		public final String toString() {
			final var sb = new StringBuilder();
			sb.append(player).append("[").append(point).append("]");
			// Only a positive number is written, so move 1 at pp for Black prints B[pp]MN[1],
			// while move 0 prints just B[pp].
			if (moveNumber > 0) {
				sb.append("MN[").append(moveNumber).append("]");
			}
			return sb.toString();
		}

	}


	/** [FIGURE] セクションの一図 */
	final class Figure {

		/** 図NO. .Fig,__,1,1,128,81,... */
		private int number;

        /** 分岐番号 */
		private int index;

		/** PropertyC(comment) 値 */
		private String text = "";

		/**
		 * True between .Text and .EndText, so plain lines are then taken as comment text instead
		 * of moves.
		 */
		private boolean inText;

		private final GameTree tree = new GameTree();

		/** この図に於いて有効な着手が存在すれば、その着手にPropertyLBを設定 */
		private final PropertyLB label = new PropertyLB();

		/**
		 * Builds a B or W node in this figure's own tree. Moves numbered above zero also add a
		 * label value such as "pp:1", which finish later attaches to the last node.
		 */
		final void addMove(final String line) {
			final Move move = parseMoveData(line);
			if (move == null || move.point == null || move.player == null) {
				return;
			}

			try {
				final var node = new Node();
				final var cprop = moveFactory.create(move.player, move.point);
				node.addProperty(cprop);
				if (move.moveNumber > 0) {
					try {
						this.label.addValue(move.point + ":" + move.moveNumber);
					} catch (final IllegalPropValueException ex) {
						LOG.warning(ex.getMessage());
					}
				}
				this.tree.addNode(node);
			} catch (final IllegalPropertyException ex) {
				ex.printStackTrace();
			}
		}

		final void addMark(final Mark mark) {
			if (mark != null) {
				try {
					this.label.addValue(mark.toValue());
				} catch (final IllegalPropValueException ex) {
					LOG.warning(ex.getMessage());
				}
			}
		}

		final boolean hasLabel() {
			return !this.label.isEmpty();
		}

		final void appendText(final String line) {
			currentFigure.text = new StringBuilder().append(currentFigure.text).append(line).toString();
		}

		final String getText() {
			return this.text;
		}

		/**
		 * Puts the gathered comment and labels on the figure's last move only; a figure with no
		 * valid move stays without them.
		 */
		final void finish() {
			final Node lastNode = this.tree.getLastNode();
			if (lastNode == null) {
				return;
			}
			if (this.text != null && !this.text.isEmpty()) {
				try {
					lastNode.addProperty(new PropertyC(this.text));
				} catch (final IllegalPropValueException e) {
					e.printStackTrace();
				}
			}
			if (this.hasLabel()) {
				lastNode.addProperty(this.label);
			}

		}

		@Override
		public final String toString() {
			return this.tree.toString();
		}

	}

	/**
	 * Orders figures by figure number, then by branch index: (2,0), (1,1), (1,0) sort as (1,0),
	 * (1,1), (2,0). A null first argument sorts first.
	 */
	final class FigureComparator implements Comparator {

		private static final int compareFigures(Figure f1, Figure f2) {
			if (f1 == null) {
				if (f2 == null) {
					return 0;
				}
				return -1;
			}
			if (f1.number != f2.number) {
				return f1.number - f2.number;
			}
			return f1.index - f2.index;
		}

		@Override
		public final int compare(final Object o1_, final Object o2_) {
			int result;
			final Figure o1 = (Figure) o1_;
			final Figure o2 = (Figure) o2_;
			if (o1 == null) {
				if (o2 == null) {
					result = 0;
				} else {
					result = -1;
				}
			} else {
				if (o1.number != o2.number) {
					result = o1.number - o2.number;
				} else {
					result = o1.index - o2.index;
				}
			}
			return result;
		}
	}

	/** 図中の記号(.#行) */
	static final class Mark {

		private final int x;

		private final int y;

		private final String text;

		Mark(final int x, final int y, final String text) {
			this.x = x;
			this.y = y;
			this.text = text;
		}

		@Override
		public final String toString() {
			return "Mark [x=" + this.x + ", y=" + this.y + ", text=" + this.text + "]";
		}

		/**
		 * x and y arrive already vertically flipped by parseMark.
		 */
		final PropValuePointSimpleText toValue() throws IllegalPropValueException {
			return new PropValuePointSimpleText(Point.of(this.x, this.y), this.text);
		}
	}

    /** 盤のサイズ */
	private int boardSize = DEFAULT_BOARD_SIZE;

	/**
	 * Caller-supplied Sgf that receives the finished collection in writeOutput.
	 */
	private final Sgf output;

    private final List<Figure> figures = new ArrayList<Figure>();

	/**
	 * Working Sgf rebuilt by each parseSource call; headers, data moves and figures are all
	 * written into it.
	 */
	private Sgf parsed;

	public Ugf2Sgf(final Sgf sgf) {
		super();
		this.output = sgf;
	}

	private Mode section = Mode.NULL;

	private Figure currentFigure;

	/**
	 * Always returns null: the converted game is delivered through the output Sgf, and a property
	 * failure is only logged.
	 */
	@Override
	public final String convert(final String source) {
		try {
			this.initOutput();
			this.parseSource(source);
			this.writeOutput();
		} catch (final IllegalPropertyException ex) {
			LOG.warning(ex.getMessage());
		}
		return null;
	}

	private void initOutput()
			throws IllegalPropertyException {
		this.output.newGame(DEFAULT_BOARD_SIZE);
	}

	private void parseSource(final String src) throws IllegalPropertyException {
		this.parsed = new Sgf(DEFAULT_BOARD_SIZE);
		this.figures.clear();
		// Comment lines, which start with "#", are skipped before parsing.
		this.parsed.setCharsetByName("sjis");
		for (final String line : src.split(AbstractConverter.LINE_SEPARATOR)) {
			if (line.startsWith("#")) {
				continue;
			}
			this.parseLine(line);
		}
		// Figures are merged only after every line has been read, so the whole [Data] main line
		// exists to compare against.
		this.placeFigures();
		// Leaves the first node of the current game tree as the current node.
		if (this.parsed.getCurrentGameTreeParent() != null) {
			final Node firstNode = this.parsed.getCurrentGameTreeParent().getFirstNode();
			this.parsed.setCurrentNode(firstNode);
		}
	}

	private static void doNothing() {
	}

	private void writeOutput() {
		this.output.loadCollection(this.parsed.getCollection(), false);
		// Text converted without a file is marked modified; a converted file is not.
		this.output.setModified(this.getFile() == null);
	}

	private void parseLine(final String line) {
		final Matcher match = SECTION_PATTERN.matcher(line);
		// The header line itself also falls through to the section's parser; the header and figure
		// parsers ignore it because it has no "=" and no move.
		if (match.find()) {
			try {
				this.section = Mode.valueOf(match.group(1).toUpperCase());
			} catch (final IllegalArgumentException ex) {
				this.section = Mode.ETC;
			}
		}
		switch (this.section) {
			case HEADER:
				try {
					this.parseHeader(line);
				} catch (final IllegalPropertyException e) {
					LOG.warning(e.getMessage());
				}
				break;
			case DATA:
				this.parseData(line);
				break;
			case FIGURE:
				this.parseFigureLine(line);
				break;
			case REMOTE:
			case FILES:
			case MESSAGELINE:
			case NULL:
			case ETC:
				break;
			default:
				break;
		}
	}

	/** header セクション */
	// [KI]
	// Title=囲い問11
	// Lang=JP
	// Place=
	// Date=2010/01/22
	// Rule=JPN
	// Size=19
	// Hdcp=0
	// Winner=W
	// Copyright=
	// Comment=
	// PlayerB=
	// PlayerW=
	// Commentator=
	private void parseHeader(final String line) throws IllegalPropertyException {
		if (!line.contains("=")) {
			return;
		}
		// Keys and values are split at "=", then values at ",": "PlayerB=Name,5d" sets PB to Name
		// and BR to 5d. Text after a second "=" is dropped, and an empty first value makes the
		// line a no-op.
		final String[] splitted = line.split("=");
		if (splitted.length == 0) {
			return;
		}
		final String elem = splitted[0];
		final String[] values = (splitted.length > 1) ? splitted[1].split(",") : new String[] { "" };

		if (values.length == 0 || "".equals(values[0])) {
			return;
		}

		switch (elem) {
			case "Title":
				this.parsed.setGameInfoProperty(new PropertyGN(joinValues(values)));
				break;
			case "Lang":
				this.parsed.addParsedProperty(new PropertyCA(joinValues(values)));
				break;
			case "Date":
				this.parseDate(values);
				break;
			case "Size":
				this.parseSize(values[0]);
				break;
			case "Rule":
				// 形は少し異なるが、どちらも同じ Rule
				final String value = values[0].equals("JPN") ? "Japanese" : values[0];
				this.parsed.setGameInfoProperty(new PropertyRU(escape(value)));
				break;
			case "Winner":
				this.parseWinner(values);
				break;
			case "Copyright":
				this.parsed.setGameInfoProperty(new PropertyCP(escape(values[0])));
				break;
			case "Comment":
				this.parsed.setGameInfoProperty(new PropertyGC(escape(values[0])));
				break;
			case "Commentator":
				this.parsed.setGameInfoProperty(new PropertyAN(escape(values[0])));
				break;
			case "Hdcp":
				this.parseHandicap(values);
				break;
			case "Place":
				this.parsed.setGameInfoProperty(new PropertyPC(this.joinValues(values)));
				break;
			case "PlayerB":
				this.parsed.setGameInfoProperty(new PropertyPB(escape(values[0])));
				if (values.length > 1) {
					this.parsed.setGameInfoProperty(new PropertyBR(escape(values[1])));
				}
				break;
			case "PlayerW":
				this.parsed.setGameInfoProperty(new PropertyPW(escape(values[0])));
				if (values.length > 1) {
					this.parsed.setGameInfoProperty(new PropertyWR(escape(values[1])));
				}
				break;
			default:
				break;
		}
	}

	/**
	 * [Data] moves are appended in order to the current game tree; their move numbers are parsed
	 * but not stored here.
	 */
	private void parseData(final String line) {
		final Move move = parseMoveData(line);
		if (move == null || move.point == null || move.player == null) {
			return;
		}

		try {
			final var node = new Node();
			final var cprop = moveFactory.create(move.player, move.point);
			node.addProperty(cprop);
			this.parsed.getCurrentGameTreeParent().addNode(node);
		} catch (final IllegalPropertyException e) {
			e.printStackTrace();
		}
	}

	private Move parseMoveData(final String line) {
		final var m = MOVE_PATTERN.matcher(line);
		if (!m.find()) {
			return null;
		}
		// For "PD,B1,1,0", group 1 is "PD", group 2 is "B" and group 3 is the move number "1".
		final String raw = m.group(1); // [A-Z]{2} 2文字の英字つまり座標
		final String point = this.toPoint(raw);
		final String color = m.group(2);
		// Any converted point that sorts after "tt" is logged and dropped.
		if (point.compareTo("tt") > 0) {
			final var msg = new StringBuilder("illegal point: ")
					.append(line).append(" -> ")
					.append(color).append("[").append(point).append("]");
			LOG.warning(msg.toString());
			return null;
		}
		int moveNumber;
		try {
			moveNumber = Integer.parseInt(m.group(3));
		} catch (final NumberFormatException ex) {
			return null;
		}
		return new Move(point, color, moveNumber);
	}

	/** UGFの座標をSGFの座標に変換(縦方向は反転) */
	private String toPoint(final String raw) {
		final String coord = raw.toLowerCase();
		final char x = coord.charAt(0);
		// Flips the row against boardSize: with size 19, "PD" becomes "pp" because 'a' + (19 + 'a'
		// - 'd' - 1) = 'a' + 15 = 'p'. The column letter is only lower-cased. Moves read before a
		// Size header use the default 19.
		final int yInt = 'a' + (this.boardSize + 'a' - coord.charAt(1) - 1);
		final char y = (char) (yInt);
		return new StringBuilder().append(x).append(y).toString();
	}

	// [FIGURE] セクション
	// .Fig,1,1,1,128,81,番号お手合せ1,0,4,0,0
	// PD,B1,1,0
	// .Text
	// .Text本文はコメントに設定
	// .EndText
	// .#,x,y,文字
	// .EndFig
	private void parseFigureLine(final String line) {
		// A new .Fig line replaces any figure that has not yet reached .EndFig, and lines before
		// the first .Fig are ignored.
		if (line.startsWith(".Fig,")) {
			this.startFigure(line);
			return;
		}
		if (this.currentFigure == null) {
			return;
		}
		// ".EndText" also begins with ".Text", so this check must come after the .EndText one
		// would otherwise match; here .EndText sets inText to true at this line and never reaches
		// the next test.
		if (line.startsWith(".Text")) {
			this.currentFigure.inText = true;
			return;
		}
		if (line.startsWith(".EndText")) {
			this.currentFigure.inText = false;
			return;
		}
		if (line.startsWith(".EndFig")) {
			this.endFigure();
			return;
		}
		// Lines that are not control lines become comment text inside a .Text block, or moves
		// otherwise.
		if (line.startsWith(".#")) {
			this.currentFigure.addMark(this.parseMark(line));
			return;
		}
		if (this.currentFigure.inText) {
			this.currentFigure.appendText(line);
		} else {
			this.currentFigure.addMove(line);
		}
	}

	private void startFigure(final String line) {
		Matcher m;
		m = FIGURE_PATTERN.matcher(line);
		if (!m.find()) {
			return;
		}
		this.currentFigure = new Figure();
		try {
			// For ".Fig,1,1,1,128,81,Title,0,4,0,0" this gives number 1 and index 0, and the
			// comment begins "Title0: ".
			this.currentFigure.number = Integer.parseInt(m.group(1));
			this.currentFigure.index = Integer.parseInt(m.group(3));
		} catch (final NumberFormatException ex) {
			return;
		}
		this.currentFigure.appendText(m.group(2) + this.currentFigure.index + ": ");
	}

	private void endFigure() {
		if (this.currentFigure == null) {
			return;
		}
		this.currentFigure.finish();
		// Only figures closed by .EndFig are kept for placeFigures.
		this.figures.add(this.currentFigure);
		this.currentFigure = null;
	}

	private Mark parseMark(final String line) {
		final String[] vals = line.split(",");
		try {
			final int x = Integer.parseInt(vals[1]);
			// Flips the row like toPoint, but uses the board size of the parsed Sgf: on a 19
			// board, row 4 becomes 16. A line with fewer than four fields gives null, which
			// addMark ignores.
			final int y = this.parsed.getBoardSize() + 1 - Integer.parseInt(vals[2]);
			return new Mark(x, y, vals[3]);
		} catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
			LOG.warning(e.getMessage());
			return null;
		}
	}

	/**
	 * Walks each figure's moves against the main path, starting at index 1 so the root node is
	 * skipped. Matching moves advance along the existing nodes. At the first mismatch, i is set to
	 * size so all later moves are chained as a new branch under the last matched node. A mismatch
	 * on the very first move branches from the tree's first node.
	 */
	private void placeFigures() throws IllegalPropertyException {
		Collections.sort(this.figures, new FigureComparator());
		final GameTree mainTree = this.parsed.getCollection().getChild(0);
		assert mainTree != null;
		if (mainTree.getLastNode() == null) {
			LOG.warning("mainTree has no Node.");
			return;
		}
		final List<Node> nodes = mainTree.getLastNode().getPathFromRoot();
		final int size = nodes.size();

		for (final Figure fig : this.figures) {
			this.figures.size();
			int i = 1;
			final List<Node> seq = fig.tree.getNodes();
			Node subtreeParent = null;
			parse: for (final Node node : seq) {
				if (subtreeParent == null) {
					subtreeParent = mainTree.getFirstNode();
				}
				if (i < size && this.sameMove(nodes.get(i), node)) {
					// 既存のノードに同じ着手があるので、次へ
					subtreeParent = nodes.get(i);
					// i counts only matched moves, so equality means the figure's final move is
					// already on the main line. Its comment and labels go onto that node, unless
					// both it and the figure carry labels; in that case the move is added again as
					// a variation from the previous node.
					if (i == seq.size()) { // nodeが最後の着手
						if (subtreeParent.hasProperty("LB") && !fig.label.isEmpty()) {
							// 既存のラベルとぶつかるので新規分岐
							this.parsed.setCurrentNode(nodes.get(i - 1));
							this.parsed.addNodeToCurrent(node, true);
						} else {
							// コメントだけを付加
							Ugf2Sgf.applyFigure(fig, subtreeParent);
						}
						break parse; // no more nodes
					}
					i = i + 1;
					continue parse;
				}
				i = size;
				this.parsed.setCurrentNode(subtreeParent);
				// addNodeToCurrent returns the new node, so the next figure move hangs below it
				// and the branch stays one line.
				subtreeParent = this.parsed.addNodeToCurrent(node, true);
			}
		}
	}

	private boolean sameMove(final Node n1, final Node n2) {
		// Compares the colour found on the main-line node. A node with neither B nor W, such as a
		// root, never matches, and neither does a figure node of the other colour.
		if (n1.hasPropertyOfClass(PropertyB.class)) {
			return sameValue(
					n1.getPropertyByClass(PropertyB.class),
					n2.getPropertyByClass(PropertyB.class));
		}
		if (n1.hasPropertyOfClass(PropertyW.class)) {
			return sameValue(
					n1.getPropertyByClass(PropertyW.class),
					n2.getPropertyByClass(PropertyW.class));
		}
		return false;
	}

	private static boolean sameValue(final Property<?> p1, final Property<?> p2) {
		if (p2 == null) {
			return false;
		}
		if (p1.getPropValue() == null) {
			if (p2.getPropValue() == null) {
				return true;
			} else {
				return false;
			}
		}
		return p1.getPropValue().equals(p2.getPropValue());
	}

	/** コメントと正解とを付加 */
	private static void applyFigure(final Figure fig, final Node node)
			throws IllegalPropValueException {
		// An existing comment is kept, and the figure text is added after a blank line.
		final PropertyC cpc = (PropertyC) node.getPropertyByClass(PropertyC.class);

		if (cpc != null) {
			final var c = new StringBuilder();
			c.append(cpc.getText())
					.append("\n\n")
					.append(fig.getText());
			node.addProperty(new PropertyC(c.toString()));
		} else {
			final String comment = fig.getText();
			node.addProperty(new PropertyC(comment));
		}
		if (fig.hasLabel()) {
			node.addProperty(fig.label);
		}
	}

	/** Join string array into a single-line text. */
	private String joinValues(final String[] values) {
		final StringBuilder sb = new StringBuilder();
		for (final String value : values) {
			sb.append(escape(value));
		}
		return sb.toString();
	}

	/**
	 * Set Date property from UGF date data.
	 * A repeated date is used only once.
	 */
	private void parseDate(final String[] values) throws IllegalPropValueException {
		boolean first = true;
		final StringBuilder sb = new StringBuilder();
		String prev = "";
		for (final String value : values) {
			final Matcher m = DATE_PATTERN.matcher(value);
			if (m.find()) {
				final String year = m.group(1);
				final String month = m.group(2);
				final String day = m.group(3);
				final String date = year + "-" + month + "-" + day;
				// Each date is compared only with the one before it:
				// "2010/01/22,2010/01/23,2010/01/23" gives "2010-01-22, 2010-01-23", and reading
				// stops at the repeat.
				if (prev.equals(date)) {
					break;
				}
				if (!first) {
					sb.append(", ");
				}
				prev = date;
				sb.append(date);
				first = false;
			}
		}
		if (sb.length() > 0) {
			this.parsed.setGameInfoProperty(new PropertyDT(sb.toString()));
		}
	}

    /** Set board size; falls back to the default size if the value is not a number. */
	private void parseSize(final String value) throws IllegalPropertyException {
		try {
			this.boardSize = Integer.parseInt(value);
		} catch (final NumberFormatException ex) {
			this.boardSize = DEFAULT_BOARD_SIZE;
		}
		// SZ is added even when the value falls back to 19, and the new size governs toPoint for
		// every later move.
		this.parsed.addParsedProperty(new PropertySZ(this.boardSize));
	}

	private void parseHandicap(final String[] values) throws IllegalPropertyException {
		try {
			final int handicap = Integer.parseInt(values[0]);
			// Values 0 and 1 set no HA. A second value sets komi, so "0,6.5" gives only KM 6.5.
			if (handicap >= 2) {
				this.parsed.setGameInfoProperty(new PropertyHA(handicap));
			}
		} catch (final NumberFormatException ex) {
			// nothing
		}

		if (values.length > 1) {
			try {
				final double komi = Double.parseDouble(values[1]);
				this.parsed.setGameInfoProperty(new PropertyKM(komi));
			} catch (final NumberFormatException ex) {
				// nothing
			}
		}
	}

	/** Set Result property from UGF winner data. */
	// [KI]
	// Winner=W
	// Winner=W,2.5 (目勝の場合)
	private void parseWinner(final String[] values) throws IllegalPropValueException {
		String result = null;
		if (values[0].matches("([BW])")) {
			result = values[0].equals("B") ? "B+" : "W+";
			if (values.length > 1) {
				String margin = escape(values[1]);
				// Numeric margins are reformatted as doubles: "W,2.5" gives W+2.5 and "B,3" gives
				// B+3.0. Values other than a bare B or W are joined as they stand.
				if (margin.matches("[0-9.]+")) {
					margin = "" + Double.parseDouble(margin);
				}
				result = result + margin;
			}
		} else {
			result = this.joinValues(values);
		}
		this.parsed.setGameInfoProperty(new PropertyRE(result));
	}

	private Sgf getOutputSgf() {
		return this.output;
	}

}
