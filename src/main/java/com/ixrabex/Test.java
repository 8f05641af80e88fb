/*
 * Prints what Str.toBytes returns for one fixed number to standard output.
 */
package com.ixrabex;

import com.ixrabex.util.Str;

public class Test
{
	public static void main(String args[])
		throws Throwable
	{
		System.out.println(Str.toBytes(625925));
	}
}
