package net.calvavio.board;

import net.calvavio.sgf.Node;

/** SGF Node に対して Node 間をダイレクトに移動する. */
public interface NodeNavigator {
    Node getRoot();
    Node getParent();
    Node getNextSibling();
    Node getPreviousSibling();
    Node getChild(int i);
    boolean hasChildren();
    Node getFirstChild();
    Node getLastChild();
    Node getNext();
    Node getPrevious();
    Node getLastNode();
    Node getFirstNode();
    Node getCurrent();
}
