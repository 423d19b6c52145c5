package net.calvavio.board;

import net.calvavio.sgf.Node;

/**
 * Listener for board events with empty handlers.
 */
public class BoardListenerAdapter implements GobanModelEventListener {

	
	public void beforeOpenNewData() {}
	
	public void onParserProgressUpdate(int progress) {}
	
	/**
	 * Parsing finished.
	 */
	public void onParseFinished() {}
	
	public void onBackgroundTaskProgressUpdate(int progress) {}
	public void onBackgroundTaskFinished() {}

	public void onBoardSizeChanged(int oldBoardSize, int boardSize) {}
	
	@Override
	public void onGobanModelEventChanged(GobanModelEvent gme) {}

	/**
	 * The variation style has been changed.
	 */
	public void onVariationStyleChanged(int oldStyle, int style) {}

	/**
	 * Node changed for this Board.
	 */
	public void onNodeChanged(Node oldNode, Node node) {}

}
