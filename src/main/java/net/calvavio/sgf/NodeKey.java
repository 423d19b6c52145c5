/*
 * Immutable value pairing a string key with a Point and a Node. Equality compares all three
 * fields, hashCode reads the same fields so equal keys hash alike, and toString prints the class
 * name followed by each field.
 */
package net.calvavio.sgf;

import java.util.Objects;

public final class NodeKey {

    private final String key;

    private final Point point;

    private final Node node;

    /**
     * コンストラクタ
     *
     */
    public NodeKey(String key, Point point, Node node) {
        super();

        this.key = key;
        this.point = point;
        this.node = node;
    }

    /**
     * @return the key
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * @return the node
     */
    private Node getNode() {
        return this.node;
    }

    /**
     * @return the point
     */
    public final Point getPoint() {
        return this.point;
    }

    /**
     * Matches only objects of exactly the same class. Any field may be null, and two nulls in the
     * same field count as equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        NodeKey other = (NodeKey) obj;

        if (
            Objects.equals(key, other.key)
            && Objects.equals(point, other.point)
            && Objects.equals(node, other.node)
        ) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public final int hashCode() {
        // Starts at 13 and mixes in each non-null field in turn, so with all three fields null the
        // hash stays 13.
        int result = 13;

        if (key != null) {
            result += 31 * 13 + key.hashCode();
        }

        if (point != null) {
            result += 31 * result + point.hashCode();
        }

        if (node != null) {
            result += 31 * result + node.hashCode();
        }

        return result;
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getName());
        sb.append(" [key=");
        sb.append(this.key);
        sb.append(", point=");
        sb.append(this.point);
        sb.append(", node=");
        sb.append(this.node);
        sb.append("]");

        return sb.toString();
    }

}
