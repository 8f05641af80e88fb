package com.ixrabex.efs;

/**
 * Single-method interface, so a lambda can serve as a filter.
 */
public interface EFSFileFilter {

	/**
	 * Tests whether or not the specified abstract pathname should be included
	 * in a pathname list.
     *
	 * @param efsFile The abstract pathname to be tested
     *
	 * @return <code>true</code> if and only if <code>efsFile</code>
     * should be included
     */
	public boolean accept(EFSFile efsFile);
}
