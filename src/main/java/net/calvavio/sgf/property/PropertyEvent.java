/*
 * Holds a node together with a property as an unchanging pair. It offers getters for both and a
 * toString that prints both. Neither field is checked for null.
 */
package net.calvavio.sgf.property;

import net.calvavio.sgf.Node;

public class PropertyEvent {

    private final Property<?> property;
    private final Node node;

    public PropertyEvent (Node node, Property<?> property) {
        this.node = node;
        this.property = property;
    }

    public final Property<?> getProperty() {
        return this.property;
    }

    public final Node getNode() {
        return this.node;
    }

    @Override
    public String toString () {
        return "PropertyEvent{node=" + this.node + ", property=" + this.property + '}';
    }

}
