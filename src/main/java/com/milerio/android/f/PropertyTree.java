/*
 * Holds a named group of Properties plus an ordered list of child groups, forming a tree of
 * settings. Callers fill it through getProperties(), addChild() and setName(), and clear() empties
 * it recursively. toString() renders the whole tree as indented text through a recursive dump, one
 * framed block per group, with keys sorted.
 */
package com.milerio.android.f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The PropertyTree class is an implementation of a tree of settings, with the nodes representing the
 * group/category of the properties.
 * 
 */
public final class PropertyTree {

    /** The name of this section. */
    private String name = null;

    /** The properties of this section. */
    private Properties properties = new Properties();

    /** The sub-sections of this section. */
    private List children = new ArrayList();

    /**
     * Instantiates a new property tree empty.
     */
    public PropertyTree() {
        super();

    }

    /**
     * Clears all the properties and sub-sections of this section.
     */
    public final void clear() {
        this.properties.clear();

        // Children are cleared depth-first before the list is dropped, so a child also referenced
        // elsewhere ends up empty there as well.
        for (PropertyTree child : (List<PropertyTree>) this.children) {
            child.clear();
        }
        this.children.clear();
    }

    /**
     * Adds a child to this section.
     * @param child the child section
     */
    public final void addChild(final PropertyTree child) {
        // Children are stored as given; the same child added twice is cleared and dumped twice.
        this.children.add(child);
    }

    /**
     * Dump.
     * @param parent the parent tree
     * @param level the deep level
     * @return the string with all the settings
     */
    private String dump(final PropertyTree parent, final int level) {
        final StringBuilder buffer = new StringBuilder();
        StringBuilder tab = new StringBuilder();
        // Each level indents by two spaces, so a group at level 2 is prefixed by four spaces.
        for (int x = 0; x < level; x++) {
            tab.append("  ");
        }

        // Section
        String groupName = parent.name;
        if (groupName == null || groupName.length() == 0) {
            // A null or empty name prints as MAIN.
            groupName = "MAIN";
        }

        buffer.append(tab).append("----------------------------------------------\n");
        buffer.append(tab).append("GROUP ").append(groupName).append("\n");
        buffer.append(tab).append("----------------------------------------------\n");

        // Properties
        final Properties props = parent.properties;
        // toArray(new String[0]) needs every key to be a String; a non-string key put straight
        // into the Properties raises ArrayStoreException.
        final String[] keys = props.keySet().toArray(new String[0]);

        // Sorting makes the output independent of hash order: {b=2, a=1} prints a before b.
        Arrays.sort(keys);

        for (String key : keys) {
            buffer.append(tab).append("  ").append(key).append(" = '").append(props.get(key)).append("';").append(
                    "\n");
        }

        // Sub-Sections
        for (int x = 0; x < parent.getChildCount(); x++) {
            // dump works only on its parent argument, so each child is rendered with its own name
            // and properties one level deeper.
            buffer.append(this.dump(parent.getChild(x), level + 1));
        }

        buffer.append(tab).append("----------------------------------------------\n");

        return buffer.toString();
    }

    @Override
    public String toString() {
        return this.dump(this, 0);
    }

    /**
     * Gets the properties.
     * @return the properties
     */
    public final Properties getProperties() {
        return this.properties;
    }

    /**
     * Gets the children count.
     * @return the children count
     */
    public final int getChildCount() {
        return this.children.size();
    }

    /**
     * Gets the sub-tree with a given position.
     * @param idx
     *            the index
     * @return the child in the given index.
     */
    public final PropertyTree getChild(final int idx) {
        // Out-of-range indexes give null instead of throwing: with two children, both getChild(2)
        // and getChild(-1) return null.
        return idx < 0 || idx >= getChildCount() ? null : (PropertyTree) this.children.get(idx);
    }

    /**
     * Gets the name.
     * @return the name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the name.
     * @param name
     *            the name
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * Checks if this is empty.
     * @return true, if empty
     */
    public final boolean isEmpty() {
        // Only a tree with no properties and no children at all counts as empty; even one empty
        // child makes it non-empty.
        return getChildCount() == 0 && this.properties.isEmpty();
    }

}
