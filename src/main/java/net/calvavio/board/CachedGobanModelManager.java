package net.calvavio.board;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.calvavio.movenumber.MoveNumber;
import net.calvavio.movenumber.MoveNumberCollector;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.exception.IllegalMoveException;
import net.calvavio.sgf.exception.OutOfBoardSizeException;
import net.calvavio.sgf.property.PointMarkup;

/**
 * Computes the GobanModelEvent for a list of nodes and caches it.
 * Events of ancestors that are not cached yet are computed and cached first.
 */
public final class CachedGobanModelManager implements GobanModelManager {

	/* Cached gme for views. Collection must be thread safe. */
	private static final Map<NodeList, GobanModelEvent> cache = new ConcurrentHashMap<>(200);
	
	/**
	 * The cache is static, so all instances share it. A clear on any manager empties it for every
	 * manager.
	 */
	private static Map<NodeList, GobanModelEvent> getCache() {
		return cache;
	}
	
	/**
	 * Builds and caches the goban states. 
	 */
	private final GobanStateBuilder stateBuilder;
	
	/* Collects the markups of the nodes. */
	private BoardControls markupsBuilder = new BoardControls(true);
	
	/* Creates move numbers. */
	private final MoveNumberCollector moveNumberCalculator;
	
	public CachedGobanModelManager () {
		this.stateBuilder = new GobanStateBuilder();
		this.moveNumberCalculator = new MoveNumberCollector();
	}
	
	/**
	 * Synchronized on the instance. The recursive call through cacheAncestors re-enters the same
	 * lock, which Java allows.
	 */
	@Override
	public final synchronized GobanModelEvent getGobanModelEvent(NodeList nodes)
			throws IllegalMoveException, OutOfBoardSizeException
	{
		// A null or empty list is rejected before any cache lookup.
		if ( nodes==null || nodes.isEmpty() ) {
			throw new IllegalArgumentException();
		}

		GobanModelEvent gme;

		// Use cached values if possible
		if ( ( gme = cache.get( nodes )) != null ) {
			return gme;
		}

		// Create and cache parents
		cacheAncestors( nodes );
		
		// Create gameState
		GobanState gobanState = stateBuilder.getGobanState(nodes);
		
		// Create markups
		Set<PointMarkup> markups = markupsBuilder.collectMarkups( nodes );
		
		//Create move numbers
		List<MoveNumber> moveNumbers = moveNumberCalculator.collectMoveNumbers( nodes );
		
		// Create the GobanModelEvent for the node selection
		Node node = nodes.last();
		// The event is built from the last node of the list.
		gme = new GobanModelEvent(node,gobanState,markups,moveNumbers);

		/* add GobanModelEvent to cache, only if correctly related to the GameTree.
		 */
		if (node.getGameTree() != null) {
			// An event whose node has no game tree is returned but not cached, so it is rebuilt on
			// every request.
			cache.put(nodes, gme);
		}
		
		return gme;
	}

	/** Create and cache GobanModelEvents for parent nodes. */
	private void cacheAncestors(NodeList nodes)
		throws IllegalMoveException, OutOfBoardSizeException
	{
		// Walks back to the nearest cached ancestor and collects the uncached ones oldest first.
		// Building them in that order lets each one normally find its parent already cached.
		List<NodeList> nodesToCreate = null;

		NodeList temp = nodes.getPrevious();
		
		while (temp != null) {
			if ( temp != null && cache.containsKey( temp )) break;
			
			if ( nodesToCreate == null ) {
				nodesToCreate = new LinkedList<>();
			}
			nodesToCreate.add( 0, temp);
			
			if ( ( temp = temp.getPrevious() ) == null ) break;
		}
		
		while ( nodesToCreate != null && !nodesToCreate.isEmpty()) {
			NodeList nl = nodesToCreate.get( 0 );
			nodesToCreate.remove( 0 );
			getGobanModelEvent( nl );
		}
	}

	@Override
	public final synchronized void setBoardSize( int boardSize ) {
		stateBuilder.setBoardSize( boardSize );
	}
	
	
	@Override
	public final boolean isCached(NodeList nl) {
		
		// Not synchronized; it reads the concurrent map directly. A null list is reported as not
		// cached.
		if (nl!=null && getCache().containsKey(nl)) {
			return true;
		}
		
		return false;		
	}

	/**
	 * Cleans the cache so that a new gobanState can be calculated.
	 */
	@Override
	public final synchronized void clear() {
		// Also clears the state builder, markups and move numbers, so no cached piece survives.
		getCache().clear();
		stateBuilder.clear();
		markupsBuilder.clearDoubleDashes();		
		moveNumberCalculator.reset();
	}

	/**
	 * Set the builder of markups.
	 */
	private void setMarkupsBuilder( BoardControls markupsBuilder ) {
		this.markupsBuilder = markupsBuilder;
	}
	
	@Override
	public final void release() {
	}
	
}
