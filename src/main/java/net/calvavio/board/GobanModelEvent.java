package net.calvavio.board;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.calvavio.movenumber.MoveNumber;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.PointMarkup;

/**
 * Represents an event related to a Goban model, encapsulating details
 * such as the node, game state, markups, and move numbers.
 */
public class GobanModelEvent implements Serializable {

	/** Serial version UID for serialization. */
	private static final long serialVersionUID = 1L;

	/** The node associated with this event. */
	private final Node node;

	/** The state of the game associated with this event. */
	private final GobanState gobanState;

	/** Set of point markups associated with this event. */
	private final Set<PointMarkup> markups;

	/** List of move numbers associated with this event. */
	private final List<MoveNumber> moveNumbers;

	/**
	 * Constructs a new GobanModelEvent.
	 *
	 * @param node the node associated with this event
	 * @param gobanState the state of the game
	 * @param markups the set of point markups
	 * @param moveNumbers the list of move numbers
	 */
	public GobanModelEvent(Node node, GobanState gobanState, Set<PointMarkup> markups, List<MoveNumber> moveNumbers) {
		super();
		this.node = node;
		this.gobanState = gobanState;
		// The collections are stored as given, without copying, so later changes by the caller
		// show through this event.
		this.markups = markups;
		this.moveNumbers = moveNumbers;
	}

	/**
	 * Returns the node associated with this event.
	 *
	 * @return the node
	 */
	public final Node getNode() {
		return node;
	}

	/**
	 * Returns the state of the game associated with this event.
	 *
	 * @return the game state
	 */
	public final GobanState getGobanState() {
		return gobanState;
	}

	/**
	 * Returns the set of point markups associated with this event.
	 *
	 * @return the set of point markups, or an empty set if none are available
	 */
	public final Set<PointMarkup> getMarkups() {
		// A null set yields a new empty set on each call, and anything added to it is lost. A
		// stored set is returned itself, so changes to it alter this event.
		return (markups != null) ? markups : new HashSet<PointMarkup> ();
	}

	/**
	 * Returns the list of move numbers associated with this event.
	 *
	 * @return the list of move numbers, or an empty list if none are available
	 */
	public final List<MoveNumber> getMoveNumbers() {
		// Same rule as getMarkups, applied to the move number list.
		return (moveNumbers != null) ? moveNumbers : new ArrayList<MoveNumber> ();
	}

	/**
	 * Returns a string representation of this event, including details
	 * about the node, game state, markups, and move numbers.
	 *
	 * @return a string representation of this event
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(4096);
		// Each non-null part starts on its own line, and the text always ends with the platform
		// line separator.
		final String newLine = System.getProperty("line.separator");
		if (node != null) {
			sb.append(newLine);
			sb.append(node.toString());
		}
		if (gobanState != null) {
			sb.append(newLine);
			sb.append(gobanState.toString());
		}
		if (markups != null) {
			sb.append(newLine);
			sb.append(markups.toString());
		}
		if (moveNumbers != null) {
			sb.append(newLine);
			sb.append(moveNumbers.toString());
		}
		sb.append(newLine);
		return sb.toString();
	}
}
