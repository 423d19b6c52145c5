/*
 * Carries an old node and a new node for a change notification. The private one-argument
 * constructor stores the same node in both fields.
 */
package net.calvavio.sgf;

public class NodeEvent
{
    private final Node node;
    private final Node oldNode;
    
    private NodeEvent(final Node node)
    {
        this(node, node);
    }
    
    public NodeEvent(final Node oldNode, final Node newNode) {
        this.oldNode = oldNode;
        this.node = newNode;
	}

	public final Node getNode()
    {
        return this.node;
    }
    
    public final Node getOldNode()
    {
        return this.oldNode;
    }
    
	@Override
	public String toString() {
		return NodeEvent.class.getSimpleName() + " [node=" + node + ", oldNode=" + oldNode + "]";
	}
    
}
