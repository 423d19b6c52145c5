package net.calvavio.board;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyApplier;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyKO;
import net.calvavio.sgf.property.PropertyW;

/**
 * This class is responsible for creating the GobanState graph. This object
 * knows nothing about GobanModelEvents.
 */
public final class GobanStateBuilder {
	
	/** GobanState matching the NodeList. */
	private final Map<NodeList,GobanState> gobanStates;
	
	/**
	 * Defaults to 19. Changing it does not drop cached states, so states built earlier keep their
	 * old size until clear is called.
	 */
	private int boardSize;
	
	public GobanStateBuilder () {
		this.boardSize = 19;
		this.gobanStates = new ConcurrentHashMap<>(250);
	}

	/**
	 * @param nodes non-empty list of Nodes.
	 * @return GobanState created by the list or nodes.
	 * 
	 * @throws IllegalMoveException if the move repeats the goban state
	 * @throws OutOfBoardSizeException 
	 */
	public final synchronized GobanState getGobanState(NodeList nodes) throws IllegalMoveException, OutOfBoardSizeException {

		Node node;
		GobanState gs;
		
		// A KO property on the last node turns off both validation while playing and the
		// repeated-state check.
		final boolean doValidate = !(node=nodes.last()).hasPropertyOfClass(PropertyKO.class);
		
		/* The primary method for creating the gameState for a sgf node. */
		gs = computeGobanState(nodes, doValidate);
		
		if (doValidate && node.hasMove()) {
			
			boolean isOutside;

			int boardSize = this.boardSize;
			/* Moves outside the board are not checked for a repeated state. */
			if (node.hasPropertyOfClass(PropertyB.class)) {
				// B is checked before W. A node holding both is judged by its B move only.
				final AbstractPropertyMove m = 
						(PropertyB) node.getPropertyByClass(PropertyB.class);
				isOutside = (m==null ? false : m.isOutsideBoard(boardSize));
			} else if (node.hasPropertyOfClass(PropertyW.class)) {
				final AbstractPropertyMove m = 
						(PropertyW) node.getPropertyByClass(PropertyW.class);
				isOutside = (m==null ? false : m.isOutsideBoard(boardSize));
			} else {
				isOutside = false;
			}

			/* Check whether this state repeats the goban state from two
			*  nodes before.
			*/
			final boolean isRepeatState = 
				nodes.size() < 3 ? false : isRepeatState(gs, nodes);
			
			if ( !isOutside && isRepeatState) throw new IllegalMoveException("same goban state");
		}		

		return gs;
	}
			

	/**
	 * Returns a gameState saved to the collection with nodes as key, or
	 * creates it and caches it for future requests.
	 */
	private GobanState computeGobanState(
			NodeList nodes, 
			boolean doValidate
		) throws IllegalMoveException, OutOfBoardSizeException {

		Node node;
		GobanState gs;

		// A cached state is returned whatever doValidate is now. The flag used when it was first
		// built stays in effect.
		if((gs=gobanStates.get(nodes))!=null) {
			return gs;
		}

		GobanState prev = getPreviousGobanState(nodes, doValidate);

		gs = new GobanState(prev);				
		// Each move property in the node adds one. For example, a node with B and W moves adds
		// two.
		int moveNumber = prev.getMoveNumber();
		
		gs.setValidate(doValidate);
			
		/* Apply this node property values to the goban state. */
		for (Property<?> p: (node=nodes.last())) {

			if (p instanceof AbstractPropertyMove) {
				final AbstractPropertyMove m = (AbstractPropertyMove)p;
				m.play(gs);
				moveNumber++;
			} else if (p instanceof PropertyApplier) {
				final PropertyApplier<?> s = (PropertyApplier<?>) p;
				@SuppressWarnings("unchecked")
				final PropertyApplier<GobanState> s2 = (PropertyApplier<GobanState>) s;
				s2.apply(gs);
			}
		}
		gobanStates.put(nodes, gs);
		gs.setMoveNumber(moveNumber);
		return gs;
	}

	/**
	 * Searches the cache for gameState from a previous node. If not found (not
	 * created yet), then it is built and added to the Map of gameStates.
	 */
	private GobanState getPreviousGobanState(
			NodeList nodes,
			boolean doValidate
		) throws IllegalMoveException, OutOfBoardSizeException {

		NodeList nl;
		LinkedList<NodeList> nodesToCreate = null;

		// The root node starts from an empty board of the current size.
		if ( ( nl = nodes.getPrevious() ) == null  ) {
			return new GobanState( boardSize );
		}
		
		/* nodesToCreate holds the ancestors without a goban state, the nearest
		 * first. They are computed starting from the oldest one.
		 */
		while (true) {
			
			if ( gobanStates.get( nl ) != null ) break;
			
			if ( nodesToCreate == null ) {
				nodesToCreate = new LinkedList<>();
			}
			nodesToCreate.add( nl );
			
			if ( ( nl = nl.getPrevious() ) == null ) break;
		}
		
		while ( nodesToCreate != null && !nodesToCreate.isEmpty()) {
			// Ancestors are built with the caller's doValidate, not their own KO status, and skip
			// the repeated-state check in getGobanState.
			computeGobanState( nodesToCreate.getLast(), doValidate );
			nodesToCreate.removeLast();
		}
		
		// After the loop, the previous list's state is in the map.
		return gobanStates.get( nodes.getPrevious() );
	}
		
	/**
	 * Returns whether gs equals the goban state from two nodes before.
	 */
	private boolean isRepeatState(GobanState gs, NodeList nodes) {

		if ( nodes.size() < 3 )
			return false;
		
		GobanState prevGS;
		final NodeList n2 = nodes.getPrevious().getPrevious();

		// If the earlier state is not in the map, for example after clear, it counts as no repeat.
		if( ((prevGS = gobanStates.get(n2))!=null)
				&& gs.equalsBoard(prevGS)) {
			return true;
		}
		return false;
	}

	public final synchronized void setBoardSize( int boardSize ) {
		this.boardSize = boardSize;
	}
		
	public final synchronized void clear() {
		gobanStates.clear();
	}
	
}
