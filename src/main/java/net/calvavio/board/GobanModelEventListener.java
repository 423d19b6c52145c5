package net.calvavio.board;

/**
 * Notified when the GobanModelEvent changes.
 */
public interface GobanModelEventListener {
	/**
	 * Receives an event built from a node, its goban state, markups and move numbers.
	 */
	void onGobanModelEventChanged(GobanModelEvent gme);
}
