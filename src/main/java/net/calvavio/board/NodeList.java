package net.calvavio.board;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.calvavio.sgf.Node;
import net.calvavio.sgf.property.AbstractPropertyPlayer;
import net.calvavio.sgf.property.MoveApplier;
import net.calvavio.sgf.property.PointMarkup;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyApplier;
import net.calvavio.sgf.property.PropertyMarker;
import net.calvavio.sgf.property.PropertyTag2;

/**
 * Linked list of nodes specifying single linear position.
 *
 */
public final class NodeList implements Iterable<Node> {

    /**
     * Reused per thread to avoid allocation. Two are needed because signatureOf(List) appends
     * signatureOf(Node)'s result, and that method clears its own builder first.
     */
    private static final ThreadLocal<StringBuilder> nodeBuilder = new ThreadLocal<StringBuilder>() {
        /** {@inheritDoc} */
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    private static final ThreadLocal<StringBuilder> propertyBuilder = new ThreadLocal<StringBuilder>() {
        /** {@inheritDoc} */
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    /**
     * Ordered from the root to the cursor node.
     */
    private final LinkedList<Node> nodes;

    /**
     * Holds reference to the list one node shorter than this one: either the list
     * this one was built from, or the one cached by getPrevious, so the nodes need
     * not be copied again.
     */
    private NodeList previous;

    /**
     * Signature for comparisons, contains relevant data serialized to the text.
     */
    private String signature;

    /**
     * Creates an empty list.
     */
    private NodeList() {
        nodes = new LinkedList<>();
    }

    /**
     * Specifies position nodes contained in the linked list.
     *
     * @param cursor Node whose path from the root describes the current position.
     */
    public NodeList(Node cursor) {
        this(cursor.getPathFromRoot());
    }

    public NodeList(List<Node> treeNodeHierarchy) {
        if (treeNodeHierarchy == null) {
            throw new IllegalArgumentException("nodes is null.");
        }
        if (treeNodeHierarchy instanceof LinkedList) {
            // A LinkedList argument is kept, not copied. Later changes to it show here while the
            // signature stays as computed.
            nodes = (LinkedList<Node>) treeNodeHierarchy;
        } else {
            nodes = new LinkedList<>(treeNodeHierarchy);
        }
        signature = signatureOf(treeNodeHierarchy);
    }

    public NodeList(NodeList previousNodeList, Node newNode) {
        if (newNode == null) {
            throw new IllegalArgumentException("newNode is null.");
        }
        if (previousNodeList != null) {
            previous = previousNodeList;

            // copy nodes
            nodes = new LinkedList<>(previousNodeList.nodes);
            nodes.add(newNode);
            signature = previousNodeList.signature + signatureOf(newNode);
        } else {
            nodes = new LinkedList<>(newNode.getPathFromRoot());
            signature = signatureOf(nodes);
        }
    }

    /**
     * Computes signature as a String representing relevant node data.
     *
     * @param treeNodeHierarchy List of nodes from the root.
     * @return String representing only relevant node data.
     */
    private String signatureOf(List<Node> treeNodeHierarchy) {
        StringBuilder sb = nodeBuilder.get();
        sb.setLength(0);
        for (Node node : treeNodeHierarchy) {
            sb.append(signatureOf(node));
        }
        return sb.toString();
    }

    /**
     * Returns the thread's shared builder, so use its text before the next call on this thread.
     * Only the listed property types count; nodes differing in anything else sign the same.
     */
    private static StringBuilder signatureOf(Node n) {
        StringBuilder sb = propertyBuilder.get();
        sb.setLength(0);
        for (Property p : n) {
            if ((p instanceof MoveApplier) || (p instanceof PropertyApplier) || (p instanceof PointMarkup)
                    || (p instanceof AbstractPropertyPlayer)
                    || (p instanceof PropertyMarker) || (p instanceof PropertyTag2)) {
                sb.append(p.toString());
            }
        }
        return sb;
    }

    /**
     * Gets previous edit position.
     *
     * @return Position without the last node, or null if there are fewer than two nodes.
     */
    public final NodeList getPrevious() {
        if (previous != null) {
            return previous;
        }
        if (nodes.size() < 2) {
            return null;
        }
        this.previous = new NodeList();
        previous.nodes.addAll(nodes);

        // remove last element
        Node removedNode = previous.nodes.pollLast();
        // Relies on the signature being the per-node signatures joined in order. Trimming the last
        // node's length leaves the shorter list's signature.
        int signatureLength = removedNode != null ? signatureOf(removedNode).length() : 0;
        int new_length = signature.length() - signatureLength;
        previous.signature = signature.substring(0, new_length);
        return previous;
    }

    /**
     * Size of the list, i.e. number of nodes in this position.
     *
     * @return Number of nodes.
     */
    public final int size() {
        return nodes.size();
    }

    /**
     * Returns true if the list is empty.
     *
     * @return True if it is empty.
     */
    public final boolean isEmpty() {
        return nodes.isEmpty();
    }

    /**
     * Returns last node in the list.
     *
     * @return Last node.
     */
    public final Node last() {
        return nodes.peekLast();
    }

    /**
     * Returns internal nodes list.
     *
     * @return Internal nodes list.
     */
    private List<Node> getNodes() {
        return nodes;
    }

    @Override
    public final Iterator<Node> iterator() {
        return nodes.iterator();
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, since equal signatures have equal length. Any lists with equal
        // signature length collide.
        return signature.length();
    }

    /** @see Object#equals(Object) */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NodeList other = (NodeList) obj;
        String otherSignature = other.signature;
        // Compares signatures only, not node identity, back to front, stopping at the first
        // differing character.
        if (signature.length() != otherSignature.length())
            return false;
        CharacterIterator it = new StringCharacterIterator(signature);
        int i = signature.length() - 1;
        for (char c = it.last(); c != CharacterIterator.DONE; c = it.previous()) {
            if (c != otherSignature.charAt(i)) {
                return false;
            }
            i--;
        }
        return true;
    }

    private boolean endsWith(String data) {
        // True only when data is exactly the signature.
        if (signature.length() != data.length()) {
            return false;
        }
        CharacterIterator it = new StringCharacterIterator(signature);
        int i = signature.length() - 1;
        for (char c = it.last(); c != CharacterIterator.DONE; c = it.previous()) {
            if (c != data.charAt(i)) {
                return false;
            }
            i--;
        }
        return true;
    }

    /** Returns the signature of this node list */
    @Override
    public final String toString() {
        return signature;
    }
}
