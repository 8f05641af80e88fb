/*
 * Static console printing that goes through System.out.println, gated by the public mutable
 * enabled switch. The Throwable overload prints a stack trace instead and skips null, and the
 * private constructor keeps the class from being instantiated.
 */
package com.ixrabex.io;

public final class Out {

	public static boolean enabled = true;

	public static void print() {
		if (enabled)
			System.out.println();
	}

	public static void print(Object x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(Throwable x) {
		if (enabled && x != null)
			x.printStackTrace();
	}

	public static void print(int x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(char x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(boolean x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(char x[]) {
		// The char[] overload prints the characters themselves, not the array reference.
		if (enabled)
			System.out.println(x);
	}

	public static void print(double x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(float x) {
		if (enabled)
			System.out.println(x);
	}

	public static void print(long x) {
		if (enabled)
			System.out.println(x);
	}

	private Out() {
	}

}
