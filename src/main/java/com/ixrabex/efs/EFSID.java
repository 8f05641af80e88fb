/*
 * Wraps an int id so that equality, hashing, ordering and the string form all depend on that id
 * alone.
 */
package com.ixrabex.efs;

public class EFSID implements Comparable {
    protected int id; // id of object

    protected EFSID(int id) {
	this.id = id;
    }

    public int getID() {
	return id;
    }

    @Override
    public int hashCode() {
	return id;
    }

    @Override
    public boolean equals(Object o) {
	return id == ((EFSID) o).id;
    }

    @Override
    public int compareTo(Object o) {
	int x = ((EFSID) o).id;
	// Compares instead of subtracting, so Integer.MIN_VALUE against 1 still gives -1.
	return (id < x) ? -1 : ((id == x) ? 0 : 1);
    }

    @Override
    public String toString() {
	return String.valueOf(id);
    }
}
