package unnamed;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A named marker that can reference other markers. Serializing it also needs every referenced
 * marker to be serializable.
 */
public interface Marker extends Serializable {

    /**
     * Reserved names: "*" stands for any marker and "+" for any non-null marker. Only the
     * constants are declared here; any matching is done by code that reads them.
     */
    String ANY_MARKER = "*";
    String ANY_NON_NULL_MARKER = "+";

    /**
     * Get the name of this Marker.
     * 
     * @return return the name of this marker
     */
    public String getName();

    /**
     * Add a reference to another Marker.
     * 
     * @param reference
     *            A reference to another marker.
     */
    public void add(Marker reference);

    /**
     * Remove a marker reference.
     * 
     * @param reference
     *            the marker to remove
     * @return true if reference could be found and removed, false otherwise.
     */
    public boolean remove(Marker reference);

    /**
     * Does this marker have any references?
     * 
     * @return true if this marker has one or more references, false otherwise.
     */
    public boolean hasReferences();

    /**
     * Returns an Iterator which can be used to iterate over the references of this marker.
     * 
     * @return an Iterator over the references of this marker
     */
    public Iterator iterator();

    /**
     * Does this Marker contain a reference to the 'other' marker?
     * 
     * @param other
     *            The marker to test for inclusion.
     * @return Whether this Marker contains the other marker.
     */
    public boolean contains(Marker other);

    /**
     * Does this Marker contain a reference which has the same name as the 'name' parameter?
     * 
     * @param name
     *            The marker name to test for inclusion.
     * @return Whether this Marker contains the other marker.
     */
    public boolean contains(String name);

    /**
     * Compare the specified object with this object for equality.
     * 
     * @param o
     *            the object to be tested for equality
     * @return true if they are equal
     */
    @Override
    public boolean equals(Object o);

    /**
     * Return the hashCode for this Marker object.
     * 
     * @return the hash code
     */
    @Override
    public int hashCode();

    /**
     * Does this marker have any references?
     * 
     * @return true if this marker has one or more references, false otherwise.
     */
    public boolean hasChildren();

}
