/*
 * Program entry point that passes its command-line arguments unchanged to EBK.rocks.
 */
package com.ixrabex;

import com.ixrabex.ebk.EBK;

final class Starter
{
	public static void main(String[] args)
	{
		EBK.rocks(args);
	}
}
