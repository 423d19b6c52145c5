/*
 * Callbacks for Sgf events: data loading and parse progress, game and game-info changes, node and
 * tree-structure changes, and property changes.
 */
package net.calvavio.sgf;

import net.calvavio.sgf.property.PropertyEvent;

public interface SgfListener {
	void beforeOpenNewData();
	void parserProgressUpdate(int totalProgress);
	void parseFinished();
	
	void sgfInitialized();
	void gameChanged();
	void gameInfoChanged();
	
	void nodeChanged(NodeEvent nodeEvent);
	void treeStructureChanged(Node node);

	void sgfPropertyChanged(PropertyEvent propertyEvent);
}
