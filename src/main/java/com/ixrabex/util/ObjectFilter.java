package com.ixrabex.util;

/**
 * Each implementation decides how to treat objects of a type it does not recognise.
 */
public interface ObjectFilter {

    /**
     * Returns true if the object should be included in the collection
     * and false if it should be ignored.
     *
     * @param f The object to consider for inclusion.
     * @return True if the object should be included, otherwise false.
     */
    public boolean accept(Object f);
}
