/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixrabex;

public class FileSearchExample
{}
