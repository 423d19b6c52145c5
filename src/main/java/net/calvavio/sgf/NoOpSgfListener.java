/*
 * SgfListener implementation in which each of its nine callbacks has an empty body, so a subclass
 * can override just the events it needs and ignore the rest.
 */
package net.calvavio.sgf;

import net.calvavio.sgf.property.PropertyEvent;

/**
 * No Operation SgfListener
 */
public class NoOpSgfListener implements SgfListener{

	@Override
	public void sgfInitialized() {}

	@Override
	public void beforeOpenNewData() {}

	@Override
	public void parserProgressUpdate(int totalProgress) {}

	@Override
	public void parseFinished() {}

	@Override
	public void gameChanged() {}

	@Override
	public void gameInfoChanged() {}

	@Override
	public void nodeChanged(NodeEvent e) {}

	@Override
	public void treeStructureChanged(Node node) {}

	@Override
	public void sgfPropertyChanged(PropertyEvent propertyEvent) {}

}
