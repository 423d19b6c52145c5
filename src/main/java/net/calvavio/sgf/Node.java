/*
 * Holds the properties of one SGF node in one of two forms: the singleProperty field when there is
 * exactly one, or an ident-ordered map when there are more. addProperty and removeProperty switch
 * between the forms, and every query first asks hasNoProperties or hasSingleProperty to pick a
 * branch. Navigation methods such as getPreviousNode, getNextNode, getVariations and
 * getPathFromRoot read the GameTree set through setGameTree, and they return null, false or empty
 * results while it is unset. validate runs each property's own check and then the node-level
 * rules, and one of those rules can remove properties. Custom serialization writes a count
 * followed by the properties, and does not write the tree link.
 */
package net.calvavio.sgf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.calvavio.sgf.exception.IllegalSgfException;
import net.calvavio.sgf.property.AbstractPropertyAddStone;
import net.calvavio.sgf.property.AbstractPropertyMark;
import net.calvavio.sgf.property.AbstractPropertyMove;
import net.calvavio.sgf.property.PropIdentComparator;
import net.calvavio.sgf.property.Property;
import net.calvavio.sgf.property.PropertyB;
import net.calvavio.sgf.property.PropertyHighlight;
import net.calvavio.sgf.property.PropertyMarker;
import net.calvavio.sgf.property.PropertyW;
import net.calvavio.sgf.property.value.PropValue;
import net.calvavio.sgf.property.value.PropValuePoint;
import net.calvavio.sgf.property.value.PropValuePointPoint;

/**
 * A Node within a Game Tree, holding a collection of Properties.
 */
