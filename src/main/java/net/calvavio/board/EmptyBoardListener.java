/*
 * Adds notify-prefixed methods that do nothing, alongside the inherited empty on-handlers, so
 * every callback here ignores its arguments and returns at once.
 */
package net.calvavio.board;

import net.calvavio.sgf.Node;

/**
 * Listener whose handlers do nothing.
 * 
 */
public class EmptyBoardListener extends BoardListenerAdapter {

	public void notifyBeforeOpen() {}

	public void notifyParseProgress(int progress) {}

	public void notifyParseFinished() {}

	public void notifyTaskProgress(int progress) {}

	public void notifyTaskFinished() {}
	
	public void notifyBoardSizeChanged(int oldBoardSize, int boardSize) {}

	/**
	 * This is not the GobanModelEventListener method, so calls through that interface reach the
	 * inherited onGobanModelEventChanged instead.
	 */
	public void notifyModelChanged(GobanModelEvent gme) {}

	public void notifyVariationStyleChanged(int oldStyle, int style) {}

	public void notifyNodeChanged(Node oldNode, Node node) {}

}
