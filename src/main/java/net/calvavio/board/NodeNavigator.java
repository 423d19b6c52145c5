/*
 * Defines movement through an SGF game tree, in which each method returns the node that is
 * reached.
 */
package net.calvavio.board;

import net.calvavio.sgf.Node;

/** SGF Node に対して Node 間をダイレクトに移動する. */
public interface NodeNavigator {
    Node getRoot();
    Node fastForward();
    Node fastRewind();
    Node firstNode();
    Node getChild(int i);
    boolean hasChildren();
    Node lastNodeOfMainTree();
    Node prevComment();
    Node nextNode();
    Node prevNode();
    Node nextVariation();
    Node prevVariation();
    Node nextComment();
}
