package net.calvavio.board;

import net.calvavio.sgf.ErrorLogger;
import net.calvavio.sgf.Node;
import net.calvavio.sgf.Sgf;
import net.calvavio.sgf.SgfParserFactory;

/**
 * Factory for creating various objects. This object composes useful
 * components together and gives a more convenient access to them.
 */
public interface BoardComponentFactory {

	//Non factory methods
	GobanModel getGobanModel();
	SgfParserFactory getParserFactory();
	ErrorLogger getErrorLogger();

	/**
	 * Creates a navigator over the given Sgf.
	 */
	NodeNavigator createNavigator( Sgf sgf );
	
	GobanModelManager getModelManager();
	CancellableTask createTask(
			GobanModelManager optimizer, 
			Node fromNode, 
			GobanModel listener
		);
	
}