public final class Node implements Serializable, Iterable<Property<? extends PropValue>>, SgfValidatable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * One builder per thread, used only by toString for nodes with several properties. toString
	 * resets its length to 0 before each use, so text left from an earlier call never leaks into
	 * the result.
	 */
	private static final ThreadLocal<StringBuilder> stringBuilders = new ThreadLocal<StringBuilder>() {
		@Override
		protected final StringBuilder initialValue() {
			return new StringBuilder();
		}
	}; 
	
	/**
	 * Set only while the node has exactly one property and propertyMap is null; hasSingleProperty
	 * depends on both conditions.
	 */
	private transient Property<? extends PropValue> singleProperty;
	/**
	 * Sorted by PropIdentComparator, so iteration, toString and serialization follow that
	 * comparator's order rather than insertion order.
	 */
	private transient Map<String, Property<? extends PropValue>> propertyMap;
    
    /**
     * Transient, so a deserialized node has no tree until setGameTree is called, and isRoot,
     * getVariations and the navigation methods treat it as detached.
     */
    private transient GameTree gameTree;
    
    /**
     * Reads the layout writeObject produces: an int count, then that many Property objects. A
     * count of 1 restores the single field, a larger count rebuilds the ordered map, and 0 leaves
     * the node empty. Read errors are logged and thrown as IllegalStateException.
     */
    private void readObject(final ObjectInputStream in)
	{
		try {
			int size;
			if ((size = in.readInt()) == 1) {
				this.singleProperty = (Property<? extends PropValue>) in.readObject();
			} else if (size > 1) {
				// Uses the same comparator as expandToMap, so a deserialized node iterates in the
				// same order as one built through addProperty.
				this.propertyMap = new ConcurrentSkipListMap(PropIdentComparator.getInstance());
				for (int i = 0; i < size; i++) {
					Property<? extends PropValue> p = (Property<? extends PropValue>) in.readObject();
					this.propertyMap.put(p.getIdent(), p);
				}
			}
		}
		catch (ClassNotFoundException | IOException e) {
			Logger.getLogger(this.getClass().getName()).warning(e.getMessage());
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Without a map the count written is 1, followed by singleProperty, which matches the count-1
	 * branch of readObject.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException
	{
		int size = this.propertyMap != null ? this.propertyMap.size() : 1;
		out.writeInt(size);
		
		if (size == 1) {
			// A one-entry map is written in the single form, so readObject restores it as
			// singleProperty.
			out.writeObject(this.propertyMap != null ? this.propertyMap.values().iterator().next() : this.singleProperty);
		} else if (size > 1) {
			for (Property<? extends PropValue> p : this.propertyMap.values()) {
				out.writeObject(p);
			}
		}
	}
    
	/**
	 * Copies each property through Property.copy into a fresh node. The copy's gameTree is never
	 * set, so it belongs to no tree.
	 */
	public static Node copy(final Node node) {
		Node n = new Node();
		for (Property<? extends PropValue> p : node) {
			n.addProperty(p.copy());
		}
		return n;
	}
    
	/**
	 * Called only from addProperty when the node already has a property. When the map is null,
	 * singleProperty is therefore non-null and is moved into the new map as its first entry.
	 */
	private void expandToMap() {
		if (this.propertyMap != null) {
			return;
		}
		this.propertyMap = new ConcurrentSkipListMap(PropIdentComparator.getInstance());
		this.propertyMap.put(this.singleProperty.getIdent(), this.singleProperty);
		this.singleProperty = null;
	}
	
	/**
	 * Because the map is keyed by ident, adding a property whose ident is already present replaces
	 * the earlier one instead of storing both.
	 */
	public final Node addProperty(final Property<? extends PropValue> property)
    {
        if (this.hasNoProperties())
        {
            this.singleProperty = property;
            // A node can be empty while holding an empty non-null map. Clearing the map here
            // restores the single form, which hasSingleProperty needs to recognise.
            this.propertyMap = null;
        }
        else
        {
        	this.expandToMap();
        	this.propertyMap.put(property.getIdent(), property);
        }
        return this;
    }
    
    public final Node removeProperty(final Property<? extends PropValue> property)
    {
        return this.removeProperty(property.getIdent());
    }
    
    /**
     * Removing from the map collapses it back to the single form when one entry is left. For
     * example, a node holding B and C loses C, and B moves into singleProperty. An ident that is
     * not present changes nothing.
     */
    public final Node removeProperty(final String key)
    {
        if (this.hasSingleProperty() && singleProperty.getIdent().equals(key))
        {
          this.singleProperty = null;
        }
        else if (this.propertyMap != null)
        {
        	this.propertyMap.remove(key);
        	if (this.propertyMap.size() == 1) {
				this.singleProperty = this.propertyMap.values().iterator().next();
				this.propertyMap = null;
			}
        }
        return this;
    }
    
    private Node clearProperties()
    {
        this.singleProperty = null;
        this.propertyMap = null;
        return this;
    }
    
    /**
     * Returns one of three iterators: the shared EmptyIterator, a one-shot NodeIterator over
     * singleProperty, or the map's values iterator. The map iterator is weakly consistent, so
     * changes made to the map during iteration do not throw.
     */
    @Override
    public final Iterator<Property<? extends PropValue>> iterator()
    {
    	if (this.hasNoProperties()) {
    		return emptyIterator;
    	}
    	if (this.hasSingleProperty()) {
    		return new NodeIterator();
    	}
        return this.propertyMap.values().iterator();
    }
    
    private Set<String> getIdents()
    {
    	if (this.hasNoProperties()) {
			return Collections.emptySet();
		}
    	if (this.hasSingleProperty()) {
			final Set<String> keys = new HashSet<>();
			keys.add(this.singleProperty.getIdent());
			return keys;
		}
		return this.propertyMap.keySet();
    }  

	/**
	 * Yields singleProperty exactly once: the first next call clears hasMore. remove clears the
	 * owner's single field, which leaves the node empty.
	 */
	final class NodeIterator implements Iterator<Property<? extends PropValue>>
	{
		private Node owner;
		private boolean hasMore;
		
		private NodeIterator()
		{
			this.owner = Node.this;
			this.hasMore = true;
		}
		
		@Override
		public final boolean hasNext()
		{
			return this.hasMore;
		}

		@Override
		public final Property<? extends PropValue> next()
		{
			return this.current();
		}
		
		private Property<? extends PropValue> current()
		{
			this.hasMore = false;
			return this.owner.singleProperty;
		}

		@Override
		public final void remove()
		{
			this.owner.singleProperty = null;
		}
		
	}
	
	/**
	 * Stateless and shared through emptyIterator. next returns null instead of throwing, and
	 * remove does nothing.
	 */
	static final class EmptyIterator implements Iterator<Property<? extends PropValue>>
	{
		private EmptyIterator()
		{
			;
		}
		
		@Override
		public final boolean hasNext()
		{
			return false;
		}

		@Override
		public final Property<? extends PropValue> next()
		{
			return nextValue();
		}
		
		private static Property<? extends PropValue> nextValue()
		{
			return null;
		}
		
		@Override
		public final void remove()
		{
			;
		}
		
	}
	
    /**
     * Looks up the ident in whichever form is active and returns null when it is absent, including
     * for an empty node.
     */
    public final Property<? extends PropValue> getProperty(final String ident)
    {
        if (this.hasSingleProperty() && singleProperty.getIdent().equals(ident))
        {
            return singleProperty;
        }
        else if (this.propertyMap != null)
        {
            return this.propertyMap.get(ident);
        }
        return null;
    }
    
	/**
	 * Compares exact runtime classes, so a subclass of cls does not match. With several
	 * properties, the first match in ident order is returned.
	 */
	@SuppressWarnings("unchecked")
	public final <P> P getPropertyByClass(final Class<P> cls) {
		if (this.hasSingleProperty() && this.singleProperty.getClass() == cls) {
			return (P) this.singleProperty;
		} else if (this.propertyMap != null) {
			for (final Property<?> p : this.propertyMap.values()) {
				if (p.getClass() == cls) {
					return (P) p;
				}
			}
		}
		return null;
	}
    
	public final boolean hasProperty(final String key) {
		if (this.hasSingleProperty()) {
			return this.singleProperty.getIdent().equals(key);
		} else if (this.propertyMap != null && this.propertyMap.containsKey(key)){
			return true;
		}
		return false;
	}
	
	public final boolean hasPropertyOfClass(final Class<?> cls) {
		if (this.getPropertyByClass(cls) == null) {
			return false;
		}
		return true;
	}
    
    /**
     * A move is recognised only by the exact classes PropertyB and PropertyW, through
     * getPropertyByClass.
     */
    public final boolean hasMove()
    {
        if (this.hasPropertyOfClass(PropertyB.class) || this.hasPropertyOfClass(PropertyW.class))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Uses instanceof, so subclasses of PropertyMarker count here, unlike the exact-class test in
     * getPropertyByClass.
     */
    public final boolean hasPropertyFlagged()
    {
    	if (this.hasNoProperties()) {
			return false;
		}
        if (this.hasSingleProperty())
        {
            if (this.singleProperty instanceof PropertyMarker)
            {
                return true;
            }
        }
        else if (this.propertyMap != null)
        {
        	for (final Property<? extends PropValue> property : this.propertyMap.values())
	    	{
	    		if (property instanceof PropertyMarker)
	    		{
	    			return true;
	    		}
	    	}
        }
        return false;    
    }
    
    public final boolean hasPropertyHighlight()
    {
    	if (this.hasNoProperties()) {
			return false;
		}
        if (this.hasSingleProperty())
        {
            if (this.singleProperty instanceof PropertyHighlight)
            {
                return true;
            }
        }
        else if (this.propertyMap != null)
        {
        	// In this branch the map form is active, so iterating this walks the map's values in
        	// ident order.
        	for (final Property<? extends PropValue> property : this)
	    	{
	    		if (property instanceof PropertyHighlight)
	    		{
	    			return true;
	    		}
	    	}
        }
        return false;    
    }
    
    private int propertyCount()
    {
    	if (this.hasNoProperties()) {
			return 0;
		}
        if (this.hasSingleProperty())
        {
          return 1;
        }
        return this.propertyMap.size();
    }
    
    public final boolean isEmpty()
    {
    	return this.hasNoProperties();
    }
    
    /**
     * Returns true if this node is the first node of the root Game Tree.
     */
    public final boolean isRoot()
    {
    	// All three must hold: the node belongs to a tree, it is that tree's first node, and the
    	// tree is top level.
    	if (this.gameTree != null && this.gameTree.indexOfNode(this) == 0 && this.gameTree.isTopLevel())
    	{
    		return true;
    	}
    	return false;
    }
    
    /**
     * Collects the nodes along the path from the root Game Tree down to this node.
     */
    public final List<Node> getPathFromRoot()
    {
    	// The first loop climbs from this node's tree through the containers that are GameTrees,
    	// prepending each one so the list runs root first. The second loop then adds every node of
    	// each ancestor and stops after this node in its own tree. For example, a root tree [a, b]
    	// whose child tree [c, d] holds this node c gives [a, b, c]. A node with no tree gives an
    	// empty list.
    	LinkedList<Node> nodes = new LinkedList<>();
    	LinkedList<GameTree> parentGameTrees = new LinkedList<>();
    	for (GameTree gt = this.gameTree; gt != null; gt = (GameTree) gt.getContainer())
    	{
    		parentGameTrees.addFirst(gt);
    		// Stops before the loop update would cast a non-GameTree container, such as a
    		// Collection, to GameTree.
    		if (gt.getContainer() == null || !(gt.getContainer() instanceof GameTree))
    		{
    			break;
    		}
    	}
    	for (GameTree tree : parentGameTrees)
    	{
    		for (Node n : tree.getNodes())
    		{
    			nodes.add(n);
    			if (n == this)
    			{
    				break;
    			}
    		}
    	}
    	return nodes;
    }
    
    /**
     * Counts the nodes on the path that hold B or W, this node included. For example, a root
     * without a move followed by three move nodes gives 3.
     */
    public final int getMoveNumber()
    {
    	List<Node> nodes = this.getPathFromRoot();
    	int moveNumber = 0;
    	for (Node node : nodes)
    	{
    		if (node.hasMove())
    		{
    			moveNumber++;
    		}
    	}
    	return moveNumber;
    }
    
    @Override
    public final void validate() throws IllegalSgfException
    {	
    	// Property-level checks run first, so the node-level rules below see properties that are
    	// each valid on their own.
    	for (final Property<?> p : this) {
			p.validate();
		}
    	this.checkBlackWhiteMix();
    	this.checkKoMove();
    	this.checkPositionAnnotations();
    	// Besides throwing, this step can delete properties, so validate may change the node.
    	this.checkMoveAnnotations();
    	this.checkMarkUniqueness();
    	this.checkAddStoneUniqueness();
    }
    
    private void checkBlackWhiteMix() throws IllegalSgfException {
    	if (this.hasProperty("B")
    			&& this.hasProperty("W")) {
    		throw new IllegalSgfException("B and W properties must not be "
    				+ "mixed within a node. " + this);
    	}
    }
    
    /**
     * KO is accepted only in a node that also holds B or W.
     */
    private void checkKoMove() throws IllegalSgfException {
    	if (this.hasProperty("KO") && 
    			!this.hasProperty("B") && 
    			!this.hasProperty("W")) {
    		throw new IllegalSgfException("A KO property without a black or white move "
    				+ "within the same node is illegal. " + this);
    	}
    }
    
    /**
     * Position annotations: a node may hold at most one of these.
     */
    private static final List<String> positionKeys = Arrays.asList(new String[] { 
    		"DM", 
    		"UC", 
    		"GB",
    		"GW"
    });
    
    private static final List<String> moveAnnotationKeys = Arrays.asList(new String[] {
    		"BM",
    		"DO",
    		"IT",
    		"TE"
    });
    
    /**
     * A node with zero or one property cannot hold two annotations, so the count runs only in the
     * map form. For example, DM together with GB gives counter 2 and throws.
     */
    private void checkPositionAnnotations() throws IllegalSgfException {
    	int counter = 0;
    	if (this.hasNoProperties() || this.hasSingleProperty()) {
			return;
		}
    	for (final String key : this.propertyMap.keySet()) {
    		if (positionKeys.contains(key)) {
    			counter++;
    		}
    	}
    	if (counter > 1) {
    		throw new IllegalSgfException("DM, UC, GB or GW must not be mixed. " + this);
    	}
    }
    
    /**
     * Two or more move annotations throw. Exactly one, in a node without B or W, is removed and
     * logged instead. A node whose only property is an annotation is left empty.
     */
    private void checkMoveAnnotations() throws IllegalSgfException {
    	int counter = 0;
    	if (this.hasNoProperties()) {
    		return;
    	}
    	if (this.hasSingleProperty()) {
    		final String key = this.singleProperty.getIdent();
			if (moveAnnotationKeys.contains(key)) {
				this.warnRemovedAnnotation(this.singleProperty);
				this.singleProperty = null;
			}
    		return;
    	}
    	for (final String key : this.propertyMap.keySet()) {
    		if (moveAnnotationKeys.contains(key)) {
    			counter++;
    		}
    	}
    	if (counter > 1) {
    		throw new IllegalSgfException("BM, DO, IT or TE must not be mixed within a single node. " + this);
    	}
    	if (counter == 1 && !this.hasProperty("B") && !this.hasProperty("W")) {
    		// All four keys are tested, but counter is 1, so only one removal happens.
    		for (final String key : moveAnnotationKeys) {
				if (this.hasProperty(key)) {
					final Property<? extends PropValue> p = this.propertyMap.remove(key);
					this.warnRemovedAnnotation(p);
				}
    		}
    	}
    }
    
    private void warnRemovedAnnotation(final Property<? extends PropValue> p) {
    	final String msg = "Move annotation property {0} was removed because" 
    			+ " this node has no move property.";
		// The property is passed as the log parameter and fills the {0} placeholder of the
		// message.
		Logger.getLogger(this.getClass().getName()).log(Level.WARNING, msg, p);
    }
    
    /**
     * AR and LN are excluded. Every other mark contributes its points, and a point seen twice
     * throws. For example, CR at a point and TR at the same point fail.
     */
    private void checkMarkUniqueness() throws IllegalSgfException {
    	if (this.hasNoProperties() || this.hasSingleProperty()) {
			return;
		}
    	Set<PropValuePoint> points = new HashSet();
    	for (final Property<? extends PropValue> p : this) {
    		if (p instanceof AbstractPropertyMark 
    				&& !p.getIdent().equals("AR")
    				&& !p.getIdent().equals("LN")) {
    			final AbstractPropertyMark mark = (AbstractPropertyMark) p;
    			// Casting assumes every mark subclass checked here holds a PropValuePointPoint.
    			final Set<PropValuePoint> markPoints = ((PropValuePointPoint) mark.getPropValue()).getPoints();
    			for (final PropValuePoint pvp : markPoints) {
    				if (points.contains(pvp)) {
    					throw new IllegalSgfException("CR, MA, SL, SQ and TR points must be unique. " + this);
    				}
    				points.add(pvp);
    			}
    		}
    	}
    }
    
    /**
     * Applies the same repeated-point rule across AB, AW and AE. For example, AB and AE naming the
     * same point throw.
     */
    private void checkAddStoneUniqueness() throws IllegalSgfException {
    	if (this.hasNoProperties() || this.hasSingleProperty()) {
			return;
		}
    	Set<PropValuePoint> points = new HashSet();
    	for (final Property<? extends PropValue> p : this) {
    		if (p instanceof AbstractPropertyAddStone) {
    			final AbstractPropertyAddStone stone = (AbstractPropertyAddStone) p;
    			final Set<PropValuePoint> stonePoints = ((PropValuePointPoint) stone.getPropValue()).getPoints();
    			for (final PropValuePoint pvp : stonePoints) {
    				if (points.contains(pvp)) {
    					throw new IllegalSgfException("AB, AW and AE must have unique points. " + this);
    				}
    				points.add(pvp);
    			}
    		}
    	}
    }
    
    private int computeHash()
    {
        int hash = 0;
        if (this.hasNoProperties())
        {
            hash = 0;
        }
        else if (this.hasSingleProperty())
        {
        	hash = this.singleProperty.hashCode();
        }
        else
        {
            hash = 7; 
        	for (final Property<?> p : this.propertyMap.values()) {
        		hash = hash * 31 + p.hashCode();
        	}
        }
        return hash;
    }
    
    private boolean contentEquals(final Node other)
    {
        if (this.hasNoProperties())
        {
            if (other.hasNoProperties())
            {
                return true;
            }
        }
        else if (this.hasSingleProperty())
        {
            return this.singleProperty.equals(other.singleProperty);
        }
        else
        {
        	return this.propertyMap.equals(other.propertyMap);
        }
        return false;
    }
    
    private List<Node> getSiblingVariations()
    {
    	GameTree parent;
    	if ((parent = this.gameTree) != null && this == parent.getFirstNode() && parent.getVariationCount() > 1)
    	{
    		List<Node> variations = new ArrayList();
    		if (parent.getContainer() != null)
    		{
    			GameTreeList container;
    			for (GameTree siblingGT : (container = parent.getContainer()).getChildren())
    			{
    				GameTree gt;
    				Node first;
    				if (parent != (gt = siblingGT) && (first = gt.getFirstNode()) != null)
					{
						variations.add(first);
					}
    			}
    		}
    		return variations;
    	}
    	return emptyList;
    }
    
    /**
     * Variations exist only at the last node of a tree with more than one child tree. The result
     * holds the first node of each child tree, and child trees without nodes are skipped. A single
     * child tree is treated as a continuation, so the shared empty list is returned.
     */
    public final List<Node> getVariations()
    {
    	if (this.hasVariations())
    	{
    		List<Node> variations = new ArrayList();
    		
    		GameTree parent;
    		if ((parent = this.gameTree) != null)
    		{
        		for (GameTree gt : parent.getChildren())
        		{
        			Node first;
        			if ((first = gt.getFirstNode()) != null)
    				{
        				variations.add(first);
    				}
        		}
    		}
    		return variations;
    	}
    	return emptyList;
    }
    
    private boolean hasSiblingVariations()
    {
        GameTree parent;
    	if ((parent = this.gameTree) != null && this == parent.getFirstNode() && parent.getVariationCount() > 1)
        {
            return true;
        }
        return false;
    }
    
    public final boolean hasVariations()
    {
    	GameTree parent;
    	// Requires this node to be the last node of its tree and the tree to have at least two
    	// child trees.
    	if ((parent = this.gameTree) != null && this == parent.getLastNode() && parent.getChildCount() > 1) {
			return true;
		}
    	return false;
    }

    /**
     * returns true if the current node has a move property and is the last node
     * on the main line (variation index 0) of the SGF Game Tree.
     */
    private boolean isMainLineEnd()
    {
        if (!this.hasMove())
        {
            return false;
        }
        if (this.getNextSibling() != null)
        {
            return false;
        }
        
        if (this.gameTree == null)
        {
            return false;
        }
        
        Node lastNode;
        GameTree gt;
        lastNode = (gt = this.gameTree.getRoot()).getLastNode();
        while (gt.getChildCount() > 0)
        {
            gt = gt.getChild(0);
            assert gt != null;
            lastNode = gt.getLastNode();
        }

        if (this == lastNode)
        {
            return true;
        }
        
        return false;
    }
	
    private Node getPreviousSibling()
    {
    	GameTree parent;
    	if ((parent = this.gameTree) == null)
        {
            return null;
        }
        int index;
        if ((index = parent.indexOfNode(this)) > 0)
        {
            return parent.getNodes().get(index - 1);
        }
        return null;
    }
        
    private Node getNextSibling()
    {
    	GameTree parent;
    	if ((parent = this.gameTree) == null)
    	{
    		return null;
    	}
    	int index;
    	if ((index = parent.indexOfNode(this)) != -1 && index < parent.getNodeCount() - 1)
    	{
    		return parent.getNodes().get(index + 1);
    	}
    	return null;
    }
    
    /**
     * Returns the previous node in the same tree first. At a tree's start, the result is the last
     * node of the enclosing GameTree. If the container is a Collection instead, it is the first
     * node of the preceding game tree. The first game of a Collection gives null.
     */
    public final Node getPreviousNode() {
    	Node node = null;
    	GameTree parent;
    	int index;
    	if ((parent = this.gameTree) != null && (index = parent.indexOfNode(this)) > 0) {
			node = parent.getNodes().get(index - 1);
		}
    	if (node == null && this.gameTree != null) {
    		GameTreeList grandParent;
    		if ((grandParent = this.gameTree.getContainer()) instanceof GameTree) {
    			final GameTree gt = (GameTree) grandParent;
    			node = gt.getLastNode();
    		} else if (grandParent instanceof Collection) {
    			int index2;
    			if ((index2 = grandParent.indexOfChild(this.gameTree)) > 0) {
    				final GameTree gt = grandParent.getChild(index2 - 1);
    				node = gt != null ? gt.getFirstNode() : null;
    			}
    		}
    	}
    	return node;
    }
    
    /**
     * Returns the next node in the same tree. At a tree's end it follows child 0, the main line,
     * and a node at the end of a tree with no children gives null.
     */
    public final Node getNextNode() {
		Node node;
		if ((node = this.getNextSibling()) == null && this.gameTree != null && this.gameTree.getChildCount() > 0) {
			node = this.gameTree.getChild(0).getFirstNode();
		}
		return node;
    }
    
    /**
     * Gets the first node of the next sibling of the GameTree in which the node was located, or
     * of the next sibling of the enclosing GameTree.
     */
    private Node getNextSiblingNode(final GameTree gameTree) {
    	Node parentNode = null;
    	int index;
    	final GameTreeList parent = gameTree.getContainer();
    	if ((index = gameTree.getContainer().indexOfChild(gameTree)) >= 0
    			&& index < parent.getChildCount() - 1) {
    		parentNode = parent.getChild(index + 1).getFirstNode();
    	} else if (parent instanceof GameTree) {
    		parentNode = this.getNextSiblingNode((GameTree) parent);
    	}
    	return parentNode;
    }
    
	/**
	 * Gets the first variation node of a Node. When there is no first variation this method returns
	 * null.
	 */
	private Node getFirstVariation() {
		Node node = null;
		final List<Node> vars = this.getVariations();
		if (!vars.isEmpty()) {
			node = vars.get(0);
		}
		return node;
	}
    
    /**
     * Gets the game tree.
     */
    public final GameTree getGameTree()
    {
    	return this.gameTree;
    }
    
    /**
     * Package-private. Every tree-aware method reads this link, so it must be set before those
     * methods give non-empty answers.
     */
    final void setGameTree(final GameTree parent)
    {
    	this.gameTree = parent;
    }
    
    /**
     * B is checked before W. A node with neither returns false, otherwise the answer comes from
     * the move's own isOnBoard.
     */
    public final boolean isOnBoard(final int boardSize)
    {
    	AbstractPropertyMove move;
    	if (this.hasPropertyOfClass(PropertyB.class)) {
			move = (PropertyB) this.getPropertyByClass(PropertyB.class);
		} else if (this.hasPropertyOfClass(PropertyW.class)) {
			move = (PropertyW) this.getPropertyByClass(PropertyW.class);
		} else {
			return false;
		}
		return move != null ? move.isOnBoard(boardSize) : false;
    }
    
    private boolean hasNoProperties() {
    	// An empty non-null map also counts as no properties, which can happen after map removals.
    	if (this.singleProperty == null 
    			&& (this.propertyMap == null || this.propertyMap.isEmpty())) {
    		return true;
    	}
    	return false;
    }
    
    private boolean hasSingleProperty() {
    	// Requires the map to be null, so the single branches never run while a map exists.
    	if (this.singleProperty != null && this.propertyMap == null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Shared and unmodifiable, returned by getVariations, so callers must not add to the list they
     * receive.
     */
    private static final List<Node> emptyList= Collections.unmodifiableList(new ArrayList());
    private static final Iterator<Property<? extends PropValue>> emptyIterator = new EmptyIterator();
    
    /**
     * Builds ";" followed by each property's text. For example, a node with B and C gives ";" + B
     * + C in ident order.
     */
    @Override
    public final String toString()
    {
    	if (this.hasNoProperties()) {
    		return ";";
    	}
    	if (this.hasSingleProperty()) {
    		return ";" + this.singleProperty;
    	}
    	final StringBuilder sb = stringBuilders.get();
    	sb.setLength(0);
    	sb.append(";");
    	for (final Property<? extends PropValue> p : this.propertyMap.values()) {
    		sb.append(p.toString());
    	}
    	return sb.toString();
    }
    
}
